package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PKCS11DES2SecretKeySpec extends PKCS11ValueSecretKeySpec {
    /**
     * Constructs a PKCS11SecretKeySpec object with a key type of
     * "DES2", and a key size of 16 bytes.
     */
    public PKCS11DES2SecretKeySpec() {
        // The key type fixes the length here, so no VALUE_LEN range applies.
        super(PKCS11Attribute.DES2, 16);
    }
}
