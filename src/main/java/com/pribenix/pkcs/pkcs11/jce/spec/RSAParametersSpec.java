/*
 * Bundles a public and a private RSA key spec so that both can be passed as one
 * AlgorithmParameterSpec.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import java.security.spec.AlgorithmParameterSpec;

public class RSAParametersSpec implements AlgorithmParameterSpec {
    private PrivateKeyRSASpec priv;
    private PublicKeyRSASpec pub;

    public RSAParametersSpec() {
        priv = new PrivateKeyRSASpec();
        pub = new PublicKeyRSASpec();
    }

    /**
     * Stores the given references as they are, taking pub before priv, so later changes to either
     * object show through the getters.
     */
    public RSAParametersSpec(PublicKeyRSASpec pub, PrivateKeyRSASpec priv) {
        this.pub = pub;
        this.priv = priv;
    }

    public PrivateKeyRSASpec getPrivate() {
        return priv;
    }

    public PublicKeyRSASpec getPublic() {
        return pub;
    }
}
