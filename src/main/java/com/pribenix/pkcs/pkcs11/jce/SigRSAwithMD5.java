package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

/**
 * The RSA with MD5 signature mechanism implementation class.
 *
 *
 */
public class SigRSAwithMD5 extends RSASignature
{
// CONSTANTS ===============================================================


    /** The package-private mechanism type field (CKM_MD5_RSA_PKCS). */
    static final int [] MECHANISM_TYPE =
        {5};


    /** The package-private mechanism flag field (sign and verify). */
    static final int MECHANISM_FLAG = 10240;


    /**
     * Shared by every instance with no mechanism parameter; with CKM_MD5_RSA_PKCS the token hashes
     * with MD5 and applies PKCS #1 padding, so no length is passed up.
     */
    private static final PKCS11Mechanism MECHANISM =
        new PKCS11Mechanism(5, null);


    private static final String ALGORITHM = "MD5withRSA";


// CONSTRUCTORS ============================================================


    public SigRSAwithMD5()
    {
        super(ALGORITHM, MECHANISM);
    }


    public SigRSAwithMD5(PKCS11Session session)
    {
        super(ALGORITHM, MECHANISM, session);
    }


}
