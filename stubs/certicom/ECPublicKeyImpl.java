/*
 * Part of the stand-in for Certicom's JCA provider "Certicom" (see Certicom.java): an EC public key of the
 * Certicom API, encoded as an X.509 SubjectPublicKeyInfo by BouncyCastle.
 */
package certicom;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.InvalidKeySpecException;

import javax.security.interfaces.ECParams;
import javax.security.interfaces.ECPublicKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

final class ECPublicKeyImpl implements ECPublicKey {

    private static final long serialVersionUID = 1L;

    final transient Curve curve;
    final transient ECPoint q;

    ECPublicKeyImpl(Curve curve, ECPoint q) {
        this.curve = curve;
        this.q = q.normalize();
    }

    /** Parses an X.509 SubjectPublicKeyInfo. */
    static ECPublicKeyImpl decode(byte[] der) throws InvalidKeySpecException {
        try {
            SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(der);
            Curve c = Curve.of(spki.getAlgorithm().getParameters());
            return new ECPublicKeyImpl(c, c.dom.getCurve().decodePoint(spki.getPublicKeyData().getBytes()));
        } catch (Exception e) {
            throw new InvalidKeySpecException(e.toString());
        }
    }

    /** Any EC public key (this provider's, or one with an X.509 encoding) as one of this provider's. */
    static ECPublicKeyImpl from(Key key) throws InvalidKeyException {
        if (key instanceof ECPublicKeyImpl) return (ECPublicKeyImpl) key;
        if (key == null || !"X.509".equals(key.getFormat())) throw new InvalidKeyException("not an EC public key");
        try {
            return decode(key.getEncoded());
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    ECPublicKeyParameters toBC() {
        return new ECPublicKeyParameters(q, curve.dom);
    }

    public ECParams getParams() { return curve.spec; }

    public byte[] getX() { return BigIntegers.asUnsignedByteArray(curve.fieldBytes(), q.getAffineXCoord().toBigInteger()); }

    public byte[] getY() { return BigIntegers.asUnsignedByteArray(curve.fieldBytes(), q.getAffineYCoord().toBigInteger()); }

    public String getAlgorithm() { return "EC"; }

    public String getFormat() { return "X.509"; }

    public byte[] getEncoded() {
        try {
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, curve.toX962()),
                    q.getEncoded(false)).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean equals(Object o) {
        return o instanceof Key && java.util.Arrays.equals(getEncoded(), ((Key) o).getEncoded());
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(getEncoded());
    }
}
