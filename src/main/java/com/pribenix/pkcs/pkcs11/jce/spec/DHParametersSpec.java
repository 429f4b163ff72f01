/*
 * Bundles a public and a private DH key spec as one parameter spec; the empty constructor creates
 * fresh specs, while the other keeps the given references, which may be null.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import java.security.spec.AlgorithmParameterSpec;

public class DHParametersSpec implements AlgorithmParameterSpec {
    private PrivateKeyDHSpec priv;
    private PublicKeyDHSpec pub;

    public DHParametersSpec() {
        priv = new PrivateKeyDHSpec();
        pub = new PublicKeyDHSpec();
    }

    public DHParametersSpec(PublicKeyDHSpec pu, PrivateKeyDHSpec pr) {
        pub = pu;
        priv = pr;
    }

    public PrivateKeyDHSpec getPrivate() {
        return priv;
    }

    public PublicKeyDHSpec getPublic() {
        return pub;
    }
}
