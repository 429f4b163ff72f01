/*
 * Configures RawRSASignature for MD2 digesting by passing the digest mechanism, the algorithm name
 * and a 16-byte digest length to the superclass. isSupported checks the same mechanism type
 * through isDigSupp.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

/**
 * The RSA signature mechanism with MD2 digesting implementation class.
 *
 */
public class SigRawRSAwithMD2 extends RawRSASignature
{
// CONSTANTS ===============================================================


    /** The MD2 digest mechanism (CKM_MD2). */
    private static final PKCS11Mechanism MECHANISM =
        new PKCS11Mechanism(512, null);


    private static final String ALGORITHM = "RawMD2withRSA";


    /**
     * MD2 output size in bytes.
     */
    private static final int DIG_LEN = 16;


// CONSTRUCTORS ============================================================


    public SigRawRSAwithMD2()
    {
        super(ALGORITHM, MECHANISM, DIG_LEN);
    }


    public SigRawRSAwithMD2(PKCS11Session session)
    {
        super(ALGORITHM, MECHANISM, DIG_LEN, session);
    }


// CLASS METHODS ===========================================================


    static boolean isSupported()
    {
        // Must name the same type as MECHANISM, 512, or support would be checked for a different
        // digest.
        return isDigSupp(512);
    }


}
