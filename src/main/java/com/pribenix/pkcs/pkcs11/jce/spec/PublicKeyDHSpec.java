/*
 * Public key template for DH keys; it adds no attribute setters of its own.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PublicKeyDHSpec extends PKCS11PublicKeySpec {
    public PublicKeyDHSpec() {
        super(PKCS11Attribute.DH);
    }
}
