/*
 * Adapts the PKCS#11 DSA with SHA-1 mechanism to the JCE signature framework on top of
 * PKCS11AsnSignature. The algorithm name, mechanism and a fixed signature length go to the
 * superclass, and checkKey accepts only this package's DSA key types. A rejected key produces an
 * InvalidKeyException whose message names both the rejected class and the expected class.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * The DSA with SHA-1 signature mechanism implementation class.
 *
 */
public class SigDSAwithSHA1 extends PKCS11AsnSignature
{
// CONSTANTS ===============================================================


    /** The package-private mechanism type field (CKM_DSA_SHA1). */
    static final int [] MECHANISM_TYPE =
        {18};


    /** The package-private mechanism flag field (sign and verify). */
    static final int MECHANISM_FLAG = 10240;


    private static final PKCS11Mechanism MECHANISM =
        new PKCS11Mechanism(18, null);


    private static final String ALGORITHM = "DSA";


    /**
     * Fixed signature length of 40 bytes (twice 20), handed to the superclass; unlike the ECDSA
     * class, it does not depend on the key.
     */
    private static final int SIG_LEN = 2 * 20;


    /**
     * Caches of the expected key classes, filled on the first rejected key and used only to build
     * the error message.
     */
    static Class privateKeyDSAClass;
    static Class publicKeyDSAClass;


// CONSTRUCTORS ============================================================


    public SigDSAwithSHA1()
    {
        super(ALGORITHM, MECHANISM, SIG_LEN);
    }


    public SigDSAwithSHA1(PKCS11Session session)
    {
        super(ALGORITHM, MECHANISM, session, SIG_LEN);
    }


// INSTANCE METHODS ========================================================


    protected void checkKey(PrivateKey  key)
        throws InvalidKeyException
    {
        // A null key fails the instanceof test and then throws NullPointerException at
        // key.getClass() instead of InvalidKeyException.
        if (!(key instanceof PrivateKeyDSA))
            throw new InvalidKeyException(
            PKCS11JCELogFacility.getString("SIG_InvalidKeyType",
                new Object [] {key.getClass().getName(),
                (privateKeyDSAClass != null ? privateKeyDSAClass :
                (privateKeyDSAClass = classForName(
                "com.pribenix.pkcs.pkcs11.jce.PrivateKeyDSA"))).getName()}));
    }


    protected void checkKey(PublicKey key)
        throws InvalidKeyException
    {
        if (!(key instanceof PublicKeyDSA))
            throw new InvalidKeyException(
            PKCS11JCELogFacility.getString("SIG_InvalidKeyType",
                new Object [] {key.getClass().getName(),
                (publicKeyDSAClass != null ? publicKeyDSAClass :
                (publicKeyDSAClass = classForName(
                "com.pribenix.pkcs.pkcs11.jce.PublicKeyDSA"))).getName()}));
    }


    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can sit
     * inside an expression.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }


}
