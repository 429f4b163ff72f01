/*
 * Tests RSA WTLS certificates: a CA key signs a phone certificate, which must encode and decode
 * unchanged and verify only with the CA key. The test also checks the decoded fields, the
 * thumbprint and hash sizes, and what is refused: an unknown signature algorithm, encoding without
 * a signature, an unknown public key type and a tampered signature. Curve lookup by ECParameters
 * index and conversion of an X.509 name to a TextualName are tested too. The at helper also
 * supplies dates to the EC test class.
 */
package com.pribenix.wtls;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.utils.ArrayUtils;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class WTLSCertificateTest {

    /**
     * Returns midnight on 1 January of the given year in UTC. clear() zeroes every field,
     * milliseconds included, so two calls give equal times.
     */
    static Calendar at(int year) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, 0, 1);
        return c;
    }

    @Test
    void rsaCertificateSignEncodeDecodeVerify() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair ca = g.generateKeyPair(), phone = g.generateKeyPair();
        X509Name issuer = new X509Name("CN=WTLS CA, O=Pribenix, C=CH");
        ToBeSignedCertificate tbs = new ToBeSignedCertificate(1, SignatureAlgorithm.RSA_SHA,
                new Identifier(new TextualName(issuer)), at(2026), at(2030),
                new Identifier(new X509Name("CN=Phone, OU=Devices, O=Pribenix, C=CH")), PublicKeyType.RSA,
                new ParameterSpecifier(0), phone.getPublic());
        WTLSCertificate cert = new WTLSCertificate(tbs);
        // Signed by the CA key, not the phone key, so the certificate is not self-signed, and
        // verifying with the phone key must fail.
        cert.sign("SHA1withRSA", ca.getPrivate());

        byte[] der = ArrayUtils.encode(cert);
        WTLSCertificate back = new WTLSCertificate(new ByteArrayInputStream(der));
        assertArrayEquals(der, ArrayUtils.encode(back));
        assertTrue(back.verify("SHA1withRSA", ca.getPublic()));
        assertFalse(back.verify("SHA1withRSA", phone.getPublic()));
        assertEquals(phone.getPublic(), back.getPublicKey());
        // The end date survives encoding at the whole-day value set by at(2030).
        assertEquals(at(2030).getTime(), back.getCertificateInformation().getEndValidityDate().getTime());
        // A SHA-1 thumbprint is 20 bytes at two hex digits each, plus one separator between each
        // pair: 20 × 2 + 19 = 59 characters.
        assertEquals(59, back.getThumbprint("SHA1").length());
        assertEquals(16, back.getCertificateHash().length);
        System.out.println(back.toFriendlyString(0));
        System.out.println(back.toString(0));
    }

    @Test
    void refusals() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        // The signature algorithm code 3 is refused with NoSuchAlgorithmException when the
        // certificate is built.
        assertThrows(java.security.NoSuchAlgorithmException.class, () -> new ToBeSignedCertificate(1, 3,
                new Identifier("CA"), at(2026), at(2030), new Identifier("Phone"), PublicKeyType.RSA,
                new ParameterSpecifier(0), kp.getPublic()));
        ToBeSignedCertificate tbs = new ToBeSignedCertificate(1, SignatureAlgorithm.RSA_SHA, new Identifier("CA"),
                at(2026), at(2030), new Identifier("Phone"), PublicKeyType.RSA, new ParameterSpecifier(0), kp.getPublic());
        // unsigned: not encoded
        assertThrows(java.io.IOException.class, () -> ArrayUtils.encode(new WTLSCertificate(tbs)));
        // a public key type other than RSA, ECDH, ECDSA is not read
        byte[] der = ArrayUtils.encode(tbs);
        // The offset of the key-type byte is two leading bytes, the issuer identifier's encoding,
        // the 8 bytes between the two identifiers and the subject identifier's encoding. The next
        // line checks that this offset holds the RSA code.
        int keyType = 2 + ArrayUtils.encode(new Identifier("CA")).length + 8 + ArrayUtils.encode(new Identifier("Phone")).length;
        assertEquals(PublicKeyType.RSA, der[keyType]);
        // Key type 5 is none of RSA, ECDH or ECDSA, so decoding throws IOException.
        der[keyType] = 5;
        assertThrows(java.io.IOException.class, () -> new ToBeSignedCertificate(new ByteArrayInputStream(der)));
        // a tampered certificate does not verify
        WTLSCertificate cert = new WTLSCertificate(tbs);
        cert.sign("SHA1withRSA", kp.getPrivate());
        byte[] enc = ArrayUtils.encode(cert);
        // Flipping the low bit of byte 3 changes signed content without breaking the decode, so
        // verify() returns false instead of throwing.
        enc[3] ^= 1;
        assertFalse(new WTLSCertificate(new ByteArrayInputStream(enc)).verify());
    }

    @Test
    void curvesByParameterIndex() {
        // Index 1 gives a binary-field spec, 8 a prime-field spec and 7 a curve by OID. Index 2 is
        // refused.
        assertTrue(ECParameters.getAlgParamSpec(1) instanceof javax.security.spec.F2mParameterSpec);
        assertTrue(ECParameters.getAlgParamSpec(8) instanceof javax.security.spec.FpParameterSpec);
        assertEquals("1.3.132.0.30",
                ((javax.security.spec.CurveOIDParameterSpec) ECParameters.getAlgParamSpec(7)).getOID());
        assertThrows(IllegalArgumentException.class, () -> ECParameters.getAlgParamSpec(2));
    }

    @Test
    void textualNameFromX509Name() throws Exception {
        // O, C, CN as fixed fields; other types by their short name; types without one are left out
        TextualName t = new TextualName(new X509Name("CN=Phone, L=Zurich, SerialNumber=42, O=Pribenix, C=CH"));
        // The value starts with "; ". The fields are then O, C and CN in that order, followed by
        // L. SerialNumber has no short name and is dropped.
        assertEquals("; Pribenix; CH; Phone; L=Zurich", new String(t.getName(), "UTF-8"));
    }
}
