/*
 * Stand-in for Certicom's EC API (javax.security.interfaces, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.interfaces;

import java.security.PrivateKey;

/** An elliptic curve private key: its secret exponent. */
public interface ECPrivateKey extends ECKey, PrivateKey {
    byte[] getExp();
}
