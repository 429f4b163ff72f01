/*
 * Stand-in for Certicom's EC API (javax.security.spec, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.spec;

import java.security.spec.KeySpec;

import javax.security.interfaces.ECParams;

/** Base of the EC key specifications. */
public abstract class ECKeySpec implements KeySpec {

    private final ECParams params;

    protected ECKeySpec(ECParams params) {
        this.params = params;
    }

    public ECParams getParams() { return params; }
}
