/*
 * Pairs a public and a private DSA key spec as one algorithm parameter spec; the no-argument
 * constructor makes new empty specs, and the other stores the given references without a null
 * check.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import java.security.spec.AlgorithmParameterSpec;

public class DSAParametersSpec implements AlgorithmParameterSpec {
    private PrivateKeyDSASpec priv;
    private PublicKeyDSASpec pub;

    public DSAParametersSpec() {
        priv = new PrivateKeyDSASpec();
        pub = new PublicKeyDSASpec();
    }

    public DSAParametersSpec(PublicKeyDSASpec pu, PrivateKeyDSASpec pr) {
        pub = pu;
        priv = pr;
    }

    public PrivateKeyDSASpec getPrivate() {
        return priv;
    }

    public PublicKeyDSASpec getPublic() {
        return pub;
    }
}
