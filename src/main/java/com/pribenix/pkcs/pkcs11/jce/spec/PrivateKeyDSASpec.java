/*
 * Private key template for DSA keys. Its setters store the three domain parameters and the private
 * value as big-integer attributes through setBigInt, each under the code its comment names. Each
 * returns what setBigInt returns.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

import java.math.BigInteger;

public class PrivateKeyDSASpec extends PKCS11PrivateKeySpec {
    public PrivateKeyDSASpec() {
        super(PKCS11Attribute.DSA);
    }

    // CKA_BASE
    public BigInteger setBase(BigInteger base) {
        return setBigInt(306, base);
    }

    // CKA_PRIME
    public BigInteger setPrime(BigInteger prime) {
        return setBigInt(304, prime);
    }

    // CKA_SUBPRIME
    public BigInteger setSubPrime(BigInteger subprime) {
        return setBigInt(305, subprime);
    }

    // CKA_VALUE
    public BigInteger setValue(BigInteger value) {
        return setBigInt(17, value);
    }
}
