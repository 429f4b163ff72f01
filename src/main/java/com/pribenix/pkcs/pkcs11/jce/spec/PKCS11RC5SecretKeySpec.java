package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PKCS11RC5SecretKeySpec extends PKCS11ValueLenSecretKeySpec {
    /**
     * Constructs a PKCS11ValueLenSecretKeySpec object with a key type of
     * "RC5" (with a VALUE_LEN minimum of 0 and a maximum of 255).
     */
    public PKCS11RC5SecretKeySpec() {
        super(PKCS11Attribute.RC5, 0, 255);
    }
}
