/*
 * Stand-in for Certicom's EC API (javax.security.spec, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.spec;

import java.security.spec.AlgorithmParameterSpec;

import javax.security.interfaces.ECParams;

/** Explicit curve parameters; see FpParameterSpec and F2mParameterSpec. */
public abstract class ECParameterSpec implements AlgorithmParameterSpec, ECParams {

    private final byte[] a, b, seed, gx, gy, order;
    private final int cofactor;
    private final String oid;

    protected ECParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order, int cofactor,
                              String oid) {
        this.a = a;
        this.b = b;
        this.seed = seed;
        this.gx = gx;
        this.gy = gy;
        this.order = order;
        this.cofactor = cofactor;
        this.oid = oid;
    }

    public byte[] getA() { return a; }
    public byte[] getB() { return b; }
    public byte[] getSeed() { return seed; }
    public byte[] getGx() { return gx; }
    public byte[] getGy() { return gy; }
    public byte[] getPointOrder() { return order; }
    public int getCofactor() { return cofactor; }
    public String getOID() { return oid; }
}
