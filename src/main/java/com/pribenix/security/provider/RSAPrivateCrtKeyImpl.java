/*
 * Holds the eight RSA CRT values and converts them to and from PKCS#8 bytes through KeyInfo.
 * Decoding unwraps the PrivateKeyInfo octets and reads them as a sequence of INTEGERs. getEncoded
 * rebuilds the same sequence with version 0, NULL parameters and the rsaEncryption identifier it
 * shares with RSAPublicKeyImpl.
 */
package com.pribenix.security.provider;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnNull;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * RSA private CRT key of the provider, PKCS#8 encoded:
 * PrivateKeyInfo{0, rsaEncryption, OCTET STRING(RSAPrivateKey{0, n, e, d, p, q, dP, dQ, qInv})}.
 */
class RSAPrivateCrtKeyImpl implements RSAPrivateCrtKey {
    private BigInteger modulus;
    private BigInteger privateExponent;
    private BigInteger publicExponent;
    private BigInteger primeP;
    private BigInteger primeQ;
    private BigInteger primeExponentP;
    private BigInteger primeExponentQ;
    private BigInteger crtCoefficient;

    /**
     * The parameters come in the order n, d, e, unlike the encoded order n, e, d. The values are
     * stored without a check that they agree. For example, with p=61 and q=53 a matching set is
     * n=3233, e=17, d=2753, dP=d mod 60=53, dQ=d mod 52=49 and qInv=38, since 53·38 mod 61=1.
     */
    RSAPrivateCrtKeyImpl(BigInteger modulus, BigInteger privateExponent, BigInteger publicExponent, BigInteger primeP,
            BigInteger primeQ, BigInteger primeExponentP, BigInteger primeExponentQ, BigInteger crtCoefficient) {
        this.modulus = modulus;
        this.privateExponent = privateExponent;
        this.publicExponent = publicExponent;
        this.primeP = primeP;
        this.primeQ = primeQ;
        this.primeExponentP = primeExponentP;
        this.primeExponentQ = primeExponentQ;
        this.crtCoefficient = crtCoefficient;
    }

    RSAPrivateCrtKeyImpl(byte[] encoded) throws IOException {
        AsnIntegers key = new AsnIntegers();
        key.decode(KeyInfo.privateKey(KeyInfo.decodePrivate(encoded)), 2);
        // Index 0 is the version and is skipped; indexes 1 to 8 follow the RSAPrivateKey order n,
        // e, d, p, q, dP, dQ, qInv.
        modulus = key.get(1);
        publicExponent = key.get(2);
        privateExponent = key.get(3);
        primeP = key.get(4);
        primeQ = key.get(5);
        primeExponentP = key.get(6);
        primeExponentQ = key.get(7);
        crtCoefficient = key.get(8);
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    public BigInteger getPrimeP() {
        return primeP;
    }

    public BigInteger getPrimeQ() {
        return primeQ;
    }

    public BigInteger getPrimeExponentP() {
        return primeExponentP;
    }

    public BigInteger getPrimeExponentQ() {
        return primeExponentQ;
    }

    public BigInteger getCrtCoefficient() {
        return crtCoefficient;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        try {
            return KeyInfo.encodePrivate(RSAPublicKeyImpl.OID, new AsnNull(), new AsnIntegers(new BigInteger[] { BigInteger.ZERO,
                    modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ,
                    crtCoefficient }).encode(2));
        } catch (AsnException e) {
            // Returns null on an encoding failure, as KeyInfo.encodePrivate does on its own.
            return null;
        }
    }
}
