/*
 * Stand-in for Certicom's EC API (javax.security.interfaces, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.interfaces;

import java.security.PublicKey;

/** An elliptic curve public key: the affine coordinates of its point. */
public interface ECPublicKey extends ECKey, PublicKey {
    byte[] getX();
    byte[] getY();
}
