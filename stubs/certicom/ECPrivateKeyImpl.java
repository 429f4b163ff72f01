/*
 * Part of the stand-in for Certicom's JCA provider "Certicom" (see Certicom.java): an EC private key of the
 * Certicom API, encoded as PKCS#8 by BouncyCastle.
 */
package certicom;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.InvalidKeySpecException;

import javax.security.interfaces.ECParams;
import javax.security.interfaces.ECPrivateKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.BigIntegers;

final class ECPrivateKeyImpl implements ECPrivateKey {

    private static final long serialVersionUID = 1L;

    final transient Curve curve;
    final transient BigInteger d;

    ECPrivateKeyImpl(Curve curve, BigInteger d) {
        this.curve = curve;
        this.d = d;
    }

    /** Parses a PKCS#8 PrivateKeyInfo. */
    static ECPrivateKeyImpl decode(byte[] der) throws InvalidKeySpecException {
        try {
            PrivateKeyInfo pki = PrivateKeyInfo.getInstance(der);
            return new ECPrivateKeyImpl(Curve.of(pki.getPrivateKeyAlgorithm().getParameters()),
                    org.bouncycastle.asn1.sec.ECPrivateKey.getInstance(pki.parsePrivateKey()).getKey());
        } catch (Exception e) {
            throw new InvalidKeySpecException(e.toString());
        }
    }

    /** Any EC private key (this provider's, or one with a PKCS#8 encoding) as one of this provider's. */
    static ECPrivateKeyImpl from(Key key) throws InvalidKeyException {
        if (key instanceof ECPrivateKeyImpl) return (ECPrivateKeyImpl) key;
        if (key == null || !"PKCS#8".equals(key.getFormat())) throw new InvalidKeyException("not an EC private key");
        try {
            return decode(key.getEncoded());
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    ECPrivateKeyParameters toBC() {
        return new ECPrivateKeyParameters(d, curve.dom);
    }

    public ECParams getParams() { return curve.spec; }

    public byte[] getExp() { return BigIntegers.asUnsignedByteArray(d); }

    public String getAlgorithm() { return "EC"; }

    public String getFormat() { return "PKCS#8"; }

    public byte[] getEncoded() {
        try {
            return new PrivateKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, curve.toX962()),
                    new org.bouncycastle.asn1.sec.ECPrivateKey(curve.dom.getN().bitLength(), d, null))
                    .getEncoded(ASN1Encoding.DER);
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
