/*
 * Extends the RSA private key with the Chinese Remainder Theorem components: both primes, both
 * prime exponents, the coefficient and the public exponent. Each value is read from its token
 * attribute on demand through the inherited getAttr. getEncoded puts all eight values into the
 * spec handed to KFRSA.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;

public class PrivateKeyRSACrt
    extends PrivateKeyRSA
    implements RSAPrivateCrtKey
{
    PrivateKeyRSACrt(PKCS11Object key)
    {
        super(key);
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    /**
     * The coefficient is q^-1 mod p under the standard RSA CRT form.
     */
    public BigInteger getCrtCoefficient()
    {
        return getAttr(CKA_COEFFICIENT);
    }

    /**
     * Unlike the parent, this does not catch RuntimeException, so an attribute the token refuses
     * makes getEncoded throw instead of returning null.
     */
    public byte[] getEncoded()
    {
        try {
            return KFRSA.spectopkcs8(new RSAPrivateCrtKeySpec(getModulus(), getPublicExponent(),
                getPrivateExponent(), getPrimeP(), getPrimeQ(), getPrimeExponentP(), getPrimeExponentQ(), getCrtCoefficient()));
        }
        catch (InvalidKeySpecException e) {
            StaticLog.write(PKCS11JCELogFacility.getFacility(), 3, e);
            return null;
        }
    }

    /**
     * This is d mod (p-1) under the standard RSA CRT form; the next getter gives d mod (q-1).
     */
    public BigInteger getPrimeExponentP()
    {
        return getAttr(CKA_EXPONENT_1);
    }

    public BigInteger getPrimeExponentQ()
    {
        return getAttr(CKA_EXPONENT_2);
    }

    public BigInteger getPrimeP()
    {
        return getAttr(CKA_PRIME_1);
    }

    public BigInteger getPrimeQ()
    {
        return getAttr(CKA_PRIME_2);
    }

    public BigInteger getPublicExponent()
    {
        return getAttr(CKA_PUBLIC_EXPONENT);
    }
}
