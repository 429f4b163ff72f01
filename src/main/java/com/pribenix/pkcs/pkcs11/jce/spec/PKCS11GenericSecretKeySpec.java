package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PKCS11GenericSecretKeySpec extends PKCS11ValueLenSecretKeySpec {
    /**
     * Constructs a PKCS11ValueLenSecretKeySpec object with a key type of
     * "GENERIC_SECRET".
     */
    public PKCS11GenericSecretKeySpec() {
        // Both bounds are -1, the value this package uses for a length that is not set.
        super(PKCS11Attribute.GENERIC_SECRET, -1, -1);
    }
}
