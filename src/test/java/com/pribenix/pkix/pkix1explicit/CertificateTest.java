/*
 * Issues self-issued certificates with RSA and DSA keys, runs their DER through decode and
 * re-encode, and checks them with the JDK's certificate factory. It then decodes a CA certificate
 * resource and checks its names, extensions and signature. issue() and keys() are static so the
 * CRL and extension tests can reuse them.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnInteger;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;
import com.pribenix.security.SecurityUtils;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class CertificateTest {

    /**
     * Issuer and subject are the same Name. The key info is decoded from the key's own X.509
     * encoding, so the certificate holds exactly the generated public key. The serial is fixed at
     * 4711, which the tests check.
     */
    static Certificate issue(KeyPair keys, String sigAlg, Extensions extensions) throws Exception {
        Name name = new Name(new RDNSequence("CN=Test " + sigAlg + ", O=Pribenix, C=DE"));
        SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo();
        keyInfo.decode(SecurityUtils.getX509Encoded(keys.getPublic()), 2);
        TBSCertificate tbs = new TBSCertificate(null, new AsnInteger(BigInteger.valueOf(4711)),
                new SignatureAlgorithmIdentifier(sigAlg, (java.security.AlgorithmParameters) null),
                name, new Validity(1), name, keyInfo, null, null, extensions);
        Certificate cert = new Certificate(tbs);
        cert.sign(sigAlg, null, keys.getPrivate());
        return cert;
    }

    static KeyPair keys(String alg, int size) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
        kpg.initialize(size);
        return kpg.generateKeyPair();
    }

    @Test
    void buildSignEncodeDecodeVerifyRsaAndDsa() throws Exception {
        // Each row gives the key algorithm, the key size and the signature algorithm; DSA uses
        // 1024 bits with SHA1withDSA.
        for (Object[] c : new Object[][] {{"RSA", 2048, "SHA256withRSA"}, {"DSA", 1024, "SHA1withDSA"}}) {
            KeyPair kp = keys((String) c[0], (Integer) c[1]);
            Certificate cert = issue(kp, (String) c[2], null);
            byte[] der = cert.encode(2);

            Certificate back = new Certificate();
            back.decode(der, 2);
            assertArrayEquals(der, back.encode(2));
            assertTrue(back.verify(kp.getPublic()));
            // getSignatureAlg returns the name that was passed to sign, for example
            // "SHA256withRSA".
            assertEquals(c[2], back.getSignatureAlg());
            assertEquals(kp.getPublic(), back.getPublicKey());
            // getSerialNumber returns raw bytes, so they are compared with BigInteger's
            // two's-complement bytes for 4711.
            assertArrayEquals(BigInteger.valueOf(4711).toByteArray(), back.getSerialNumber());

            // the JDK reads it too
            X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(der));
            jdk.verify(kp.getPublic());
            // issue gets null extensions here, and the JDK reports version 1.
            assertEquals(1, jdk.getVersion());
            // The JDK prints the name with no blank after each comma, so the spaced input string
            // comes back compacted.
            assertEquals("CN=Test " + c[2] + ",O=Pribenix,C=DE", jdk.getSubjectX500Principal().getName());
        }
    }

    @Test
    void readsOpenSslCertificate() throws Exception {
        byte[] der;
        try (InputStream in = getClass().getResourceAsStream("ca.pem")) {
            // The resource is read through the JDK and re-emitted by getEncoded, so der is plain
            // DER.
            der = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
        }
        Certificate cert = new Certificate();
        cert.decode(der, 2);
        assertArrayEquals(der, cert.encode(2));
        PublicKey key = cert.getPublicKey();
        assertEquals("RSA", key.getAlgorithm());
        // The certificate verifies with its own public key, so the resource is self-signed.
        assertTrue(cert.verify(key));
        assertEquals("SHA256withRSA", cert.getSignatureAlg());
        assertEquals(new BigInteger("1234", 16), new BigInteger(cert.getSerialNumber()));
        X509Name subject = new X509Name(cert.getSubjectName());
        assertEquals("Test CA", subject.getCommonName());
        assertEquals("ca@example.org", subject.getEmail());
        assertTrue(((BasicConstraints) new ExtensionFactory(cert.getExtensions()).getExtension("Basic Constraint")).isCA());
        assertTrue(cert.toFriendlyString(0).contains("Test CA"));
        // a flipped signature bit fails
        byte[] bad = der.clone();
        // The signature BIT STRING is the last element of a certificate. Flipping the low bit of
        // the last byte changes only the signature value, so decode still succeeds and only verify
        // returns false.
        bad[bad.length - 1] ^= 1;
        Certificate tampered = new Certificate();
        tampered.decode(bad, 2);
        assertFalse(tampered.verify(key));
    }
}
