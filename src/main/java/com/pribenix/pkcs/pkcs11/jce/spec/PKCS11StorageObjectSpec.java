package com.pribenix.pkcs.pkcs11.jce.spec;

/**
 * An abstract base class for the specifications of PKCS#11 storage objects
 * (data objects, certificates and keys).
 */
public abstract class PKCS11StorageObjectSpec extends PKCS11CryptoObjectSpec {
    protected PKCS11StorageObjectSpec(Integer c) {
        super(c);
    }
}
