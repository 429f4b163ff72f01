/*
 * Configures RawRSASignature for SHA-1 digesting by passing the digest mechanism, the algorithm
 * name and a 20-byte digest length to the superclass. isSupported checks the same mechanism type
 * through isDigSupp.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

/**
 * The RSA signature mechanism with SHA-1 digesting implementation class.
 *
 *
 */
public class SigRawRSAwithSHA1 extends RawRSASignature
{
// CONSTANTS ===============================================================


    /** The SHA-1 digest mechanism (CKM_SHA_1). */
    private static final PKCS11Mechanism MECHANISM =
        new PKCS11Mechanism(544, null);


    private static final String ALGORITHM = "RawSHA1withRSA";


    /**
     * SHA-1 output size in bytes.
     */
    private static final int DIG_LEN = 20;


// CONSTRUCTORS ============================================================


    public SigRawRSAwithSHA1()
    {
        super(ALGORITHM, MECHANISM, DIG_LEN);
    }


    public SigRawRSAwithSHA1(PKCS11Session session)
    {
        super(ALGORITHM, MECHANISM, DIG_LEN, session);
    }


// CLASS METHODS ===========================================================


    static boolean isSupported()
    {
        // Must name the same type as MECHANISM, 544, or support would be checked for a different
        // digest.
        return isDigSupp(544);
    }


}
