package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

/**
 * The RSA with SHA-1 signature mechanism implementation class.
 *
 *
 */
public class SigRSAwithSHA1 extends RSASignature
{
// CONSTANTS ===============================================================


    /** The package-private mechanism type field (CKM_SHA1_RSA_PKCS). */
    static final int [] MECHANISM_TYPE =
        {6};


    /** The package-private mechanism flag field (sign and verify). */
    static final int MECHANISM_FLAG = 10240;


    /**
     * Shared by every instance with no mechanism parameter; with CKM_SHA1_RSA_PKCS the token
     * hashes with SHA-1 and applies PKCS #1 padding, so no length is passed up.
     */
    private static final PKCS11Mechanism MECHANISM =
        new PKCS11Mechanism(6, null);


    private static final String ALGORITHM = "SHA1withRSA";


// CONSTRUCTORS ============================================================


    public SigRSAwithSHA1()
    {
        super(ALGORITHM, MECHANISM);
    }


    public SigRSAwithSHA1(PKCS11Session session)
    {
        super(ALGORITHM, MECHANISM, session);
    }


}
