/*
 * Stand-in for Certicom's EC API (javax.security.spec, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.spec;

import javax.security.interfaces.ECParams;

/** A private key as its secret exponent (unsigned big-endian). */
public class ECPrivateKeySpec extends ECKeySpec {

    private final byte[] exp;

    public ECPrivateKeySpec(byte[] exp, ECParams params) {
        super(params);
        this.exp = exp;
    }

    public byte[] getExp() { return exp; }
}
