/*
 * Exposes an RSA private key held on a PKCS#11 token through the JCE RSAPrivateKey interface. The
 * modulus and private exponent are read from token attributes on every call through getAttr, which
 * PrivateKeyRSACrt also uses for its CRT values. getEncoded builds an RSAPrivateCrtKeySpec in
 * which only the modulus and private exponent are set and passes it to KFRSA for PKCS#8 encoding.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;

public class PrivateKeyRSA
    extends PKCS11PrivateKey
    implements RSAPrivateKey
{
    PrivateKeyRSA(PKCS11Object key)
    {
        super(key);
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    /**
     * Shared attribute reader: a token error is logged at level 3 and rethrown as a
     * RuntimeException.
     */
    protected final BigInteger getAttr(int attrId)
    {
        try {
            return key.getBigIntegerAttributeValue(attrId);
        }
        catch (PKCS11Exception e) {
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            throw new RuntimeException(e.toString());
        }
    }

    public byte[] getEncoded()
    {
        try {
            // Only the modulus and private exponent are filled; the public exponent and all CRT
            // fields are passed as null.
            return KFRSA.spectopkcs8(new RSAPrivateCrtKeySpec(getModulus(), null,
                getPrivateExponent(), null, null, null, null, null));
        }
        catch (InvalidKeySpecException e) {
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            return null;
        }
        catch (RuntimeException e) {
            return null;
        }
    }

    public BigInteger getModulus()
    {
        return getAttr(CKA_MODULUS);
    }

    public BigInteger getPrivateExponent()
    {
        return getAttr(CKA_PRIVATE_EXPONENT);
    }
}
