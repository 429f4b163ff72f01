package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

/**
 * The key type fixes the length here, so no VALUE_LEN range applies.
 */
public class PKCS11BATONSecretKeySpec extends PKCS11ValueSecretKeySpec {
    /**
     * Constructs a PKCS11SecretKeySpec object with a key type of
     * "BATON", and a key size of 40 bytes.
     */
    public PKCS11BATONSecretKeySpec() {
        super(PKCS11Attribute.BATON, 40);
    }
}
