/*
 * Exercises four writing modes: clear-signed multipart, opaque signed, encrypted to two
 * recipients, and signed then encrypted. Each message is written with alice's context and read
 * with a recipient's context. Each test then passes the message to openssl. When openssl is absent
 * it returns null, and assumeTrue skips the rest instead of failing. The last test also reads a
 * signed and encrypted message that openssl produced.
 */
package com.pribenix.smime;

import static com.pribenix.smime.SmimeTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.junit.jupiter.api.Test;

/** The jobs of the sending and the receiving side, each checked against openssl where it is installed. */
public class SMIMEMessageTest {

    private static final String TEXT = "Hello Bob\nsecond line\n";

    private static void assertSignedByAlice(SMIMEMessage r) throws Exception {
        // The joined error list becomes the failure message, so a failed verification shows why it
        // failed.
        assertTrue(r.signaturesVerified(), String.join("; ", r.getErrors()));
        assertEquals(0, r.getErrors().length);
        assertEquals(cert("alice"), r.getSigners()[0]);
    }

    @Test
    void clearSigned() throws Exception {
        byte[] msg = write(context("alice", "bob"), SMIMEMessage.CMS_MP_SIGNED, TEXT, "alice", "bob");
        assertTrue(new String(msg).contains("multipart/signed"));
        SMIMEMessage r = read(context("bob", null), msg);
        assertSignedByAlice(r);
        // Clear signing signs the canonical form, so the text comes back with CRLF line ends. The
        // opaque form below returns the text unchanged.
        assertEquals(TEXT.replace("\n", "\r\n"), r.getContent()); // signed in canonical form

        String out = openssl(msg, "smime", "-verify", "-CAfile", path("ca.pem"));
        assumeTrue(out != null);
        assertTrue(out.contains("second line"), out);
    }

    @Test
    void opaqueSigned() throws Exception {
        byte[] msg = write(context("alice", "bob"), SMIMEMessage.CMS_SIGNED, TEXT, "alice", "bob");
        assertTrue(new String(msg).contains("smime-type=signed-data"));
        SMIMEMessage r = read(context("bob", null), msg);
        assertSignedByAlice(r);
        assertEquals(TEXT, r.getContent());

        String out = openssl(msg, "smime", "-verify", "-CAfile", path("ca.pem"));
        assumeTrue(out != null);
        assertTrue(out.contains("second line"), out);
    }

    @Test
    void encryptedToTwoRecipients() throws Exception {
        // Both bob and alice are recipients, so the envelope must open with either key.
        byte[] msg = write(context("alice", "bob"), SMIMEMessage.ENCRYPTED, TEXT, "alice", "bob", "alice");
        for (String user : new String[]{"bob", "alice"}) {
            SMIMEMessage r = read(context(user, null), msg);
            // Reading an enveloped message does not decrypt it. The decrypt helper opens it with
            // the user's key.
            assertFalse(r.contentDecrypted());
            assertEquals(TEXT, decrypt(r, user));
        }

        String out = openssl(msg, "smime", "-decrypt", "-recip", path("bob.pem"), "-inkey", path("bob.key"));
        assumeTrue(out != null);
        assertTrue(out.contains("second line"), out);
    }

    @Test
    void signedThenEncrypted() throws Exception {
        byte[] msg = write(context("alice", "bob"), SMIMEMessage.CMS_SIGN_THEN_ENCRYPT, TEXT, "alice", "bob");
        SMIMEMessage r = read(context("bob", null), msg);
        // The signed layer sits inside the envelope, so the signature assertions follow
        // decryption.
        assertEquals(TEXT, decrypt(r, "bob"));
        assertSignedByAlice(r);

        // made by: openssl smime -sign -nocerts ... | openssl smime -encrypt -des3 ... bob.pem
        r = read(context("bob", "alice"), SmimeTestSupport.class.getResourceAsStream("openssl-signed-encrypted.eml")
            .readAllBytes());
        // openssl's decrypted payload is a MIME part, so its text is read through Part.getContent.
        // Bob's context holds alice's certificate because openssl signed with -nocerts.
        assertEquals("Hello from openssl\r\n", ((javax.mail.Part) decrypt(r, "bob")).getContent());
        assertSignedByAlice(r);
    }
}
