/*
 * Holds a public and a private KEA key spec as a single parameter spec; without arguments both
 * specs are created new, otherwise the passed references are stored unchecked and may be null.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import java.security.spec.AlgorithmParameterSpec;

public class KEAParametersSpec implements AlgorithmParameterSpec {
    private PrivateKeyKEASpec priv;
    private PublicKeyKEASpec pub;

    public KEAParametersSpec() {
        priv = new PrivateKeyKEASpec();
        pub = new PublicKeyKEASpec();
    }

    public KEAParametersSpec(PublicKeyKEASpec pu, PrivateKeyKEASpec pr) {
        pub = pu;
        priv = pr;
    }

    public PrivateKeyKEASpec getPrivate() {
        return priv;
    }

    public PublicKeyKEASpec getPublic() {
        return pub;
    }
}
