/*
 * Private key template whose key type is -1, used as the default private template of
 * PKCS11KeyPairGenParameterSpec.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

public class PKCS11PrivateKeyGenSpec extends PKCS11PrivateKeySpec {
    private final static Integer UNSPEC = new Integer(-1);

    public PKCS11PrivateKeyGenSpec() {
        super(UNSPEC); // key type left unspecified
    }
}
