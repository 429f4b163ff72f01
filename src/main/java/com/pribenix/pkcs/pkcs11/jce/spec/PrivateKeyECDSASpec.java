/*
 * Private key template for ECDSA keys. setParams stores the encoded curve parameters as a byte
 * array, and setValue stores the private value as a big integer.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

import java.math.BigInteger;

public class PrivateKeyECDSASpec extends PKCS11PrivateKeySpec {
    public PrivateKeyECDSASpec() {
        super(PKCS11Attribute.ECDSA);
    }

    // CKA_ECDSA_PARAMS: the DER encoded EC parameters
    public byte[] setParams(byte[] params) {
        return setByteArray(384, params);
    }

    // CKA_VALUE
    public BigInteger setValue(BigInteger value) {
        return setBigInt(17, value);
    }
}
