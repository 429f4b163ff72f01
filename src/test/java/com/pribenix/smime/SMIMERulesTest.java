/*
 * Checks the rules underneath the S/MIME jobs. It covers capability lists and their encoding, and
 * algorithm choice from the capabilities sender and recipients share. It also covers how reading
 * records failures, and which writing setups throw MessagingException. Further tests show that
 * receipt mode belongs to a single context and that PLAIN mode writes a multipart body that parses
 * back.
 */
package com.pribenix.smime;

import static com.pribenix.smime.SmimeTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnIdentifierMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/** The rules, branches and error paths the S/MIME jobs rest on. */
public class SMIMERulesTest {

    @Test
    void capabilities() throws Exception {
        SMIMECapability rc2 = new SMIMECapability("RC2", new AsnInteger(128));
        // The name RC2 maps to the RC2-CBC object identifier. The AsnInteger(128) stays as the
        // capability's parameters.
        assertEquals("1.2.840.113549.3.2", ((AsnObjectId) rc2.getValue(0)).getValue());
        assertThrows(IllegalArgumentException.class, () -> new SMIMECapability("NoSuchAlg", null));

        SMIMECapabilities caps = new SMIMECapabilities();
        caps.addValue(new SMIMECapability("SHA1withRSA", null));
        // Inserting at 0 puts RC2 ahead of SHA1withRSA. The round trip must keep that order, so
        // index 0 is RC2 and index 1 is SHA1withRSA.
        caps.insert(0, rc2);
        SMIMECapabilities decoded = new SMIMECapabilities();
        decoded.decode(caps.encode(2), 2);
        assertEquals(caps, decoded);
        SMIMECapability got = (SMIMECapability) decoded.getValue(0);
        // After decoding, the name comes from the ContentEncryptionAlgorithms table of
        // AsnIdentifierMap, so it is compared with that lookup and not with the literal "RC2".
        assertEquals(AsnIdentifierMap.getName("ContentEncryptionAlgorithms", "RC2"), got.getName());
        assertInstanceOf(AsnInteger.class, got.getParameters());
        assertEquals("SHA1withRSA", ((SMIMECapability) decoded.getValue(1)).getName());

        // contexts do not share the default capabilities
        SMIMESecurityContext a = new SMIMESecurityContext(), b = new SMIMESecurityContext();
        String before = b.listCapabilities();
        a.insertCapability(0, new SMIMECapability("MD5", null));
        // Changing a's list leaves b's unchanged, so each context holds its own copy of the
        // default capabilities.
        assertEquals(before, b.listCapabilities());
        assertNotEquals(before, a.listCapabilities());
    }

    @Test
    void algorithmsAreThoseCommonToSenderAndRecipients() throws Exception {
        SMIMESecurityContext alice = context("alice", "bob");
        SMIMECapabilities bobCaps = new SMIMECapabilities();
        bobCaps.addValue(new SMIMECapability("SHA1withRSA", null));
        // Bob's stated capabilities list only SHA1withRSA, so alice's signature must use SHA-1.
        // The micalg=sha-1 header shows this.
        alice.setRecipientCapabilities("bob@example.com", bobCaps);
        byte[] msg = write(alice, SMIMEMessage.MP_SIGNED, "Hi\n", "alice", "bob");
        assertTrue(new String(msg).contains("micalg=sha-1"));
        assertTrue(read(context("bob", null), msg).signaturesVerified());

        // bob learns alice's capabilities from her signature: his reply uses her preferred cipher, RC2/128
        SMIMESecurityContext bob = context("bob", null);
        // Reading alice's signed message is what teaches bob's context her capabilities. His later
        // encrypted reply depends on this step.
        read(bob, write(context("alice", "bob"), SMIMEMessage.CMS_SIGNED, "Hi\n", "alice", "bob"));
        SMIMEMessage reply = read(context("alice", null), write(bob, SMIMEMessage.ENCRYPTED, "Re\n", "bob", "alice"));
        // The reply is not yet decrypted, so its content is the enveloped data, whose string form
        // names the chosen cipher by its object identifier.
        assertTrue(reply.getContent().toString().contains("1.2.840.113549.3.2 (RC2"));
        assertEquals("Re\n", decrypt(reply, "alice"));
    }

    @Test
    void readingRecordsFailures() throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so the text replacements below change
        // only the targeted bytes.
        String msg = new String(write(context("alice", "bob"), SMIMEMessage.MP_SIGNED, "Pay 10\n", "alice", "bob"),
            "ISO-8859-1");

