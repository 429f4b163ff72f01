package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnOctetString;
import com.pribenix.cms.CmsTestSupport;
import com.pribenix.pkix.pkix1explicit.Certificate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.*;

class SignedDataTest {

    static final KeyPair RSA = CmsTestSupport.keys("RSA", 2048);

    static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der) + "\n-----END " + type + "-----\n";
    }

    static String run(Path dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void openSslVerifiesOursAndWeVerifyOpenSsl(@TempDir Path dir) throws Exception {
        Certificate cert = CmsTestSupport.cert(RSA, "PKCS7 signer", 7);
        byte[] data = "hello PKCS#7".getBytes();
        SignedData sd = new SignedData(data, new Certificate[0]);
        sd.addSignature("SHA1withRSA", RSA.getPrivate(), cert, null, new com.pribenix.pkcs.pkcs6.Attributes(), null);
        Files.write(dir.resolve("ours.p7"), new ContentInfo("SignedData", sd).encode(2));
        Files.writeString(dir.resolve("cert.pem"), pem("CERTIFICATE", cert.encode(2)));
        Files.writeString(dir.resolve("key.pem"), pem("PRIVATE KEY", RSA.getPrivate().getEncoded()));
        assertEquals("hello PKCS#7", run(dir, "openssl", "cms", "-verify", "-noverify", "-inform", "DER", "-in", "ours.p7").trim()
                .lines().filter(l -> !l.startsWith("CMS Verification")).findFirst().orElse(""));

        Files.write(dir.resolve("data.txt"), data);
        run(dir, "openssl", "cms", "-sign", "-nosmimecap", "-binary", "-nodetach", "-md", "sha1", "-outform", "DER", "-in", "data.txt",
                "-signer", "cert.pem", "-inkey", "key.pem", "-out", "theirs.p7");
        ContentInfo ci = new ContentInfo();
        ci.decode(Files.readAllBytes(dir.resolve("theirs.p7")), 1);
        SignedData theirs = (SignedData) ci.getContent();
        assertArrayEquals(data, theirs.getData());
        assertTrue(theirs.verifySignatures(new Certificate[] {cert}));
    }

    /** The detached form: no content in the ContentInfo; openssl verifies it against the data given apart. */
    @Test
    void detachedSignature(@TempDir Path dir) throws Exception {
        Certificate cert = CmsTestSupport.cert(RSA, "PKCS7 detached signer", 9);
        byte[] data = "detached PKCS#7".getBytes();
        SignedData sd = new SignedData("Data", new Certificate[] {cert});
        sd.addSignature("SHA1withRSA", RSA.getPrivate(), cert, data, null, null);
        Files.write(dir.resolve("detached.p7"), new ContentInfo("SignedData", sd).encode(2));
        Files.write(dir.resolve("data.txt"), data);
        run(dir, "openssl", "cms", "-verify", "-noverify", "-binary", "-inform", "DER", "-in", "detached.p7", "-content", "data.txt", "-out", "out.txt");
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("out.txt")));
    }

    /** A byte changed in the encoded content fails verification, with and without signed attributes, as does no signer. */
    @Test
    void changedContentFails() throws Exception {
        Certificate cert = CmsTestSupport.cert(RSA, "PKCS7 signer", 8);
        for (com.pribenix.pkcs.pkcs6.Attributes signed : new com.pribenix.pkcs.pkcs6.Attributes[] {null, new com.pribenix.pkcs.pkcs6.Attributes()}) {
            SignedData sd = new SignedData("original content".getBytes(), new Certificate[] {cert});
            sd.addSignature("SHA1withRSA", RSA.getPrivate(), cert, null, signed, null);
            byte[] der = sd.encode(2);
            String text = new String(der, java.nio.charset.StandardCharsets.ISO_8859_1);
            der[text.indexOf("original")] = 'O';
            SignedData back = new SignedData();
            back.decode(der, 1);
            assertFalse(back.verifySignatures(new Certificate[] {cert}));
        }
        assertFalse(new SignedData("unsigned".getBytes(), new Certificate[] {cert}).verifySignatures(new Certificate[] {cert}));
    }
}
