/*
 * Checks the ESS signed attributes end to end. The first test builds a security label, content
 * hints, a signing certificate and a content identifier, signs a message carrying them, and
 * compares each value the reader decodes with the one written. The second test reads a receipt
 * request that openssl made and answers it with a signed receipt built from the request's
 * identifier and signature. It reads that receipt back and, where openssl is installed, has
 * openssl verify it against the request. The attr helper wraps one value into an Attribute, and
 * the signer helper pulls the first SignerInfo out of an opaque signed message.
 */
package com.pribenix.smime;

import static com.pribenix.smime.SmimeTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.cms.ContentInfo;
import com.pribenix.cms.SignedData;
import com.pribenix.cms.SignerInfo;
import com.pribenix.cms.SignerInfos;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Attribute;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ESS (RFC 2634): attributes carried by a signed message, a receipt request and the signed receipt answering it. */
public class ESSTest {

    /**
     * Each ESS attribute here carries exactly one value, so the assertions read it back with
     * getValue(0).
     */
    private static Attribute attr(String name, AsnObject value) {
        AsnSetOf values = new AsnSetOfAny();
        values.addValue(value);
        return new Attribute(name, values);
    }

    /** The signed attributes of the (only) signer of an opaque signed message. */
    private static SignerInfo signer(SMIMEMessage msg) throws Exception {
        // Only an opaque (CMS_SIGNED) message decodes to a ContentInfo whose content is
        // SignedData. The cast chain fails for a multipart/signed message.
        ContentInfo ci = new ContentInfo();
        ci.decode(msg.getInputStream(), 1);
        // Element 5 of SignedData is its SignerInfos. If a message held several signers, only the
        // first would be returned.
        return (SignerInfo) ((SignerInfos) ((SignedData) ci.getContent()).getValue(5)).getValue(0);
    }

    @Test
    void attributesOfASignedMessage() throws Exception {
        ESSSecurityLabel label = new ESSSecurityLabel(new AsnObjectId("1.2.3.4"), ESSSecurityLabel.CONFIDENTIAL,
            new ESSPrivacyMark(new AsnUTF8String("for Bob only")), null);
        ContentHints hints = new ContentHints("greeting", "Data");
        SigningCerts certs = new SigningCerts();
        // The ESSCertID pairs a SHA-1 hash of alice's encoded certificate with that certificate's
        // issuer and serial, so the attribute names the very certificate she signs with.
        certs.addValue(new ESSCertID(new AsnOctetString(MessageDigest.getInstance("SHA-1").digest(cert("alice").encode(2))),
            new SigningIssuerSerial(cert("alice"))));
        SigningCertificate signingCert = new SigningCertificate(certs, null);
        ContentIdentifier id = new ContentIdentifier("alice".getBytes(), null);

        SMIMESecurityContext alice = context("alice", "bob");
        // The four attributes are attached to the signature made with alice's certificate.
        alice.addAttributes(new Attribute[]{attr("SecurityLabel", label), attr("ContentHints", hints),
            attr("SigningCertificate", signingCert), attr("ContentIdentifier", id)}, cert("alice"), true);
        SMIMEMessage r = read(context("bob", null), write(alice, SMIMEMessage.CMS_SIGNED, "Hi\n", "alice", "bob"));
        assertTrue(r.signaturesVerified());

        Attributes at = signer(r).getSignedAttributes();
        // equals compares the decoded ASN value with the one built above, so any field lost in
        // encoding or decoding fails here.
        assertEquals(label, at.findFirst("SecurityLabel").getValue(0));
        assertEquals("for Bob only", ((ESSSecurityLabel) at.findFirst("SecurityLabel").getValue(0)).getPrivacyMark());
        assertEquals(hints, at.findFirst("ContentHints").getValue(0));
        assertEquals(signingCert, at.findFirst("SigningCertificate").getValue(0));
        assertEquals(id, at.findFirst("ContentIdentifier").getValue(0));
        // The test never added SigningTime or SmimeCapabilities, so their presence shows the
        // writing side adds them on its own.
        assertNotNull(at.findFirst("SigningTime"));
        assertInstanceOf(SMIMECapabilities.class, at.findFirst("SmimeCapabilities").getValue(0));
    }

    @Test
    void receiptAnswersARequest(@TempDir Path dir) throws Exception {
        // made by: openssl cms -sign -nodetach -nocerts ... -receipt_request_all -receipt_request_to alice@example.com
        byte[] request = SmimeTestSupport.class.getResourceAsStream("openssl-receipt-request.eml").readAllBytes();
        // The request was signed with -nocerts, so the message carries no signer certificate, and
        // bob's context must already hold alice's.
        SMIMEMessage r = read(context("bob", "alice"), request);
        assertTrue(r.signaturesVerified());
        SignerInfo si = signer(r);
        Attributes at = si.getSignedAttributes();
        AsnOctetString id = new AsnOctetString();
        // The ReceiptRequest's first element is the content identifier. It is re-encoded and
        // decoded into an AsnOctetString to get its bytes as a typed value.
        id.decode(((AsnSequenceOf) at.findFirst("ReceiptRequest").getValue(0)).getValue(0).encode(2), 2);

        SMIMESecurityContext bob = context("bob", "alice");
        // A Receipt names the content type, the request's identifier and the request's signature
        // value. These three let the requester match the receipt to its message.
        bob.setReceiptContent(new Receipt("Data", id.getValue(), si.getSignature()));
        AsnSetOf digest = new AsnSetOfAny();
        // The msgSigDigest covers the encoded signed attributes of the request, as ESS defines it.
        digest.addValue(new AsnOctetString(MessageDigest.getInstance("SHA-256").digest(at.encode(2))));
        bob.addAttributes(new Attribute[]{new Attribute("MsgSigDigest", digest)}, cert("bob"), true);
        // The body text is empty because the signed content comes from the receipt set on bob's
        // context. The header check below confirms it was written as a signed receipt.
        byte[] receipt = write(bob, SMIMEMessage.CMS_SIGNED, "", "bob", "alice");
        assertTrue(new String(receipt).contains("smime-type=signed-receipt"));

        SMIMEMessage rr = read(context("alice", null), receipt);
        assertTrue(rr.signaturesVerified(), String.join("; ", rr.getErrors()));
        Receipt got = (Receipt) rr.getContent();
        // Fields 2 and 3 of the decoded Receipt must echo the identifier and signature the request
        // carried.
        assertArrayEquals(id.getValue(), ((AsnOctetString) got.getValue(2)).getValue());
        assertArrayEquals(si.getSignature(), ((AsnOctetString) got.getValue(3)).getValue());

        Files.write(dir.resolve("request.eml"), request);
        Files.write(dir.resolve("receipt.eml"), receipt);
        String out = openssl(new byte[0], "cms", "-verify_receipt", dir.resolve("receipt.eml").toString(),
            "-in", dir.resolve("request.eml").toString(), "-CAfile", path("ca.pem"));
        // openssl returns null when it is not installed, which skips the test instead of failing
        // it. A nonzero exit shows up as output starting with "FAILED".
        assumeTrue(out != null);
        assertFalse(out.startsWith("FAILED"), out);
    }
}
