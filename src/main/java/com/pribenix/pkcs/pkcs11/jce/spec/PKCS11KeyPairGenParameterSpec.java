/*
 * Carries private and public key templates plus a key size for key-pair generation; neither
 * template is ever null, because a missing one defaults to a new PKCS11PrivateKeyGenSpec or
 * PKCS11PublicKeyGenSpec.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import java.security.spec.AlgorithmParameterSpec;

public class PKCS11KeyPairGenParameterSpec implements AlgorithmParameterSpec {
    private PKCS11PrivateKeySpec prv;
    private PKCS11PublicKeySpec pub;
    private int key_size;

    public PKCS11KeyPairGenParameterSpec() {
        prv = new PKCS11PrivateKeyGenSpec();
        pub = new PKCS11PublicKeyGenSpec();
        // -1 is the size whenever none is given.
        key_size = -1;
    }

    public PKCS11KeyPairGenParameterSpec(PKCS11PrivateKeySpec prv, PKCS11PublicKeySpec pub, int n) {
        this.prv = (prv != null) ? prv : new PKCS11PrivateKeyGenSpec();
        this.pub = (pub != null) ? pub : new PKCS11PublicKeyGenSpec();
        key_size = n;
    }

    public int getKeySize() {
        return key_size;
    }

    public PKCS11PrivateKeySpec getPrivate() {
        return prv;
    }

    public PKCS11PublicKeySpec getPublic() {
        return pub;
    }
}
