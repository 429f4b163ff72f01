/*
 * Stand-in for Certicom's EC API (javax.security.spec, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;

/** A named curve, by its OID. */
public class CurveOIDParameterSpec implements AlgorithmParameterSpec {

    private final String oid;

    public CurveOIDParameterSpec(String oid) {
        this.oid = oid;
    }

    public String getOID() { return oid; }
}
