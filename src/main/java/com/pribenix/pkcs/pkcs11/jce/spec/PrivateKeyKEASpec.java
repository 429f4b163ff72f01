/*
 * Private key template for KEA keys; it adds no attribute setters of its own.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PrivateKeyKEASpec extends PKCS11PrivateKeySpec {
    public PrivateKeyKEASpec() {
        super(PKCS11Attribute.KEA);
    }
}
