/*
 * Starts a CMP server in-process on a system-chosen port, then runs enrolment, confirmation,
 * revocation and a general message with a shared MAC secret. A wrong secret must end in
 * PKIException. All requests go through send(), which sets the key identifier, applies the MAC,
 * sends via PKIProtocol.sendFinal and checks the reply's MAC and transaction id.
 * enrolConfirmRevoke is static so the HTTP test can run the same sequence against another URI.
 */
package com.pribenix.protocols.pkix;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.pkix.CertificateConfirmMessage;
import com.pribenix.pkix.CertificateReplyMessage;
import com.pribenix.pkix.CmpFixture;
import com.pribenix.pkix.ConfirmMessage;
import com.pribenix.pkix.GeneralReplyMessage;
import com.pribenix.pkix.GeneralRequestMessage;
import com.pribenix.pkix.InitializationReplyMessage;
import com.pribenix.pkix.InitializationRequestMessage;
import com.pribenix.pkix.Message;
import com.pribenix.pkix.PKIException;
import com.pribenix.pkix.RevocationDetail;
import com.pribenix.pkix.RevocationRequestMessage;
import com.pribenix.pkix.RevocationResponseMessage;
import com.pribenix.pkix.crmf.CertTemplate;
import com.pribenix.pkix.management.ListRequest;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.server.pkix.CMPServer;
import com.pribenix.server.pkix.ServerHandler;
import com.pribenix.utils.Parameters;

import java.net.InetAddress;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client asks the stand-in CA over cmp:// (its loopback TCP listener). */
public class CMPClientTest {

    /**
     * The client uses this secret to sign and to check replies, and the server receives it through
     * a system property.
     */
    static final byte[] SECRET = "carol-secret".getBytes();
    static CMPServer server;

    @BeforeAll
    static void start() throws Exception {
        // The property is set before init, which reads the system properties. Its name ends in the
        // same key identifier that send() puts on every message.
        System.setProperty("pribenix.ca.secret.carol", new String(SECRET));
        ServerHandler h = new ServerHandler();
        h.init(new Parameters(System.getProperties()));
        // Port 0 lets the system pick a free port, and getPort reports it for the URI.
        server = new CMPServer(0, h);
        server.start();
    }

    static Message send(Message m, String uri) throws Exception {
        m.setSenderKeyIdentifier("carol".getBytes());
        m.sign(SECRET, "SHA1", "HmacSHA1");
        Message r = Message.getInstance(PKIProtocol.sendFinal(m.getMessage(), uri, 0));
        // The reply must carry a MAC under the same secret and echo the request's transaction id,
        // otherwise the test fails.
        assertTrue(r.integrity(SECRET));
        assertArrayEquals(m.getTransactionIdentifier(), r.getTransactionIdentifier());
        return r;
    }

    /** ir -> ip, certConf -> pkiconf, rr -> rp, genm -> genp, and a wrong secret -> PKIException. */
    static void enrolConfirmRevoke(String uri) throws Exception {
        InitializationRequestMessage ir = new InitializationRequestMessage();
        ir.addRequest(CmpFixture.request(0, "CN=Carol,O=Pribenix"));
        ir.setSender(CmpFixture.dn("CN=Carol,O=Pribenix"));
        // The ir gets a fresh transaction identifier; the confirm below takes the reply's header,
        // so it stays in the same transaction.
        ir.setTransactionIdentifier();
        CertificateReplyMessage ip = (InitializationReplyMessage) send(ir, uri);
        assertEquals(0, ip.getCertificateResponse(0).getStatus());
        Certificate cert = ip.getCertificateResponse(0).getCertificate();
        assertTrue(cert.verify(ip.getCACertificate(0).getPublicKey()));
        assertEquals(CmpFixture.name("CN=Carol,O=Pribenix"), cert.getSubjectName());
        assertEquals(CmpFixture.KEYS.getPublic(), cert.getPublicKey());

        CertificateConfirmMessage conf = new CertificateConfirmMessage();
        // Building the certConf from the ip header makes send's transaction-id check apply to the
        // whole enrolment exchange.
        conf.setHeader(ip);
        conf.acceptCertificate(0, cert);
        assertTrue(send(conf, uri) instanceof ConfirmMessage);

        RevocationRequestMessage rr = new RevocationRequestMessage();
        RevocationDetail rd = new RevocationDetail();
        rd.setCertificateTemplate(new CertTemplate(cert));
        rr.addRevocation(rd);
        rr.setTransactionIdentifier();
        // Status code 0 means the revocation was accepted.
        assertEquals(0, ((RevocationResponseMessage) send(rr, uri)).getStatus(0).getStatusCode());

        GeneralRequestMessage genm = new GeneralRequestMessage();
        genm.addInfo(new ListRequest());
        assertTrue(send(genm, uri) instanceof GeneralReplyMessage);

        // The same ir is signed again under a wrong secret; the server's error answer reaches the
        // client as PKIException from sendFinal.
        ir.setSenderKeyIdentifier("carol".getBytes());
        ir.sign("wrong".getBytes(), "SHA1", "HmacSHA1");
        PKIException e = assertThrows(PKIException.class, () -> PKIProtocol.sendFinal(ir.getMessage(), uri, 0));
        assertTrue(e.isFailure(1));   // badMessageCheck
    }

    @Test
    void clientTalksToTheCAOverCmp() throws Exception {
        enrolConfirmRevoke("cmp://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort() + "/");
    }
}
