/*
 * Runs OCSPClient against live `openssl ocsp` responders in a temporary directory. Setup creates a
 * self-signed CA, issues three certificates with serials 0x1001 to 0x1003, and writes an index
 * that lists the first as valid and the second as revoked and leaves out the third. It then starts
 * a responder signed by the CA. Tests start further responders, and every process added to the
 * shared list is destroyed after all tests. The tests cover good and revoked status with
 * revocation details, delegated responders with and without the OCSP signing purpose, unknown
 * status with SHA256 and a signed request, and a CA list that lacks the issuer.
 */
package com.pribenix.pkix.ocsp;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.pkix.pkix1explicit.Certificate;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** OCSPClient against a real responder, `openssl ocsp` on the loopback address. */
class OCSPClientTest {

    /**
     * Working directory for every openssl run. Responder processes are collected so stopResponder
     * can destroy each one.
     */
    static File dir;
    static List<Process> responders = new ArrayList<>();
    static String url;
    static Certificate ca, good, revoked, stranger;

    /**
     * Runs openssl in dir with stderr merged into stdout. redirectOutput overwrites openssl.log on
     * each call, so the log holds only the last run. A nonzero exit status fails the test, with
     * the whole command line as the message.
     */
    static void openssl(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "openssl";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "openssl.log")).start();
        assertEquals(0, p.waitFor(), String.join(" ", cmd));
    }

    static Certificate pem(String file) throws Exception {
        String s = new String(Files.readAllBytes(new File(dir, file).toPath()));
        // Starts after the first newline following "-----BEGIN", which skips the header line, and
        // stops at "-----END". The MIME decoder accepts the line breaks left inside the base64
        // body. Only the first PEM block in the file is read.
        s = s.substring(s.indexOf('\n', s.indexOf("-----BEGIN")) + 1, s.indexOf("-----END"));
        Certificate c = new Certificate();
        c.decode(Base64.getMimeDecoder().decode(s), 2);
        return c;
    }

    /**
     * Makes an unencrypted 2048-bit RSA key and a CSR for /O=Pribenix/CN=name, then has ca.pem and
     * ca.key sign it for 30 days with the given serial. Extra arguments such as -extfile are
     * appended to the x509 command.
     */
    static void issue(String name, String serial, String... extensions) throws Exception {
        openssl("req", "-new", "-newkey", "rsa:2048", "-nodes", "-keyout", name + ".key", "-subj", "/O=Pribenix/CN=" + name,
                "-out", name + ".csr");
        List<String> x509 = new ArrayList<>(Arrays.asList("x509", "-req", "-in", name + ".csr", "-CA", "ca.pem", "-CAkey",
                "ca.key", "-set_serial", serial, "-days", "30", "-out", name + ".pem"));
        x509.addAll(Arrays.asList(extensions));
        openssl(x509.toArray(new String[0]));
    }

    /** Starts `openssl ocsp` signing with the named key and certificate; returns its URL. */
    static String respond(String signer) throws Exception {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        int port;
        // Port 0 lets the system pick a free loopback port. The socket is closed at once so that
        // openssl can bind the same number.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        File log = new File(dir, signer + "-ocsp.log");
        // The responder answers from index.txt, signs with signer.pem and signer.key, and sets
        // nextUpdate 10 minutes ahead (-nmin 10), which getNextUpdate relies on. The loop below
        // polls its log up to 100 times, 100 ms apart (about 10 seconds), for "waiting". The URL
        // is returned even if that text never appears.
        responders.add(new ProcessBuilder("openssl", "ocsp", "-index", "index.txt", "-port", Integer.toString(port),
                "-CA", "ca.pem", "-rsigner", signer + ".pem", "-rkey", signer + ".key", "-nmin", "10")
                .directory(dir).redirectErrorStream(true).redirectOutput(log).start());
        // no probe connection: an empty one makes openssl ocsp spin
        for (int i = 0; i < 100 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("waiting")); i++)
            Thread.sleep(100);
        return "http://" + host + ":" + port + "/";
    }

    @BeforeAll
    static void startResponder() throws Exception {
        dir = Files.createTempDirectory("ocsp").toFile();
        openssl("req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", "ca.key", "-subj", "/O=Pribenix/CN=Test CA",
                "-days", "30", "-out", "ca.pem");
        issue("good", "0x1001");
        issue("revoked", "0x1002");
        issue("stranger", "0x1003");
        // Tab-separated openssl index lines hold status, expiry, revocation time and reason,
        // serial in hex, file name and subject. Serial 1001 is valid and 1002 is revoked for
        // keyCompromise. Serial 1003 is absent, which is what makes stranger unknown.
        Files.write(new File(dir, "index.txt").toPath(), (
                "V\t491231235959Z\t\t1001\tunknown\t/O=Pribenix/CN=good\n"
              + "R\t491231235959Z\t250102030405Z,keyCompromise\t1002\tunknown\t/O=Pribenix/CN=revoked\n").getBytes());
        ca = pem("ca.pem");
        good = pem("good.pem");
        revoked = pem("revoked.pem");
        stranger = pem("stranger.pem");
        // The default responder signs with the CA's own key and certificate, so no delegation is
        // involved.
        url = respond("ca");
    }

    @AfterAll
    static void stopResponder() {
        responders.forEach(Process::destroy);
    }

    /**
     * The CA list holds only ca, and the listed certificates are the ones createRequest will ask
     * about.
     */
    static OCSPClient client(Certificate... certs) {
        OCSPClient c = new OCSPClient();
        c.setUrl(url);
        c.setCaCerts(new Certificates(new Certificate[] { ca }));
        c.setClientCertList(new Certificates(certs));
        return c;
    }

    @Test
    void responderGivesGoodAndRevoked() throws Exception {
        OCSPClient c = client(good, revoked);
        c.createRequest();
        c.sendRequest();
        assertEquals(OCSPClient.GOOD, c.getCertStatus(good));
        assertEquals(OCSPClient.REVOKED, c.getCertStatus(revoked));
        // The year, month and day asserted are those of the revocation time written into
        // index.txt. The reason value 1 is keyCompromise in the RFC 5280 CRL reason codes.
        Calendar t = c.getRevocationTime(revoked);
        assertEquals(2025, t.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, t.get(Calendar.MONTH));
        assertEquals(2, t.get(Calendar.DAY_OF_MONTH));
        assertEquals(1, c.getRevocationReason(revoked).getValue());   // keyCompromise
        assertNotNull(c.getNextUpdate(good));
        // the same client asks again
        c.createRequest();
        c.sendRequest();
        assertEquals(OCSPClient.GOOD, c.getCertStatus(good));
    }

    @Test
    void delegatedResponderWithOcspSigningPurpose() throws Exception {
        // delegate gets extendedKeyUsage OCSPSigning through the extfile, while plain is issued by
        // the same CA without it. Responses signed by delegate must be accepted, and responses
        // signed by plain must be rejected with a message containing "not authorized".
        Files.write(new File(dir, "ocsp.ext").toPath(), "extendedKeyUsage=OCSPSigning\n".getBytes());
        issue("delegate", "0x2001", "-extfile", "ocsp.ext");
        issue("plain", "0x2002");
        OCSPClient c = client(good);
        c.setUrl(respond("delegate"));
        c.createRequest();
        c.sendRequest();
        assertEquals(OCSPClient.GOOD, c.getCertStatus(good));

        OCSPClient p = client(good);
        p.setUrl(respond("plain"));
        p.createRequest();
        Exception e = assertThrows(Exception.class, p::sendRequest);
        assertTrue(e.getMessage().contains("not authorized"), e.getMessage());
    }

    @Test
    void unknownCertificatesSha256AndSignedRequests() throws Exception {
        OCSPClient c = client(stranger);
        // stranger's serial 0x1003 is missing from the index, so the responder reports it as
        // unknown. The request is hashed with SHA256 and signed with good's key and certificate.
        c.setresponderCert(ca);
        c.setDigestAlgorithm("SHA256");
        String key = new String(Files.readAllBytes(new File(dir, "good.key").toPath()));
        // The header and footer lines are stripped, and the body is decoded as an unencrypted
        // PKCS#8 RSA key.
        key = key.substring(key.indexOf('\n') + 1, key.indexOf("-----END"));
        c.setRequestorKeyAndCert(good, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key))));
        c.createRequest();
        c.sendRequest();
        assertEquals(OCSPClient.UNKNOWN, c.getCertStatus(stranger));

        OCSPClient noCa = client(good);
        // The only "CA" given is good, which did not issue good. createRequest itself must throw,
        // so the failure comes before anything is sent.
        noCa.setCaCerts(new Certificates(new Certificate[] { good }));
        assertThrows(RuntimeException.class, noCa::createRequest);
    }
}
