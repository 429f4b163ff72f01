/*
 * Stand-in for Certicom's JCA provider "Certicom" (Certicom JCE, not to be had): it serves the Certicom EC API of
 * stubs/javax/security (ECParameterSpec, CurveOIDParameterSpec, ECRawPublicKeySpec, ...) and hands the EC
 * arithmetic to BouncyCastle (org.bouncycastle:bcprov-jdk18on). Services, under the names EC, ECDSA and ECDH:
 * KeyFactory, KeyPairGenerator, AlgorithmParameters; Signature SHA1withECDSA; KeyAgreement ECDH and ECMQV.
 * Register it with Security.addProvider(new certicom.Certicom()) and name it first in the system property
 * pribenix.preferred.security.providers (or SecurityUtils.setPreferredProviders).
 */
package certicom;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;
import javax.security.interfaces.ECParams;
import javax.security.spec.ECParameterSpec;
import javax.security.spec.ECPrivateKeySpec;
import javax.security.spec.ECPublicKeySpec;
import javax.security.spec.ECRawPublicKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.agreement.ECMQVBasicAgreement;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.MQVPrivateParameters;
import org.bouncycastle.crypto.params.MQVPublicParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.util.BigIntegers;

public final class Certicom extends Provider {

    private static final long serialVersionUID = 1L;

    public Certicom() {
        super("Certicom", "1.0", "Stand-in for the Certicom EC provider, on BouncyCastle");
        String p = Certicom.class.getName();
        for (String alg : new String[] { "EC", "ECDSA", "ECDH" }) {
            put("KeyFactory." + alg, p + "$KeyFactory");
            put("KeyPairGenerator." + alg, p + "$KeyPairGenerator");
            put("AlgorithmParameters." + alg, p + "$AlgorithmParameters");
        }
        put("Signature.SHA1withECDSA", p + "$SHA1withECDSA");
        put("KeyAgreement.ECDH", p + "$ECDH");
        put("KeyAgreement.ECMQV", p + "$ECMQV");
    }

    /** KeyFactory: Certicom key specs, X.509 and PKCS#8 encodings. */
    public static final class KeyFactory extends java.security.KeyFactorySpi {

        protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
            try {
                if (spec instanceof ECRawPublicKeySpec) {
                    Curve c = Curve.of(((ECRawPublicKeySpec) spec).getParams());
                    return new ECPublicKeyImpl(c, c.dom.getCurve().decodePoint(((ECRawPublicKeySpec) spec).getPt()));
                }
                if (spec instanceof ECPublicKeySpec) {
                    ECPublicKeySpec s = (ECPublicKeySpec) spec;
                    Curve c = Curve.of(s.getParams());
                    return new ECPublicKeyImpl(c, c.dom.getCurve().createPoint(new BigInteger(1, s.getX()),
                            new BigInteger(1, s.getY())));
                }
            } catch (InvalidAlgorithmParameterException | IllegalArgumentException e) {
                throw new InvalidKeySpecException(e.toString());
            }
            if (spec instanceof X509EncodedKeySpec) return ECPublicKeyImpl.decode(((X509EncodedKeySpec) spec).getEncoded());
            throw new InvalidKeySpecException("unsupported key spec " + spec);
        }

        protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
            if (spec instanceof ECPrivateKeySpec) {
                try {
                    return new ECPrivateKeyImpl(Curve.of(((ECPrivateKeySpec) spec).getParams()),
                            new BigInteger(1, ((ECPrivateKeySpec) spec).getExp()));
                } catch (InvalidAlgorithmParameterException e) {
                    throw new InvalidKeySpecException(e.toString());
                }
            }
            if (spec instanceof PKCS8EncodedKeySpec) return ECPrivateKeyImpl.decode(((PKCS8EncodedKeySpec) spec).getEncoded());
            throw new InvalidKeySpecException("unsupported key spec " + spec);
        }

        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> type) throws InvalidKeySpecException {
            try {
                if (key instanceof PublicKey) {
                    ECPublicKeyImpl k = ECPublicKeyImpl.from(key);
                    if (type.isAssignableFrom(ECRawPublicKeySpec.class))
                        return type.cast(new ECRawPublicKeySpec(k.q.getEncoded(false), k.curve.spec));
                    if (type.isAssignableFrom(ECPublicKeySpec.class))
                        return type.cast(new ECPublicKeySpec(k.getX(), k.getY(), k.getParams()));
                    if (type.isAssignableFrom(X509EncodedKeySpec.class))
                        return type.cast(new X509EncodedKeySpec(k.getEncoded()));
                } else {
                    ECPrivateKeyImpl k = ECPrivateKeyImpl.from(key);
                    if (type.isAssignableFrom(ECPrivateKeySpec.class))
                        return type.cast(new ECPrivateKeySpec(k.getExp(), k.getParams()));
                    if (type.isAssignableFrom(PKCS8EncodedKeySpec.class))
                        return type.cast(new PKCS8EncodedKeySpec(k.getEncoded()));
                }
            } catch (InvalidKeyException e) {
                throw new InvalidKeySpecException(e.getMessage());
            }
            throw new InvalidKeySpecException("unsupported key spec " + type.getName());
        }

        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            return key instanceof PublicKey ? ECPublicKeyImpl.from(key) : ECPrivateKeyImpl.from(key);
        }
    }

    /** KeyPairGenerator on a curve given by its parameter spec. */
    public static final class KeyPairGenerator extends KeyPairGeneratorSpi {

        private Curve curve;
        private SecureRandom random;

        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("EC key pairs take a curve parameter spec");
        }

        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            this.curve = Curve.of(params);
            this.random = random;
        }

        public KeyPair generateKeyPair() {
            if (curve == null) throw new IllegalStateException("not initialised");
            ECKeyPairGenerator g = new ECKeyPairGenerator();
            g.init(new ECKeyGenerationParameters(curve.dom, random != null ? random : new SecureRandom()));
            AsymmetricCipherKeyPair kp = g.generateKeyPair();
            return new KeyPair(new ECPublicKeyImpl(curve, ((ECPublicKeyParameters) kp.getPublic()).getQ()),
                    new ECPrivateKeyImpl(curve, ((ECPrivateKeyParameters) kp.getPrivate()).getD()));
        }
    }

    /** AlgorithmParameters: Certicom specs, JDK EC specs, X9.62 ECParameters DER. */
    public static final class AlgorithmParameters extends AlgorithmParametersSpi {

        private Curve curve;

        protected void engineInit(AlgorithmParameterSpec spec) throws InvalidParameterSpecException {
            try {
                curve = Curve.of(spec);
            } catch (InvalidAlgorithmParameterException e) {
                throw new InvalidParameterSpecException(e.getMessage());
            }
        }

        protected void engineInit(byte[] der) throws IOException {
            try {
                curve = Curve.of(ASN1Primitive.fromByteArray(der));
            } catch (InvalidAlgorithmParameterException | IllegalArgumentException e) {
                throw new IOException(e.toString());
            }
        }

        protected void engineInit(byte[] der, String format) throws IOException {
            engineInit(der);
        }

        protected <T extends AlgorithmParameterSpec> T engineGetParameterSpec(Class<T> type)
                throws InvalidParameterSpecException {
            if (curve == null) throw new InvalidParameterSpecException("not initialised");
            if (type.isInstance(curve.spec)) return type.cast(curve.spec);
            if (type.isAssignableFrom(java.security.spec.ECParameterSpec.class)) return type.cast(curve.toJdkSpec());
            throw new InvalidParameterSpecException("unsupported parameter spec " + type.getName());
        }

        protected byte[] engineGetEncoded() throws IOException {
            return curve.toX962().getEncoded(ASN1Encoding.DER);
        }

        protected byte[] engineGetEncoded(String format) throws IOException {
            return engineGetEncoded();
        }

        protected String engineToString() {
            return curve == null ? "EC" : "EC " + (curve.oid != null ? curve.oid : "explicit " + curve.spec.getSize() + " bits");
        }
    }

    /** Signature SHA1withECDSA, the signature DER SEQUENCE { r INTEGER, s INTEGER }. */
    public static final class SHA1withECDSA extends java.security.SignatureSpi {

        private final MessageDigest md;
        private ECDSASigner signer;

        public SHA1withECDSA() throws NoSuchAlgorithmException {
            md = MessageDigest.getInstance("SHA-1");
        }

        protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
            signer = new ECDSASigner();
            signer.init(false, ECPublicKeyImpl.from(key).toBC());
            md.reset();
        }

        protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
            engineInitSign(key, null);
        }

        protected void engineInitSign(PrivateKey key, SecureRandom random) throws InvalidKeyException {
            signer = new ECDSASigner();
            signer.init(true, new ParametersWithRandom(ECPrivateKeyImpl.from(key).toBC(),
                    random != null ? random : new SecureRandom()));
            md.reset();
        }

        protected void engineUpdate(byte b) {
            md.update(b);
        }

        protected void engineUpdate(byte[] b, int off, int len) {
            md.update(b, off, len);
        }

        protected byte[] engineSign() throws SignatureException {
            BigInteger[] rs = signer.generateSignature(md.digest());
            try {
                return new DERSequence(new ASN1Integer[] { new ASN1Integer(rs[0]), new ASN1Integer(rs[1]) })
                        .getEncoded(ASN1Encoding.DER);
            } catch (IOException e) {
                throw new SignatureException(e.toString());
            }
        }

        protected boolean engineVerify(byte[] sig) throws SignatureException {
            BigInteger r, s;
            try {
                ASN1Sequence seq = ASN1Sequence.getInstance(sig);
                r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
                s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
            } catch (RuntimeException e) {
                throw new SignatureException("not a DER ECDSA signature: " + e);
            }
            return signer.verifySignature(md.digest(), r, s);
        }

        protected void engineSetParameter(String param, Object value) {
            throw new InvalidParameterException("no parameters");
        }

        protected Object engineGetParameter(String param) {
            return null;
        }
    }

    /** Base of the key agreements: keys handed in by doPhase, the raw shared secret (x coordinate) out. */
    abstract static class Agreement extends KeyAgreementSpi {

        ECPrivateKeyImpl own;
        final List<Key> phases = new ArrayList<>();
        byte[] secret;

        protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
            own = ECPrivateKeyImpl.from(key);
            phases.clear();
            secret = null;
        }

        /** The parameters (a SharedInfoParameterSpec for ECMQV) are taken and not used: the caller derives its key. */
        protected void engineInit(Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
            engineInit(key, random);
        }

        protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException {
            if (own == null) throw new IllegalStateException("not initialised");
            phases.add(key);
            if (lastPhase) {
                BigInteger z = agree();
                secret = BigIntegers.asUnsignedByteArray(own.curve.fieldBytes(), z);
            }
            return null;
        }

        abstract BigInteger agree() throws InvalidKeyException;

        protected byte[] engineGenerateSecret() {
            if (secret == null) throw new IllegalStateException("key agreement not completed");
            byte[] s = secret;
            phases.clear();
            secret = null;
            return s;
        }

        protected int engineGenerateSecret(byte[] out, int off) throws ShortBufferException {
            if (secret != null && out.length - off < secret.length) throw new ShortBufferException();
            byte[] s = engineGenerateSecret();
            System.arraycopy(s, 0, out, off, s.length);
            return s.length;
        }

        protected SecretKey engineGenerateSecret(String alg) throws NoSuchAlgorithmException {
            return new SecretKeySpec(engineGenerateSecret(), alg);
        }
    }

    /** KeyAgreement ECDH: doPhase(peer public key, true). */
    public static final class ECDH extends Agreement {

        BigInteger agree() throws InvalidKeyException {
            if (phases.size() != 1) throw new IllegalStateException("ECDH takes one phase");
            ECDHBasicAgreement a = new ECDHBasicAgreement();
            a.init(own.toBC());
            return a.calculateAgreement(ECPublicKeyImpl.from(phases.get(0)).toBC());
        }
    }

    /**
     * KeyAgreement ECMQV: init(own static private key), then doPhase of own static public, own ephemeral private,
     * own ephemeral public, peer static public and peer ephemeral public (last).
     */
    public static final class ECMQV extends Agreement {

        BigInteger agree() throws InvalidKeyException {
            if (phases.size() != 5) throw new IllegalStateException("ECMQV takes five phases");
            ECMQVBasicAgreement a = new ECMQVBasicAgreement();
            a.init(new MQVPrivateParameters(own.toBC(), ECPrivateKeyImpl.from(phases.get(1)).toBC(),
                    ECPublicKeyImpl.from(phases.get(2)).toBC()));
            return a.calculateAgreement(new MQVPublicParameters(ECPublicKeyImpl.from(phases.get(3)).toBC(),
                    ECPublicKeyImpl.from(phases.get(4)).toBC()));
        }
    }
}
