/*
 * Public key template built without a real key type. Every instance passes the same -1 Integer.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

public class PKCS11PublicKeyGenSpec extends PKCS11PublicKeySpec {
    private final static Integer UNSPEC = new Integer(-1);

    public PKCS11PublicKeyGenSpec() {
        super(UNSPEC); // key type left unspecified
    }
}
