/*
 * Private key template for RSA keys. Each setter stores one component as a big-integer attribute
 * through setBigInt and returns what setBigInt returns. The components are the modulus, the public
 * and private exponents, both primes, the two prime exponents and the coefficient, each under the
 * code its comment names.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

import java.math.BigInteger;

public class PrivateKeyRSASpec extends PKCS11PrivateKeySpec {
    public PrivateKeyRSASpec() {
        super(PKCS11Attribute.RSA);
    }

    // CKA_COEFFICIENT
    public BigInteger setCoefficient(BigInteger coefficient) {
        return setBigInt(296, coefficient);
    }

    // CKA_EXPONENT_1
    public BigInteger setExponent1(BigInteger exponent1) {
        return setBigInt(294, exponent1);
    }

    // CKA_EXPONENT_2
    public BigInteger setExponent2(BigInteger exponent2) {
        return setBigInt(295, exponent2);
    }

    // CKA_MODULUS
    public BigInteger setModulus(BigInteger modulus) {
        return setBigInt(288, modulus);
    }

    // CKA_PRIME_1
    public BigInteger setPrime1(BigInteger prime1) {
        return setBigInt(292, prime1);
    }

    // CKA_PRIME_2
    public BigInteger setPrime2(BigInteger prime2) {
        return setBigInt(293, prime2);
    }

    // CKA_PRIVATE_EXPONENT
    public BigInteger setPrivateExponent(BigInteger privateExponent) {
        return setBigInt(291, privateExponent);
    }

    // CKA_PUBLIC_EXPONENT
    public BigInteger setPublicExponent(BigInteger publicExponent) {
        return setBigInt(290, publicExponent);
    }
}
