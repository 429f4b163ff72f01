/*
 * Checks rules of the CMP message layer by building messages, passing most of them through
 * CMPMessagesTest.roundTrip and asserting on the decoded copy. The rules covered are polling
 * bodies, revocation detail version limits, an encrypted certificate in a reply, reply headers
 * derived from a request, the request/response classification helpers, the internal-generation
 * flag, error content, refused protection calls, certificate rejection, and a proof of possession
 * broken by a later change.
 */
package com.pribenix.pkix;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.pkix.cmp.ErrorMsgContent;
import com.pribenix.pkix.crmf.CertReqMsg;
import com.pribenix.pkix.pkix1explicit.Certificate;

import java.security.KeyPairGenerator;

import org.junit.jupiter.api.Test;

/** Rules of the CMP message layer that the jobs rest on. */
class MessageRulesTest {

    @Test
    void pollBodiesAndRevocationTemplateReadBack() throws Exception {
        // Each polling body is encoded and decoded, then its identifiers and check-after times are
        // compared with the constructor arguments, such as 5 and 3 for the transport poll
        // response.
        assertEquals(3, ((TransportPollRequestMessage) CMPMessagesTest.roundTrip(new TransportPollRequestMessage(3))).getPollingId());
        TransportPollResponseMessage rsp = (TransportPollResponseMessage) CMPMessagesTest.roundTrip(new TransportPollResponseMessage(5, 3));
        assertEquals(5, rsp.getCheckAfterTime());
        assertEquals(3, rsp.getPollingId());
        assertEquals(60, ((PollResponseMessage) CMPMessagesTest.roundTrip(new PollResponseMessage(60))).getCheckAfterTime());

        RevocationDetail d = new RevocationDetail();
        d.setCertificateVersion(2);
        assertEquals(2, d.getCertificateVersion());
        assertThrows(IllegalArgumentException.class, () -> d.setCertificateVersion(3));
    }

    @Test
    void wtlsRegisteredUserRequestReadsBack() throws Exception {
        assertInstanceOf(WTLSRegUserRequestMessage.class, CMPMessagesTest.roundTrip(new WTLSRegUserRequestMessage()));
    }

    @Test
    void encryptedCertificateOpensOnlyWithTheKey() throws Exception {
        Certificate cert = CmpFixture.certificate("CN=Ivy", CmpFixture.KEYS.getPublic(), "CN=Ivy", CmpFixture.KEYS.getPrivate(), null);
        InitializationReplyMessage ip = new InitializationReplyMessage();
        CertificateResponse cr = new CertificateResponse(0);
        cr.setStatus(0);
        // The reply carries the certificate encrypted under DESede. After the round trip, only
        // KEYS' private key, which matches the certificate's public key, recovers the same
        // encoding.
        cr.setEncryptedCertificate(cert, 0, "DESede/CBC/PKCS5Padding", null);
        ip.addCertificateResponse(cr);
        CertificateResponse back = ((InitializationReplyMessage) CMPMessagesTest.roundTrip(ip)).getCertificateResponse(0);
        assertEquals(CertificateResponse.ENCRYPTED_CERTIFICATE, back.getCertificateType());
        assertArrayEquals(cert.encode(2), back.getEncryptedCertificate(CmpFixture.KEYS.getPrivate()).encode(2));
        // An encrypted response exposes no plain certificate, so getCertificate throws.
        assertThrows(MessageException.class, back::getCertificate);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        assertThrows(MessageException.class, () -> back.getEncryptedCertificate(kpg.generateKeyPair().getPrivate()));
    }

    @Test
    void serverSideClassificationAndReplyHeader() throws Exception {
        InitializationRequestMessage ir = new InitializationRequestMessage();
        ir.setSender(CmpFixture.dn("CN=Client"));
        ir.setRecipient(CmpFixture.dn("CN=CA"));
        ir.setTransactionIdentifier();
        InitializationReplyMessage ip = new InitializationReplyMessage();
        // setHeader derives the reply header from the request: sender and recipient swap, the
        // transaction id is copied, the request's sender nonce becomes the recipient nonce, and a
        // new sender nonce is made.
        ip.setHeader(ir);
        assertEquals(ir.getSender(), ip.getRecipient());
        assertEquals(ir.getRecipient(), ip.getSender());
        assertArrayEquals(ir.getTransactionIdentifier(), ip.getTransactionIdentifier());
        assertArrayEquals(ir.getSenderNonce(), ip.getRecipientNonce());
        assertFalse(java.util.Arrays.equals(ir.getSenderNonce(), ip.getSenderNonce()));

        assertTrue(Message.isRequest(ir) && Message.startsTransaction(ir) && !Message.isResponse(ir));
        assertTrue(Message.isResponse(ip) && Message.transaction(ip) && !Message.endsTransaction(ip));
        // A confirm ends a transaction, and a certificate confirmation still counts as part of
        // one.
        assertTrue(Message.endsTransaction(new ConfirmMessage()) && Message.transaction(new CertificateConfirmMessage()));

        assertFalse(ir.wasGeneratedInternally());
        ir.setGeneratedInternally();
        // The internal flag set on the request survives encoding and decoding.
        assertTrue(CMPMessagesTest.roundTrip(ir).wasGeneratedInternally());
        com.pribenix.pkix.cmp.PKIMessage m = ir.getMessage();
        // ensureNotInternal acts on the PKIMessage itself, so a Message rebuilt from it reports
        // false.
        Message.ensureNotInternal(m);
        assertFalse(Message.getInstance(m).wasGeneratedInternally());
    }

    @Test
    void errorsAndRefusals() throws Exception {
        ErrorMessage err = (ErrorMessage) CMPMessagesTest.roundTrip(new ErrorMessage(new int[] { 9 }, "bad pop"));
        // The PKIException is built from the decoded error body, so its status and failure bits
        // come from what was encoded.
        PKIException e = new PKIException((ErrorMsgContent) err.getBody().getChoice());
        assertEquals(2, e.getStatus());
        assertTrue(e.isFailure(9));
        assertFalse(e.isFailure(1));
        assertEquals("bad pop", err.getStatusMessage(0));

        ConfirmMessage unprotected = new ConfirmMessage();
        assertEquals(Message.INTEGRITY_NONE, unprotected.getIntegrityType());
        // With no protection set, an integrity check throws MessageException, and a MAC signature
        // with an empty secret is refused with IllegalArgumentException.
        assertThrows(MessageException.class, () -> unprotected.integrity("x".getBytes()));
        assertThrows(IllegalArgumentException.class, () -> unprotected.sign(new byte[0], "SHA1", "HmacSHA1"));

        Certificate cert = CmpFixture.certificate("CN=G", CmpFixture.KEYS.getPublic(), "CN=G", CmpFixture.KEYS.getPrivate(), null);
        CertificateConfirmMessage conf = new CertificateConfirmMessage();
        // Rejecting a certificate stores status 2 at index 0, along with the request id passed in.
        conf.rejectCertificate(4, cert, "wrong name", null);
        assertEquals(2, conf.getCertificateStatus(0));
        assertEquals(4, conf.getRequestId(0));

        // a template changed after the proof of possession no longer verifies
        CertificateRequestMessage r = CmpFixture.request(0, "CN=Henry");
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        // The public key is replaced after the fixture has signed the proof of possession, so the
        // decoded request's signature no longer matches its template.
        r.setPublicKey(kpg.generateKeyPair().getPublic());
        CertReqMsg m = new CertReqMsg();
        m.decode(r.getRequestMessage().encode(2), 2);
        assertFalse(new CertificateRequestMessage(m).verifySigningProofOfPossession());
    }
}
