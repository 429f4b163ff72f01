/*
 * Tests WML SignedContent with RSA and ECDSA keys and with both X.509 and WTLS signer
 * certificates. Each case signs a short text, encodes it, decodes it and verifies it. It then
 * converts the result to PKCS7SignedData and back, and requires the final encoding to match the
 * first byte for byte. The Certicom provider is registered before the class runs and made the
 * preferred provider, then the preference is reset afterwards. keys and x509 also build the
 * certificates for CertResponseTest.
 */
package com.pribenix.wml;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.asn.AsnInteger;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import javax.security.spec.CurveOIDParameterSpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignedContentTest {

    @BeforeAll
    static void certicom() {
        // Registers the Certicom provider and puts it first for SecurityUtils lookups; the ECDSA
        // key pairs and curve specs here are created through it.
        Security.addProvider(new certicom.Certicom());
        SecurityUtils.setPreferredProviders(new String[] { "Certicom" });
    }

    @AfterAll
    static void jdkFirst() {
        // Resets the preferred providers to a single null entry, so the Certicom preference does
        // not outlast this class.
        SecurityUtils.setPreferredProviders(new String[] { null });
    }

    static KeyPair keys(String alg) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
        // RSA keys are 1024 bits; any other algorithm is given a named curve by its OID.
        if (alg.equals("RSA")) g.initialize(1024);
        else g.initialize(new CurveOIDParameterSpec("1.2.840.10045.3.1.7"));
        return g.generateKeyPair();
    }

    /** a self-signed X.509 certificate, made with the tree's own classes */
    static Certificate x509(KeyPair keys, String sigAlg) throws Exception {
        // The same name is used as issuer and subject, and the certificate is signed with its own
        // private key, so it is self-signed.
        Name name = new Name(new RDNSequence("CN=Signer, O=Pribenix, C=CH"));
        SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo();
        // The public key is carried into the certificate by decoding its X.509 encoding.
        keyInfo.decode(SecurityUtils.getX509Encoded(keys.getPublic()), 2);
        Certificate cert = new Certificate(new TBSCertificate(null, new AsnInteger(BigInteger.valueOf(7)),
                new SignatureAlgorithmIdentifier(sigAlg, (java.security.AlgorithmParameters) null),
                name, new Validity(1), name, keyInfo, null, null, null));
        cert.sign(sigAlg, null, keys.getPrivate());
        return cert;
    }

    static SignedContent signText(KeyPair keys, String sigAlg, String text) throws Exception {
        // A single signer, identified by its certificate. sign() must come before encoding.
        SignedContent sc = new SignedContent(new SignerInfo[] { new SignerInfo(x509(keys, sigAlg)) },
                new ContentInfo(text));
        sc.sign(sigAlg, keys.getPrivate());
        return sc;
    }

    /**
     * Round trip: decode and verify the signed text, and check that the algorithm name is
     * preserved. Then convert to PKCS#7, encode, decode and verify again, read the UTF-8 content
     * back and convert back to SignedContent. The last encoding must equal the first.
     */
    void signEncodeDecodeVerifyConvert(String keyAlg, String sigAlg) throws Exception {
        KeyPair kp = keys(keyAlg);
        byte[] enc = ArrayUtils.encode(signText(kp, sigAlg, "Pay 10 EUR to Bob"));
        SignedContent back = new SignedContent(new ByteArrayInputStream(enc));
        assertTrue(back.verify());
        assertEquals(sigAlg, back.getSignatureInfo().getSignatureAlgorithmName());

        PKCS7SignedData p7 = new PKCS7SignedData();
        p7.decode(new PKCS7SignedData(back).encode(2), 2);
        assertTrue(p7.verifySignature());
        assertEquals("Pay 10 EUR to Bob", new String(p7.getContentInfo().getDataContent(), "UTF8"));
        SignedContent again = p7.getSignedContent();
        assertTrue(again.verify());
        assertArrayEquals(enc, ArrayUtils.encode(again));
    }

    @Test
    void rsaSignText() throws Exception {
        signEncodeDecodeVerifyConvert("RSA", "SHA1withRSA");
    }

    @Test
    void ecdsaSignText() throws Exception {
        signEncodeDecodeVerifyConvert("ECDSA", "SHA1withECDSA");
    }

    @Test
    void wtlsSignerCertificate() throws Exception {
        KeyPair kp = keys("RSA");
        // The WTLS certificate is signed with the same key, so the signer's key can check the
        // content signature after conversion to PKCS#7.
        com.pribenix.wtls.ToBeSignedCertificate tbs = new com.pribenix.wtls.ToBeSignedCertificate(1, 2,
                new com.pribenix.wtls.Identifier(new com.pribenix.wtls.TextualName(
                        new com.pribenix.pkix.pkix1explicit.X509Name("CN=WTLS CA, O=Pribenix, C=CH"))),
                java.util.Calendar.getInstance(), java.util.Calendar.getInstance(),
                new com.pribenix.wtls.Identifier("Phone"), 2, new com.pribenix.wtls.ParameterSpecifier(0), kp.getPublic());
        com.pribenix.wtls.WTLSCertificate wcert = new com.pribenix.wtls.WTLSCertificate(tbs);
        wcert.sign("SHA1withRSA", kp.getPrivate());
        SignedContent sc = new SignedContent(new SignerInfo[] { new SignerInfo(wcert) }, new ContentInfo("Hello"));
        sc.sign("SHA1withRSA", kp.getPrivate());
        SignedContent back = new SignedContent(new ByteArrayInputStream(ArrayUtils.encode(sc)));
        assertTrue(back.verify());

        PKCS7SignedData p7 = new PKCS7SignedData();
        p7.decode(new PKCS7SignedData(back).encode(2), 2);
        // the issuer is named by the WTLS issuer's textual name
        assertTrue(p7.toString().contains("CommonName=\"; Pribenix; CH; WTLS CA\""));
        assertTrue(p7.verifySignature());
        assertTrue(p7.getSignedContent().verify());
    }

    @Test
    void refusals() throws Exception {
        KeyPair kp = keys("RSA");
        SignedContent sc = signText(kp, "SHA1withRSA", "Pay 10 EUR to Bob");
        byte[] enc = ArrayUtils.encode(sc);
        // a changed text does not verify
        String s = new String(enc, "ISO-8859-1");
        byte[] changed = s.replace("Pay 10", "Pay 90").getBytes("ISO-8859-1");
        assertFalse(new SignedContent(new ByteArrayInputStream(changed)).verify());
        // signer info by URL: no key to verify with
        SignedContent byUrl = new SignedContent(new SignerInfo[] { new SignerInfo("http://localhost/cert") },
                new ContentInfo("Pay 10 EUR to Bob"));
        byUrl.sign("SHA1withRSA", kp.getPrivate());
        assertThrows(java.io.IOException.class, byUrl::verify);
        // an algorithm without a WML code is not signed with
        assertThrows(java.io.IOException.class, () -> new SignedContent(new SignerInfo[0], new ContentInfo("x"))
                .sign("SHA256withRSA", kp.getPrivate()));
    }
}
