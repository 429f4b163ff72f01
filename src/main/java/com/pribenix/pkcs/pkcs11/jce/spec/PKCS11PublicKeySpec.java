/*
 * Template for a public key object: it fixes the object class to PUBLIC_KEY and forwards the given
 * key type.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

/**
 * Specifications for PKCS#11 public keys.
 */
public class PKCS11PublicKeySpec extends PKCS11KeySpec {
    public PKCS11PublicKeySpec(Integer kt) {
        super(PKCS11Attribute.PUBLIC_KEY, kt);
    }
}
