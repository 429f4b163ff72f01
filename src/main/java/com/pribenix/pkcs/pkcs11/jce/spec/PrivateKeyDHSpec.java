/*
 * Private key template for DH keys; it adds no attribute setters of its own.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PrivateKeyDHSpec extends PKCS11PrivateKeySpec {
    public PrivateKeyDHSpec() {
        super(PKCS11Attribute.DH);
    }
}
