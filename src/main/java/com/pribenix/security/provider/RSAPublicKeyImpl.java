/*
 * Holds an RSA modulus and public exponent, and converts them to and from X.509
 * SubjectPublicKeyInfo bytes through KeyInfo. The bit string carries a sequence of two INTEGERs, n
 * then e, written with NULL parameters under OID.
 */
package com.pribenix.security.provider;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnNull;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

/**
 * RSA public key of the provider, X.509 encoded:
 * SubjectPublicKeyInfo{rsaEncryption, BIT STRING(RSAPublicKey{n, e})}.
 */
class RSAPublicKeyImpl implements RSAPublicKey {
    static final String OID = "1.2.840.113549.1.1.1";

    private BigInteger modulus;
    private BigInteger publicExponent;

    RSAPublicKeyImpl(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    RSAPublicKeyImpl(byte[] encoded) throws IOException {
        AsnIntegers key = new AsnIntegers();
        // The bit string's raw bytes are themselves DER, decoded as a sequence whose index 0 is n
        // and index 1 is e.
        key.decode(KeyInfo.decodePublic(encoded).getRawKey(), 2);
        modulus = key.get(0);
        publicExponent = key.get(1);
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        try {
            return KeyInfo.encodePublic(OID, new AsnNull(),
                    new AsnIntegers(new BigInteger[] { modulus, publicExponent }).encode(2));
        } catch (AsnException e) {
            // Returns null on an encoding failure, as KeyInfo.encodePublic does on its own.
            return null;
        }
    }
}
