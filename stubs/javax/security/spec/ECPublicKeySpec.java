/*
 * Stand-in for Certicom's EC API (javax.security.spec, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.spec;

import javax.security.interfaces.ECParams;

/** A public key as its affine coordinates (unsigned big-endian). */
public class ECPublicKeySpec extends ECKeySpec {

    private final byte[] x, y;

    public ECPublicKeySpec(byte[] x, byte[] y, ECParams params) {
        super(params);
        this.x = x;
        this.y = y;
    }

    public byte[] getX() { return x; }

    public byte[] getY() { return y; }
}
