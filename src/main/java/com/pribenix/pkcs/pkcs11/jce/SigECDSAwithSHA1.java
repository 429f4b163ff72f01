/*
 * Adapts the PKCS#11 ECDSA with SHA-1 mechanism to the JCE signature framework, with a signature
 * length that depends on the key's curve. Construction passes -1 as the length. Each init method
 * first runs the superclass init, and then setSigLen reads the key's EC parameters. It decodes
 * them as a named curve to find the size of the point order and stores twice that size in sigLen.
 * A failure in that step resets the engine before the exception propagates.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.security.spec.ECParameterSpec;

/**
  * The ECDSA with SHA-1 signature mechanism implementation class.
  *
  */
public class SigECDSAwithSHA1 extends PKCS11AsnSignature
{
// CONSTANTS ===============================================================


    /** The package-private mechanism type field (CKM_ECDSA_SHA1). */
    static final int [] MECHANISM_TYPE =
        {4162};


    /** The package-private mechanism flag field (sign and verify). */
    static final int MECHANISM_FLAG = 10240;


    private static final PKCS11Mechanism MECHANISM =
        new PKCS11Mechanism(4162, null);


    private static final String ALGORITHM = "ECDSA";


    static Class ecParameterSpecClass;
    static Class privateKeyECClass;
    static Class publicKeyECClass;


// CONSTRUCTORS ============================================================


    public SigECDSAwithSHA1()
    {
        // The length cannot be known until a key is given; both init methods replace it through
        // setSigLen.
        super(ALGORITHM, MECHANISM, -1);
    }


    public SigECDSAwithSHA1(PKCS11Session session)
    {
        super(ALGORITHM, MECHANISM, session, -1);
    }


// INSTANCE METHODS ========================================================


    protected void checkKey(PrivateKey  key)
        throws InvalidKeyException
    {
        // Works as in the DSA class: the expected class is cached lazily for the message, and a
        // null key throws NullPointerException at getClass().
        if (!(key instanceof PrivateKeyEC))
            throw new InvalidKeyException(
            PKCS11JCELogFacility.getString("SIG_InvalidKeyType",
                new Object [] {key.getClass().getName(),
                (privateKeyECClass != null ? privateKeyECClass :
                (privateKeyECClass = classForName(
                "com.pribenix.pkcs.pkcs11.jce.PrivateKeyEC"))).getName()}));
    }


    protected void checkKey(PublicKey key)
        throws InvalidKeyException
    {
        if (!(key instanceof PublicKeyEC))
            throw new InvalidKeyException(
            PKCS11JCELogFacility.getString("SIG_InvalidKeyType",
                new Object [] {key.getClass().getName(),
                (publicKeyECClass != null ? publicKeyECClass :
                (publicKeyECClass = classForName(
                "com.pribenix.pkcs.pkcs11.jce.PublicKeyEC"))).getName()}));
    }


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


    public void engineInitSign(PrivateKey key, SecureRandom sr)
        throws InvalidKeyException
    {
        // The superclass runs first, so a key it rejects throws before the parameter lookup is
        // reached.
        super.engineInitSign(key, sr);
        setSigLen();
    }


    public void engineInitVerify(PublicKey key)
        throws InvalidKeyException
    {
        super.engineInitVerify(key);
        setSigLen();
    }


    /**
     * Decodes the encoded parameters in the namedCurve format through a specific provider and
     * returns the byte length of the point order, ignoring zero bytes at its end. For example, a
     * 21-byte order whose last byte is 0 starts len at 20, drops to 19 in the loop, and returns
     * 20.
     */
    private static final int getPointOrderSize(byte [] ecParams)
    {
        try
        {
            AlgorithmParameters aps =
                AlgorithmParameters.getInstance(ALGORITHM, "Certicom");

            aps.init(ecParams, "namedCurve");

            byte [] pointOrder = ((ECParameterSpec)aps.getParameterSpec(
                ecParameterSpecClass != null ? ecParameterSpecClass :
                (ecParameterSpecClass = classForName(
                "javax.security.spec.ECParameterSpec")))).getPointOrder();

            int len = pointOrder.length - 1;

            // Skip trailing zero bytes of the point order
            while (pointOrder[len] == 0) len--;

            return len + 1;
        }
        catch (Exception ex)
        {
            // Any failure, from provider lookup through decoding, is logged and rethrown as an
            // Error.
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 2, ex);
            throw new Error(ex.toString());
        }
    }


    /**
     * Sets sigLen to twice the point order size, so a 20-byte order gives 40. If the token cannot
     * supply the EC parameters, the key is rejected with InvalidKeyException naming it, and
     * runtime failures are rethrown unchanged. Both paths call engineReset first.
     */
    private final void setSigLen()
        throws InvalidKeyException
    {
        try
        {
            // 384 is the CKA_EC_PARAMS attribute
            sigLen =
                getPointOrderSize(pkcs11Key.getByteArrayAttributeValue(
                384)) << 1;
        }
        catch (PKCS11Exception ex)
        {
            engineReset();

            StaticLog.write(PKCS11JCELogFacility.getFacility(), 2, ex);

            throw new InvalidKeyException(PKCS11JCELogFacility.getString(
                "ECDSASIG_MissingECParams",
                new Object [] {pkcs11Key}));
        }
        catch (RuntimeException ex)
        {
            engineReset();
            throw ex;
        }
    }


}
