/*
 * Builds, signs and re-reads PKCS#10 certification requests and checks them against the openssl
 * command line. A request made here must pass openssl req -verify, and a request made by openssl
 * with extensions must decode, re-encode to the same DER and verify here. Both tests need an
 * openssl executable on the path and work in a JUnit temporary directory.
 */
package com.pribenix.pkcs.pkcs10;

import com.pribenix.cms.CmsTestSupport;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.SecurityUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;

import static org.junit.jupiter.api.Assertions.*;

class CertificationRequestTest {

    @Test
    void buildSignVerifyAndOpenSslAccepts(@TempDir Path dir) throws Exception {
        KeyPair kp = CmsTestSupport.keys("RSA", 2048);
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
        // The JDK's X.509 encoding of the RSA public key, decoded into the library's
        // SubjectPublicKeyInfo.
        spki.decode(SecurityUtils.getX509Encoded(kp.getPublic()), 2);
        CertificationRequest req = new CertificationRequest(new CertificationRequestInfo(
                new Name(new RDNSequence("CN=Requester, O=Pribenix, C=DE")), spki, null));
        req.sign("SHA1withRSA", null, kp.getPrivate());
        byte[] der = req.encode(2);

        CertificationRequest back = new CertificationRequest();
        back.decode(der, 1);
        assertArrayEquals(der, back.encode(2));
        // A different RSA key must fail verification.
        assertTrue(back.verify(kp.getPublic()));
        assertFalse(back.verify(CmsTestSupport.keys("RSA", 2048).getPublic()));

        Files.write(dir.resolve("req.der"), der);
        // Runs in the temporary directory so the relative file name works; stderr is merged so the
        // whole output reaches the assertion messages.
        Process p = new ProcessBuilder("openssl", "req", "-verify", "-noout", "-inform", "DER", "-in", "req.der")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // Both a zero exit code and the verify OK line are required, and the output is shown on
        // failure.
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("verify OK"), out);
    }

    /** openssl's request with requested extensions (the PKCS#9 extensionRequest attribute) decodes and verifies */
    @Test
    void readsOpenSslRequestWithExtensions(@TempDir Path dir) throws Exception {
        // openssl makes its own key and a request that asks for subjectAltName and keyUsage
        // extensions, written as DER.
        Process p = new ProcessBuilder("openssl", "req", "-new", "-newkey", "rsa:2048", "-nodes", "-keyout", "key.pem",
                "-subj", "/CN=With Extensions", "-addext", "subjectAltName=DNS:a.example", "-addext",
                "keyUsage=digitalSignature", "-outform", "DER", "-out", "req.der").directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        byte[] der = Files.readAllBytes(dir.resolve("req.der"));
        CertificationRequest req = new CertificationRequest();
        req.decode(der, 1);
        // Byte-identical re-encoding shows that the attributes, extensions included, pass through
        // decoding unchanged.
        assertArrayEquals(der, req.encode(2));
        // Value 2 of the request info is the subject public key; its encoding becomes a JDK RSA
        // key, so the openssl key file is never read.
        SubjectPublicKeyInfo spki = (SubjectPublicKeyInfo) req.getRequestInfo().getValue(2);
        assertTrue(req.verify(java.security.KeyFactory.getInstance("RSA")
                .generatePublic(new java.security.spec.X509EncodedKeySpec(spki.encode(2)))));
    }
}
