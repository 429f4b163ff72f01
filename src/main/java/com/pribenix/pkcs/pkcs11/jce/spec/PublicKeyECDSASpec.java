package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PublicKeyECDSASpec extends PKCS11PublicKeySpec {
    public PublicKeyECDSASpec() {
        super(PKCS11Attribute.ECDSA);
    }

    // CKA_ECDSA_PARAMS: the DER encoded EC parameters
    public byte[] setParams(byte[] params) {
        return setByteArray(384, params);
    }

    // CKA_EC_POINT: the encoded EC point
    public byte[] setPoint(byte[] point) {
        return setByteArray(385, point);
    }
}
