/*
 * Template for a private key object: it fixes the object class to PRIVATE_KEY and forwards the
 * given key type.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

/**
 * Specifications for PKCS#11 private keys.
 */
public class PKCS11PrivateKeySpec extends PKCS11KeySpec {
    public PKCS11PrivateKeySpec(Integer kt) {
        super(PKCS11Attribute.PRIVATE_KEY, kt);
    }
}
