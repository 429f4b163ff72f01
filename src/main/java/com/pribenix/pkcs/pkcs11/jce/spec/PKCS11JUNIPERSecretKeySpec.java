package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PKCS11JUNIPERSecretKeySpec extends PKCS11ValueSecretKeySpec {
    /**
     * Constructs a PKCS11SecretKeySpec object with a key type of
     * "JUNIPER", and a key size of 40 bytes.
     */
    public PKCS11JUNIPERSecretKeySpec() {
        // The key type fixes the length here, so no VALUE_LEN range applies.
        super(PKCS11Attribute.JUNIPER, 40);
    }
}
