/*
 * Abstract certificate template: the constructor sets the object class to CERTIFICATE and then
 * stores the certificate type under attribute type 128.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public abstract class PKCS11CertificateSpec extends PKCS11StorageObjectSpec {
    protected PKCS11CertificateSpec(Integer certType) {
        super(PKCS11Attribute.CERTIFICATE);
        setCertType(certType);
    }

    public Integer getCertType() {
        return getInt(128);
    }

    public Integer setCertType(Integer t) {
        return setInt(128, t);
    }
}
