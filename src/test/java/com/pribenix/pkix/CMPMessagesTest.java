package com.pribenix.pkix;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.pkix.cmp.PKIMessage;
import com.pribenix.pkix.pkix1explicit.Certificate;

import org.junit.jupiter.api.Test;

/** CMP messages built, protected, encoded, read back with Message.getInstance and checked. */
class CMPMessagesTest {

    static final byte[] SECRET = "s3cret".getBytes();

    static Message roundTrip(Message m) throws Exception {
        // the whole message: NestedMessage.getMessage() gives the nested one
        PKIMessage p = new PKIMessage();
        p.decode(new PKIMessage(m.getHeader(), m.getBody(), m.getProtection(), m.getCertificates()).encode(2), 2);
        return Message.getInstance(p);
    }

    static Message[] allBodies() throws Exception {
        Certificate cert = CmpFixture.certificate("CN=Bob", CmpFixture.KEYS.getPublic(), "CN=Bob", CmpFixture.KEYS.getPrivate(), null);
        InitializationRequestMessage ir = new InitializationRequestMessage();
        ir.addRequest(CmpFixture.request(0, "CN=Bob"));
        CertificationRequestMessage cr = new CertificationRequestMessage();
        cr.addRequest(CmpFixture.request(1, "CN=Bob"));
        KeyUpdateRequestMessage kur = new KeyUpdateRequestMessage();
        kur.addRequest(CmpFixture.request(2, "CN=Bob"));
        CrossCertificationRequestMessage ccr = new CrossCertificationRequestMessage();
        ccr.addRequest(CmpFixture.request(3, "CN=Bob"));
        CertificateReplyMessage[] reps = { new InitializationReplyMessage(), new CertificationReplyMessage(),
                new KeyUpdateReplyMessage(), new CrossCertificationReplyMessage() };
        for (int i = 0; i < reps.length; i++) {
            CertificateResponse resp = new CertificateResponse(i);
            resp.setStatus(0);
            resp.setCertificate(cert);
            reps[i].addCertificateResponse(resp);
            reps[i].addCACertificate(cert);
        }
        CertificateConfirmMessage conf = new CertificateConfirmMessage();
        conf.acceptCertificate(0, cert);
        RevocationRequestMessage rr = new RevocationRequestMessage();
        RevocationDetail rd = new RevocationDetail();
        rd.setCertificateSerialNumber(cert.getSerialNumber());
        rd.setIssuerName(cert.getIssuerName());
        rr.addRevocation(rd);
        RevocationResponseMessage rp = new RevocationResponseMessage();
        rp.addStatus(new RevocationStatus(0, null, null));
        GeneralRequestMessage genm = new GeneralRequestMessage();
        genm.addInfo(new com.pribenix.pkix.management.ListRequest());
        return new Message[] { ir, cr, kur, ccr, reps[0], reps[1], reps[2], reps[3], conf, new ConfirmMessage(),
                rr, rp, genm, new GeneralReplyMessage(), new ErrorMessage(new int[] { 2 }, "bad"),
                new PollRequestMessage(), new PollResponseMessage(5), new NestedMessage(ir.getMessage()),
                new TransportPollRequestMessage(3), new TransportPollResponseMessage(5, 3) };
    }

    @Test
    void everyBodyIsProtectedEncodedAndReadBack() throws Exception {
        Message[] all = allBodies();
        for (int i = 0; i < all.length; i++) {
            Message m = all[i];
            m.setSender(CmpFixture.dn("CN=Bob"));
            m.setRecipient(CmpFixture.dn("CN=CA"));
            m.setTransactionIdentifier();
            m.setSenderKeyIdentifier("bob".getBytes());
            if (i % 2 == 0)
                m.sign(SECRET, "SHA1", "HmacSHA1");
            else
                m.sign("SHA1withRSA", null, CmpFixture.KEYS.getPrivate());
            Message d = roundTrip(m);
            assertSame(m.getClass(), d.getClass(), m.getClass().getName());
            assertEquals(m.getType(), d.getType());
            assertArrayEquals(m.getTransactionIdentifier(), d.getTransactionIdentifier());
            if (i % 2 == 0) {
                assertEquals(Message.INTEGRITY_MAC, d.getIntegrityType());
                assertTrue(d.integrity(SECRET), m.getClass().getName());
                assertFalse(d.integrity("other".getBytes()));
            } else {
                assertEquals(Message.INTEGRITY_SIGNATURE, d.getIntegrityType());
                assertTrue(d.integrity(CmpFixture.KEYS.getPublic()), m.getClass().getName());
            }
            d.setSender(CmpFixture.dn("CN=Mallory"));   // tampered header
            assertFalse(i % 2 == 0 ? d.integrity(SECRET) : d.integrity(CmpFixture.KEYS.getPublic()));
        }
    }
}
