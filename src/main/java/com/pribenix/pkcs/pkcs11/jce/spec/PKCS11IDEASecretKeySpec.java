package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PKCS11IDEASecretKeySpec extends PKCS11ValueSecretKeySpec {
    /**
     * Constructs a PKCS11SecretKeySpec object with a key type of
     * "IDEA", and a key size of 16 bytes.
     */
    public PKCS11IDEASecretKeySpec() {
        // The key type fixes the length here, so no VALUE_LEN range applies.
        super(PKCS11Attribute.IDEA, 16);
    }
}
