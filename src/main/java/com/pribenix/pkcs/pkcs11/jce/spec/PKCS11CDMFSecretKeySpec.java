package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

/**
 * The key type fixes the length here, so no VALUE_LEN range applies.
 */
public class PKCS11CDMFSecretKeySpec extends PKCS11ValueSecretKeySpec {
    /**
     * Constructs a PKCS11SecretKeySpec object with a key type of
     * "CDMF", and a key size of 8 bytes.
     */
    public PKCS11CDMFSecretKeySpec() {
        super(PKCS11Attribute.CDMF, 8);
    }
}
