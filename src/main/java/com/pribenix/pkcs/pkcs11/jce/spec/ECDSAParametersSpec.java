/*
 * Groups a public and a private ECDSA key spec into one algorithm parameter spec; the no-argument
 * constructor creates both specs, and the two-argument one keeps the given references as they are,
 * including null.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import java.security.spec.AlgorithmParameterSpec;

public class ECDSAParametersSpec implements AlgorithmParameterSpec {
    private PrivateKeyECDSASpec priv;
    private PublicKeyECDSASpec pub;

    public ECDSAParametersSpec() {
        priv = new PrivateKeyECDSASpec();
        pub = new PublicKeyECDSASpec();
    }

    public ECDSAParametersSpec(PublicKeyECDSASpec pu, PrivateKeyECDSASpec pr) {
        pub = pu;
        priv = pr;
    }

    public PrivateKeyECDSASpec getPrivate() {
        return priv;
    }

    public PublicKeyECDSASpec getPublic() {
        return pub;
    }
}
