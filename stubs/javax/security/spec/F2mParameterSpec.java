/*
 * Stand-in for Certicom's EC API (javax.security.spec, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.spec;

import javax.security.interfaces.F2mParams;

/** A curve y^2 + xy = x^3 + ax^2 + b over GF(2^m), polynomial basis. */
public class F2mParameterSpec extends ECParameterSpec implements F2mParams {

    private final int m;
    private final int[] basis;

    public F2mParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order, int cofactor,
                            int m, int[] basis, String oid) {
        super(a, b, seed, gx, gy, order, cofactor, oid);
        this.m = m;
        this.basis = basis;
    }

    public int[] getBasis() { return basis; }

    public int getSize() { return m; }
}
