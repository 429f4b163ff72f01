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
        spki.decode(SecurityUtils.getX509Encoded(kp.getPublic()), 2);
        CertificationRequest req = new CertificationRequest(new CertificationRequestInfo(
                new Name(new RDNSequence("CN=Requester, O=Pribenix, C=DE")), spki, null));
        req.sign("SHA1withRSA", null, kp.getPrivate());
        byte[] der = req.encode(2);

        CertificationRequest back = new CertificationRequest();
        back.decode(der, 1);
        assertArrayEquals(der, back.encode(2));
        assertTrue(back.verify(kp.getPublic()));
        assertFalse(back.verify(CmsTestSupport.keys("RSA", 2048).getPublic()));

        Files.write(dir.resolve("req.der"), der);
        Process p = new ProcessBuilder("openssl", "req", "-verify", "-noout", "-inform", "DER", "-in", "req.der")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("verify OK"), out);
    }
}
