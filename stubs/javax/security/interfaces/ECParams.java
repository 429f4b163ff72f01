/*
 * Stand-in for Certicom's EC API (javax.security.interfaces, Certicom JCE), which cannot be had:
 * only the members this tree calls. The EC work is done by the provider "Certicom" in stubs/certicom.
 */
package javax.security.interfaces;

/** Parameters of an elliptic curve: field elements and point order as unsigned big-endian octets. */
public interface ECParams {
    byte[] getA();
    byte[] getB();
    byte[] getSeed();
    byte[] getGx();
    byte[] getGy();
    byte[] getPointOrder();
    int getCofactor();
    /** Field size in bits (m for GF(2^m)). */
    int getSize();
    /** The curve OID, or null for an explicit curve. */
    String getOID();
}
