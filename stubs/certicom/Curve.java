/*
 * Part of the stand-in for Certicom's JCA provider "Certicom" (see Certicom.java): a curve in both forms, the
 * Certicom API's parameter spec and BouncyCastle's domain parameters, which do the EC arithmetic.
 */
package certicom;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

import javax.security.interfaces.ECParams;
import javax.security.interfaces.F2mParams;
import javax.security.interfaces.FpParams;
import javax.security.spec.CurveOIDParameterSpec;
import javax.security.spec.ECParameterSpec;
import javax.security.spec.F2mParameterSpec;
import javax.security.spec.FpParameterSpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECPoint;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.spec.ECNamedCurveSpec;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.field.PolynomialExtensionField;
import org.bouncycastle.util.BigIntegers;

final class Curve {

    final ECParameterSpec spec;
    final ECDomainParameters dom;
    final String oid;

    private Curve(ECCurve c, ECPoint g, BigInteger n, BigInteger h, byte[] seed, String oid) {
        this(c, g, n, h, seed, oid, null);
    }

    /** given: the caller's spec, kept as it is (its octets may carry leading zeros). */
    private Curve(ECCurve c, ECPoint g, BigInteger n, BigInteger h, byte[] seed, String oid, ECParameterSpec given) {
        this.oid = oid;
        this.dom = new ECDomainParameters(c, g, n, h, seed);
        if (given != null) {
            spec = given;
            return;
        }
        ECPoint ng = g.normalize();
        byte[] a = unsignedBytes(c.getA().toBigInteger()), b = unsignedBytes(c.getB().toBigInteger());
        byte[] gx = unsignedBytes(ng.getAffineXCoord().toBigInteger()), gy = unsignedBytes(ng.getAffineYCoord().toBigInteger());
        if (ECAlgorithms.isFpCurve(c)) {
            spec = new FpParameterSpec(a, b, seed, gx, gy, unsignedBytes(n), h.intValue(), unsignedBytes(c.getField().getCharacteristic()), oid);
        } else {
            int[] e = ((PolynomialExtensionField) c.getField()).getMinimalPolynomial().getExponentsPresent();
            int[] basis = new int[e.length - 2];
            System.arraycopy(e, 1, basis, 0, basis.length);
            spec = new F2mParameterSpec(a, b, seed, gx, gy, unsignedBytes(n), h.intValue(), c.getFieldSize(), basis, oid);
        }
    }

    static byte[] unsignedBytes(BigInteger v) {
        return BigIntegers.asUnsignedByteArray(v);
    }

    private static BigInteger positive(byte[] v) {
        return new BigInteger(1, v);
    }

    /** A named curve by its OID. */
    static Curve named(String oid) throws InvalidAlgorithmParameterException {
        X9ECParameters x9 = oid == null ? null : ECNamedCurveTable.getByOID(new ASN1ObjectIdentifier(oid));
        if (x9 == null) throw new InvalidAlgorithmParameterException("unknown curve OID " + oid);
        return new Curve(x9.getCurve(), x9.getG(), x9.getN(), x9.getH(), x9.getSeed(), oid);
    }

    /** A curve from any of the parameter forms the provider takes. */
    static Curve of(Object p) throws InvalidAlgorithmParameterException {
        if (p instanceof CurveOIDParameterSpec) return named(((CurveOIDParameterSpec) p).getOID());
        if (p instanceof ECNamedCurveSpec) {
            ASN1ObjectIdentifier o = ECNamedCurveTable.getOID(((ECNamedCurveSpec) p).getName());
            return named(o != null ? o.getId() : ((ECNamedCurveSpec) p).getName());
        }
        if (p instanceof java.security.spec.ECParameterSpec) {
            org.bouncycastle.jce.spec.ECParameterSpec s = EC5Util.convertSpec((java.security.spec.ECParameterSpec) p);
            return new Curve(s.getCurve(), s.getG(), s.getN(), s.getH(), s.getSeed(), null);
        }
        if (!(p instanceof ECParams)) throw new InvalidAlgorithmParameterException("unsupported EC parameters " + p);
        ECParams e = (ECParams) p;
        if (e.getOID() != null) return named(e.getOID());
        BigInteger n = positive(e.getPointOrder()), h = BigInteger.valueOf(e.getCofactor());
        ECCurve c;
        if (e instanceof FpParams) {
            c = new ECCurve.Fp(positive(((FpParams) e).getPrime()), positive(e.getA()), positive(e.getB()), n, h);
        } else if (e instanceof F2mParams && ((F2mParams) e).getBasis().length == 1) {
            c = new ECCurve.F2m(e.getSize(), ((F2mParams) e).getBasis()[0], positive(e.getA()), positive(e.getB()), n, h);
        } else if (e instanceof F2mParams && ((F2mParams) e).getBasis().length == 3) {
            int[] k = ((F2mParams) e).getBasis();
            c = new ECCurve.F2m(e.getSize(), k[0], k[1], k[2], positive(e.getA()), positive(e.getB()), n, h);
        } else {
            throw new InvalidAlgorithmParameterException("unsupported EC parameters " + p.getClass().getName());
        }
        try {
            return new Curve(c, c.createPoint(positive(e.getGx()), positive(e.getGy())), n, h, e.getSeed(), null,
                    e instanceof ECParameterSpec ? (ECParameterSpec) e : null);
        } catch (IllegalArgumentException ex) {
            throw new InvalidAlgorithmParameterException(ex.toString());
        }
    }

    /** A curve from X9.62 ECParameters (named, explicit). */
    static Curve of(ASN1Encodable x962) throws InvalidAlgorithmParameterException {
        X962Parameters p = X962Parameters.getInstance(x962);
        if (p.isNamedCurve()) return named(((ASN1ObjectIdentifier) p.getParameters()).getId());
        if (p.isImplicitlyCA()) throw new InvalidAlgorithmParameterException("implicitlyCA parameters");
        X9ECParameters x9 = X9ECParameters.getInstance(p.getParameters());
        return new Curve(x9.getCurve(), x9.getG(), x9.getN(), x9.getH(), x9.getSeed(), null);
    }

    /** X9.62 ECParameters: the OID of a named curve, the explicit parameters otherwise. */
    X962Parameters toX962() {
        if (oid != null) return new X962Parameters(new ASN1ObjectIdentifier(oid));
        return new X962Parameters(new X9ECParameters(dom.getCurve(), new X9ECPoint(dom.getG(), false), dom.getN(),
                dom.getH(), dom.getSeed()));
    }

    /** a named curve keeps its OID (as the spec's name) through the JDK form and back */
    java.security.spec.ECParameterSpec toJdkSpec() {
        if (oid != null) {
            return new ECNamedCurveSpec(oid, dom.getCurve(), dom.getG(), dom.getN(), dom.getH(), dom.getSeed());
        }
        return EC5Util.convertToSpec(dom);
    }

    int fieldBytes() {
        return (dom.getCurve().getFieldSize() + 7) / 8;
    }
}
