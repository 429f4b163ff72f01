/*
 * Exposes an RSA public key held on a PKCS#11 token through the JCE RSAPublicKey interface. The
 * modulus and public exponent are read from token attributes on every call, and getEncoded gives
 * them to KFRSA for X.509 encoding.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class PublicKeyRSA
    extends PKCS11PublicKey
    implements RSAPublicKey
{
    PublicKeyRSA(PKCS11Object key)
    {
        super(key);
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    public byte[] getEncoded()
    {
        // If either attribute read fails, its RuntimeException propagates out of getEncoded.
        return KFRSA.spectox509(new RSAPublicKeySpec(getModulus(), getPublicExponent()));
    }

    public BigInteger getModulus()
    {
        try {
            return key.getBigIntegerAttributeValue(CKA_MODULUS);
        }
        catch (PKCS11Exception e) {
            // A token error is logged at level 3 and rethrown unchecked, because the interface
            // method has no throws clause.
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            throw new RuntimeException(e.toString());
        }
    }

    public BigInteger getPublicExponent()
    {
        try {
            return key.getBigIntegerAttributeValue(CKA_PUBLIC_EXPONENT);
        }
        catch (PKCS11Exception e) {
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            throw new RuntimeException(e.toString());
        }
    }
}
