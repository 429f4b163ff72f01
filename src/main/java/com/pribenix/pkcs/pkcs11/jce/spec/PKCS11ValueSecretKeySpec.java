package com.pribenix.pkcs.pkcs11.jce.spec;

/**
 * Specifications for PKCS#11 secret keys of a fixed length: the key type
 * gives the length, so the template carries no CKA_VALUE_LEN.
 */
public class PKCS11ValueSecretKeySpec extends PKCS11SecretKeySpec {
    /**
     * @param kt the key type.
     * @param valueLength the fixed key length in bytes.
     */
    public PKCS11ValueSecretKeySpec(Integer kt, int valueLength) {
        super(kt);
    }
}
