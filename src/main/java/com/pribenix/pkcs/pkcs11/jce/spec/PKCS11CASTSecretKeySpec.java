package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

/**
 * Key length is chosen per key within the VALUE_LEN range, not fixed by type.
 */
public class PKCS11CASTSecretKeySpec extends PKCS11ValueLenSecretKeySpec {
    /**
     * Constructs a PKCS11ValueLenSecretKeySpec object with a key type of
     * "CAST" (with a VALUE_LEN minimum of 1 and a maximum of 8).
     */
    public PKCS11CASTSecretKeySpec() {
        super(PKCS11Attribute.CAST, 1, 8);
    }
}
