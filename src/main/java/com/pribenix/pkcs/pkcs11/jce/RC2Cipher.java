/*
 * Implements RC2 on a PKCS#11 token by giving PKCS11StdCipher the ECB, CBC and CBC-pad mechanisms
 * that isSupp reports as supported. It accepts only PKCS11SecretKey keys and either
 * IvParameterSpec or RC2ParameterSpec parameters. processParams always produces an
 * RC2ParameterSpec for the token. If the caller gave none, the effective key bits come from the
 * key length. If the mode needs an IV and none was supplied, a random 8-byte IV is made.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.utils.StaticLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public class RC2Cipher
    extends PKCS11StdCipher
{
    /**
     * Lists the three RC2 mechanism types, in the same order as the ECB, CBC and CBC-pad
     * mechanisms below.
     */
    static final int[] MECHANISM_TYPE =
    {
        CKM_RC2_ECB,
        CKM_RC2_CBC,
        CKM_RC2_CBC_PAD
    };

    static final int MECHANISM_FLAG =
        CKF_ENCRYPT|CKF_DECRYPT;

    /**
     * Null when isSupp reports no support; PKCS11StdCipher then rejects the matching mode/padding
     * pair.
     */
    private static final PKCS11Mechanism ECB_MECHANISM =
        isSupp(CKM_RC2_ECB)? new PKCS11Mechanism(CKM_RC2_ECB, null) : null;
    private static final PKCS11Mechanism CBC_MECHANISM =
        isSupp(CKM_RC2_CBC)? new PKCS11Mechanism(CKM_RC2_CBC, null) : null;
    private static final PKCS11Mechanism CBC_PAD_MECHANISM =
        isSupp(CKM_RC2_CBC_PAD)? new PKCS11Mechanism(CKM_RC2_CBC_PAD, null) : null;

    private static final String ALGORITHM = "RC2";

    public RC2Cipher()
    {
        super(ALGORITHM, ECB_MECHANISM, CBC_MECHANISM, CBC_PAD_MECHANISM);
    }

    public RC2Cipher(PKCS11Session session)
    {
        super(ALGORITHM, session, ECB_MECHANISM, CBC_MECHANISM, CBC_PAD_MECHANISM);
    }

    static Class pkcs11SecretKeyClass;

    protected void checkKey(Key key) throws InvalidKeyException
    {
        // Any key that is not a PKCS11SecretKey is rejected, and the message names the class that
        // was given and the class that is expected.
        if (! (key instanceof PKCS11SecretKey))
            throw new InvalidKeyException(PKCS11JCELogFacility.getString("CP_InvalidKeyType",
                new Object[] {"RC2", key.getClass().getName(),
                    ((pkcs11SecretKeyClass != null)? pkcs11SecretKeyClass :
                    (pkcs11SecretKeyClass = classForName("com.pribenix.pkcs.pkcs11.jce.PKCS11SecretKey"))).getName()}));
    }

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected int engineGetBlockSize()
    {
        // RC2 works on 8-byte blocks, the same length as the IV made in processParams.
        return 8;
    }

    static Class ivParameterSpecClass;
    static Class rc2ParameterSpecClass;

    protected byte[] getIV(AlgorithmParameterSpec paramSpec) throws InvalidAlgorithmParameterException
    {
        // A plain IvParameterSpec is handled by the superclass.
        if (paramSpec instanceof IvParameterSpec) return super.getIV(paramSpec);

        // Any other spec type is rejected, and the message lists both accepted class names
        // separated by ", ".
        if (! (paramSpec instanceof RC2ParameterSpec))
            throw new InvalidAlgorithmParameterException(
                PKCS11JCELogFacility.getString("CP_InvalidAlgorithmParameterSpec",
                    new Object[] {ALGORITHM, paramSpec.getClass().getName(),
                        (((ivParameterSpecClass != null)? ivParameterSpecClass :
                            (ivParameterSpecClass = classForName("javax.crypto.spec.IvParameterSpec"))).getName()) + ", " +
                        (((rc2ParameterSpecClass != null)? rc2ParameterSpecClass :
                            (rc2ParameterSpecClass = classForName("javax.crypto.spec.RC2ParameterSpec"))).getName())}));

        RC2ParameterSpec rc2ParamSpec = (RC2ParameterSpec)paramSpec;
        // An RC2ParameterSpec built with only effective key bits has no IV, so null is returned.
        if (rc2ParamSpec.getIV() != null) return rc2ParamSpec.getIV();
        return null;
    }

    protected AlgorithmParameterSpec processParams(PKCS11Mechanism mechanism, AlgorithmParameterSpec paramSpec)
        throws InvalidAlgorithmParameterException
    {
        // A caller-supplied RC2 spec keeps its effective key bits; only an IV-needing mode with no
        // IV gets a fresh random 8-byte IV.
        if (paramSpec instanceof RC2ParameterSpec) {
            RC2ParameterSpec rc2ParamSpec = (RC2ParameterSpec) paramSpec;
            if (needsIV(mechanism) && rc2ParamSpec.getIV() == null) {
                byte[] iv = new byte[8];
                getRandomBytes(iv);
                rc2ParamSpec = new RC2ParameterSpec(rc2ParamSpec.getEffectiveKeyBits(), iv);
            }
            return rc2ParamSpec;
        }

        // Any other spec goes through the superclass first, and the result is treated as an
        // IvParameterSpec or null.
        paramSpec = super.processParams(mechanism, paramSpec);
        byte[] iv = (paramSpec != null)? ((IvParameterSpec)paramSpec).getIV() : null;

        // For example, a 16-byte key gives 16 << 3 = 128 effective key bits.
        int effectiveKeyBits;

        try {
            // key length in bytes, converted to bits
            effectiveKeyBits = pkcs11Key.getIntAttributeValue(CKA_VALUE_LEN) << 3;
        }
        catch (PKCS11Exception e) {
            // A token error while reading the key length is logged at level 2 and reported as a
            // parameter error.
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 2, e);
            throw new InvalidAlgorithmParameterException(e.toString());
        }

        // With no IV, as in ECB, the spec carries only the effective key bits.
        return (iv != null)?
            (AlgorithmParameterSpec) new RC2ParameterSpec(effectiveKeyBits, iv) :
            (AlgorithmParameterSpec) new RC2ParameterSpec(effectiveKeyBits);
    }

}
