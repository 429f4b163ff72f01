package com.pribenix.pkcs.pkcs12;

import com.pribenix.cms.CmsTestSupport;
import com.pribenix.pkix.pkix1explicit.Certificate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.*;

class PKCS12Test {

    static final KeyPair KEYS = CmsTestSupport.keys("RSA", 2048);
    static final char[] PW = "p12 secret".toCharArray();

    static String run(Path dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    static PKCS12 read(byte[] der) throws Exception {
        PFX pfx = new PFX();
        pfx.decode(der, 1);
        return new PKCS12(pfx);
    }

    @Test
    void writeReadAndOpenSslBothWays(@TempDir Path dir) throws Exception {
        Certificate cert = CmsTestSupport.cert(KEYS, "P12 owner", 41);
        PKCS12 p12 = new PKCS12(new Certificate[] {cert}, KEYS.getPrivate());
        p12.encryptKey("DESede", PW, 192);
        p12.encryptCerts("RC2", PW, 40);
        byte[] der = p12.mac(PW).encode(2);

        PKCS12 back = read(der);
        assertTrue(back.isEncrypted());
        assertTrue(back.verifyMac(PW));
        assertFalse(back.verifyMac("wrong".toCharArray()));
        back.decryptKey(PW);
        back.decryptCerts(PW);
        assertEquals(KEYS.getPrivate(), back.getPrivateKey());
        assertArrayEquals(cert.encode(2), back.getCertificate(0).encode(2));
        assertThrows(java.io.IOException.class, () -> read(der).decryptKey("wrong".toCharArray()));

        Files.write(dir.resolve("ours.p12"), der);
        String info = run(dir, "openssl", "pkcs12", "-legacy", "-info", "-in", "ours.p12", "-passin", "pass:p12 secret", "-nodes");
        assertTrue(info.contains("MAC verified OK") || info.contains("BEGIN PRIVATE KEY"), info);
        assertTrue(info.contains("BEGIN CERTIFICATE") && info.contains("BEGIN PRIVATE KEY"), info);

        Files.writeString(dir.resolve("key.pem"), "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(KEYS.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
        Files.writeString(dir.resolve("cert.pem"), "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(cert.encode(2)) + "\n-----END CERTIFICATE-----\n");
        run(dir, "openssl", "pkcs12", "-export", "-legacy", "-in", "cert.pem", "-inkey", "key.pem", "-passout", "pass:p12 secret", "-out", "theirs.p12");
        PKCS12 theirs = read(Files.readAllBytes(dir.resolve("theirs.p12")));
        assertTrue(theirs.verifyMac(PW));
        theirs.decryptKey(PW);
        theirs.decryptCerts(PW);
        assertEquals(KEYS.getPrivate(), theirs.getPrivateKey());
        assertArrayEquals(cert.encode(2), theirs.getCertificate(0).encode(2));
    }

    /** Without encryption key and certificates stand in the Data safe, with the local key id and friendly name attributes. */
    @Test
    void plainBagsAndErrors() throws Exception {
        Certificate cert = CmsTestSupport.cert(KEYS, "P12 owner", 42);
        PKCS12 p12 = new PKCS12(cert, KEYS.getPrivate());
        PKCS12 back = read(p12.mac(PW).encode(2));
        assertFalse(back.isEncrypted());
        assertTrue(back.verifyMac(PW));
        assertEquals(KEYS.getPrivate(), back.getPrivateKey());
        assertEquals(1, back.getCountCertificates());
        assertEquals(2, back.getKeyAttributes().size());
        assertNotNull(back.getKeyAttributes().findFirst("Local Key Identifier"));
        assertNotNull(back.getCertificateAttributes(0).findFirst("Friendly Name"));

        assertThrows(java.security.InvalidKeyException.class, () -> p12.mac(new javax.crypto.spec.SecretKeySpec(new byte[8], "DES")));
        assertThrows(java.io.IOException.class, () -> p12.encryptKey("AES", PW, 128));
    }
}
