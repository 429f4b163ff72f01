package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PKCS11RC2SecretKeySpec extends PKCS11ValueLenSecretKeySpec {
    /**
     * Constructs a PKCS11ValueLenSecretKeySpec object with a key type of
     * "RC2" (with a VALUE_LEN minimum of 1 and a maximum of 128).
     */
    public PKCS11RC2SecretKeySpec() {
        super(PKCS11Attribute.RC2, 1, 128);
    }
}
