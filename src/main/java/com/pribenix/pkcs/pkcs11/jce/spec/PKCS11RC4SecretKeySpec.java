package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PKCS11RC4SecretKeySpec extends PKCS11ValueLenSecretKeySpec {
    /**
     * Constructs a PKCS11ValueLenSecretKeySpec object with a key type of
     * "RC4" (with a VALUE_LEN minimum of 1 and a maximum of 256).
     */
    public PKCS11RC4SecretKeySpec() {
        super(PKCS11Attribute.RC4, 1, 256);
    }
}
