/*
 * Stand-in for Certicom's EC API (javax.security.interfaces, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.interfaces;

/** Parameters of a curve over a prime field GF(p). */
public interface FpParams extends ECParams {
    byte[] getPrime();
}
