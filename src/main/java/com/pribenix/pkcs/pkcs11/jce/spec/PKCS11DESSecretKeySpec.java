package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PKCS11DESSecretKeySpec extends PKCS11ValueSecretKeySpec {
    /**
     * Constructs a PKCS11SecretKeySpec object with a key type of
     * "DES", and a key size of 8 bytes.
     */
    public PKCS11DESSecretKeySpec() {
        // The key type fixes the length here, so no VALUE_LEN range applies.
        super(PKCS11Attribute.DES, 8);
    }
}
