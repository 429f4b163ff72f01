/*
 * Stand-in for Certicom's EC API (javax.security.spec, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.spec;

import java.math.BigInteger;

import javax.security.interfaces.FpParams;

/** A curve y^2 = x^3 + ax + b over GF(p). */
public class FpParameterSpec extends ECParameterSpec implements FpParams {

    private final byte[] prime;

    public FpParameterSpec(byte[] a, byte[] b, byte[] seed, byte[] gx, byte[] gy, byte[] order, int cofactor,
                           byte[] prime, String oid) {
        super(a, b, seed, gx, gy, order, cofactor, oid);
        this.prime = prime;
    }

    public byte[] getPrime() { return prime; }

    public int getSize() { return new BigInteger(1, prime).bitLength(); }
}
