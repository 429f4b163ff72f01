/*
 * Stand-in for Certicom's EC API (javax.security.spec, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

/** A public key as its X9.62 point octets on the given curve. */
public class ECRawPublicKeySpec implements KeySpec {

    private final byte[] pt;
    private final AlgorithmParameterSpec params;

    public ECRawPublicKeySpec(byte[] pt, AlgorithmParameterSpec params) {
        this.pt = pt;
        this.params = params;
    }

    public byte[] getPt() { return pt; }

    public AlgorithmParameterSpec getParams() { return params; }
}
