/*
 * Builds certificate request messages, encodes each to bytes and decodes the bytes into a fresh
 * object, then checks what the decoded copy reports. The first test fills in a full template
 * (subject, key, validity, one extension, one control) and signs the proof of possession with the
 * private key. The second uses the password-based MAC form. It checks that the right password
 * verifies and a wrong one does not, then walks the decoded ASN.1 tree to read the MAC iteration
 * count.
 */
package com.pribenix.pkix;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.pkix.crmf.CertReqMsg;
import com.pribenix.pkix.crmf.PKMACValue;
import com.pribenix.pkix.crmf.ProtectionAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;
import com.pribenix.security.PBMParameterSpec;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** A CRMF request with template, controls and proof of possession, encoded and read back. */
class CRMFRequestTest {

    /**
     * Round trip through the wire form: the message is encoded with argument 2 and decoded with
     * the same argument into a new CertReqMsg. Every assertion therefore sees only what the bytes
     * carried, not the fields set on the original object.
     */
    private static CertificateRequestMessage decode(CertificateRequestMessage r) throws Exception {
        CertReqMsg m = new CertReqMsg();
        m.decode(r.getRequestMessage().encode(2), 2);
        return new CertificateRequestMessage(m);
    }

    @Test
    void requestWithSignaturePopRoundTrips() throws Exception {
        CertificateRequestMessage r = new CertificateRequestMessage(7);
        r.setSubjectName(CmpFixture.name("CN=Alice,O=Pribenix"));
        r.setPublicKey(CmpFixture.KEYS.getPublic());
        Calendar start = Calendar.getInstance();
        // A clone is needed because Calendar.add changes the object it is called on; adding 30
        // days to start itself would make both times equal.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_YEAR, 30);
        r.setCertificateStartTime(start);
        r.setCertificateEndTime(end);
        r.addCertificateExtension(new Extension("Basic Constraint", false, new BasicConstraints(false)));
        r.addRequestControl(new AttributeTypeAndValue("regToken", new AsnUTF8String("token-42")));
        // Called after the template and control are filled in, and the decoded copy must then pass
        // verifySigningProofOfPossession, so the signature has to hold for the request as it was
        // encoded.
        r.signingProofOfPossession("SHA1withRSA", null, CmpFixture.KEYS.getPrivate());

        CertificateRequestMessage d = decode(r);
        assertEquals(7, d.getRequestId());
        assertEquals(CmpFixture.name("CN=Alice,O=Pribenix"), d.getSubjectName());
        assertEquals(CmpFixture.KEYS.getPublic(), d.getPublicKey());
        // Compared after integer division by 1000, so a millisecond part lost in encoding does not
        // fail the check: 1000123 ms and 1000000 ms both give 1000 seconds.
        assertEquals(end.getTimeInMillis() / 1000, d.getCertificateEndTime().getTimeInMillis() / 1000);
        assertEquals(1, d.getNumberCertificateExtensions());
        assertEquals("token-42", ((AsnUTF8String) d.findRequestControl("regToken")).getValue());
        assertEquals(CertificateRequestMessage.POP_SIGNING, d.getProofOfPossessionType());
        assertTrue(d.verifySigningProofOfPossession());
    }

    @Test
    void passwordMacPopChecksThePassword() throws Exception {
        CertificateRequestMessage r = new CertificateRequestMessage(1);
        r.setPublicKey(CmpFixture.KEYS.getPublic());
        // This overload takes the key pair, password bytes, a digest name and an HMAC name, and
        // produces the password form read back below as POP_SIGNING_PASSWORD.
        r.signingProofOfPossession("SHA1withRSA", null, CmpFixture.KEYS, "secret".getBytes(), "SHA1", "HmacSHA1");
        CertificateRequestMessage d = decode(r);
        assertEquals(CertificateRequestMessage.POP_SIGNING_PASSWORD, d.getProofOfPossessionType());
        assertTrue(d.verifySigningProofOfPossession("secret".getBytes()));
        assertFalse(d.verifySigningProofOfPossession("wrong".getBytes()));
        // RFC 4211 4.4: the iteration count is at least 100
        AsnSequence input = (AsnSequence) ((AsnSequence) ((AsnChoice) d.getRequestMessage().getValue(1)).getChoice()).getValue(0);
        PKMACValue mac = (PKMACValue) ((AsnChoice) input.getValue(0)).getChoice();
        assertTrue(((ProtectionAlgorithmIdentifier) mac.getValue(0)).getParameters()
                .getParameterSpec(PBMParameterSpec.class).getIterationCount() >= 100);
    }
}