        // Changing the signed body from 10 to 99 must break verification and record at least one
        // error.
        SMIMEMessage r = read(context("bob", null), msg.replace("Pay 10", "Pay 99").getBytes("ISO-8859-1"));
        assertFalse(r.signaturesVerified());
        assertTrue(r.getErrors().length > 0);

        r = read(context("bob", null), msg.replace("From: alice@", "From: mallory@").getBytes("ISO-8859-1"));
        assertFalse(r.signaturesVerified());
        // With a forged From address, the first error names that address.
        assertTrue(r.getErrors()[0].contains("mallory@example.com"), r.getErrors()[0]);

        // a signed part read outside an SMIMEMessage fails plainly
        for (int mode : new int[]{SMIMEMessage.MP_SIGNED, SMIMEMessage.SIGNED}) {
            // A plain MimeMessage has no security context. Getting the content of either signed
            // form throws IOException instead of returning unverified data.
            MimeMessage plain = new MimeMessage(SESSION,
                new ByteArrayInputStream(write(context("alice", "bob"), mode, "Hi\n", "alice", "bob")));
            assertThrows(IOException.class, plain::getContent);
        }
    }

    @Test
    void writingErrors() throws Exception {
        SMIMEMessage m = new SMIMEMessage(SESSION, context("alice", "bob"));
        m.setContent("Hi", "text/plain");
        m.addRecipient(RecipientType.TO, new InternetAddress("bob@example.com"));
        m.setMode(SMIMEMessage.SIGNED);
        // Signing without a From address fails at writeTo.
        assertThrows(MessagingException.class, () -> m.writeTo(new java.io.ByteArrayOutputStream())); // no From

        m.setFrom(new InternetAddress("alice@example.com"));
        m.addRecipient(RecipientType.BCC, new InternetAddress("bob@example.com"));
        m.setMode(SMIMEMessage.ENCRYPTED);
        // With bob added a second time as BCC, encrypting fails.
        assertThrows(MessagingException.class, () -> m.writeTo(new java.io.ByteArrayOutputStream()));

        m.setRecipients(RecipientType.BCC, (String) null);
        m.addRecipient(RecipientType.TO, new InternetAddress("carol@example.com"));
        MessagingException e = assertThrows(MessagingException.class,
            () -> m.writeTo(new java.io.ByteArrayOutputStream()));
        // Carol's certificate is in no context, so encryption fails and the error names her
        // address.
        assertTrue(e.getMessage().contains("carol@example.com"), e.getMessage());

        m.setMode(99);
        // An unknown mode is accepted by setMode and only rejected when writing.
        assertThrows(MessagingException.class, () -> m.writeTo(new java.io.ByteArrayOutputStream()));
    }

    @Test
    void receiptModeIsPerContext() throws Exception {
        SMIMESecurityContext bob = context("bob", "alice");
        bob.setReceiptContent(new Receipt("Data", new byte[]{1}, new byte[]{2}));
        SMIMEMessage m = new SMIMEMessage(SESSION, bob);
        // A context holding receipt content rejects MP_SIGNED at setMode.
        assertThrows(MessagingException.class, () -> m.setMode(SMIMEMessage.MP_SIGNED));

        SMIMEMessage r = read(context("bob", null), write(context("alice", "bob"), SMIMEMessage.CMS_SIGNED, "Hi\n",
            "alice", "bob"));
        // A fresh context is unaffected by bob's receipt setting and writes ordinary signed
        // content.
        assertEquals("Hi\n", r.getContent());
    }

    /** PLAIN mode writes a Multipart body (a text part and an attachment) that parses back with both parts */
    @Test
    void plainMultipart() throws Exception {
        javax.mail.internet.MimeMultipart mp = new javax.mail.internet.MimeMultipart();
        javax.mail.internet.MimeBodyPart text = new javax.mail.internet.MimeBodyPart(), file = new javax.mail.internet.MimeBodyPart();
        text.setText("See the attachment\n");
        file.setText("a,b\n");
        file.setFileName("data.csv");
        mp.addBodyPart(text);
        mp.addBodyPart(file);
        SMIMEMessage m = new SMIMEMessage(SESSION, context("alice", "bob"));
        m.setContent(mp);
        m.setMode(SMIMEMessage.PLAIN);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        m.writeTo(out);
        // The output is parsed by a plain MimeMessage, so PLAIN mode must produce standard MIME
        // with both parts and the attachment's file name.
        javax.mail.Multipart back = (javax.mail.Multipart) new MimeMessage(SESSION, new ByteArrayInputStream(out.toByteArray())).getContent();
        assertEquals(2, back.getCount());
        assertEquals("See the attachment\n", back.getBodyPart(0).getContent());
        assertEquals("data.csv", back.getBodyPart(1).getFileName());
    }
}
