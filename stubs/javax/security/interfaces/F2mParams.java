/*
 * Stand-in for Certicom's EC API (javax.security.interfaces, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.interfaces;

/** Parameters of a curve over GF(2^m): the basis holds k (trinomial) or k1, k2, k3 (pentanomial). */
public interface F2mParams extends ECParams {
    int[] getBasis();
}
