/*
 * Tests that each kind of CertResponse (a certificate, a certificate-info URL and a referral)
 * survives encoding and decoding. roundTrip encodes the response, decodes it and requires that
 * re-encoding gives the same bytes, then the test checks the decoded fields. It also covers a hash
 * of the wrong length and a damaged encoding. The certificate comes from SignedContentTest, so
 * that class's key and certificate helpers are used here as well.
 */
package com.pribenix.wml;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.utils.ArrayUtils;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CertResponseTest {

    /**
     * Requires byte-for-byte equality after a decode, which fails if any field is lost or written
     * in a different form.
     */
    static CertResponse roundTrip(CertResponse r) throws Exception {
        byte[] enc = ArrayUtils.encode(r);
        CertResponse back = new CertResponse(new ByteArrayInputStream(enc));
        assertArrayEquals(enc, ArrayUtils.encode(back));
        return back;
    }

    @Test
    void certificateResponseWithDisplayName() throws Exception {
        Certificate cert = SignedContentTest.x509(SignedContentTest.keys("RSA"), "SHA1withRSA");
        byte[] caHash = new byte[20];
        Arrays.fill(caHash, (byte) 0x5A);
        // A 20-byte CA hash in the second argument ends up as the CA domain's identifier value.
        CertResponse back = roundTrip(new CertResponse("My phone", caHash, null, cert));
        assertEquals(CertResponse.CERT, back.getType());
        assertEquals("My phone", back.getDisplayName());
        assertArrayEquals(caHash, (byte[]) back.getCaDomain().getIdentifierValue());
        assertArrayEquals(cert.encode(2), back.getCertificate().encode(2));
    }

    @Test
    void certInfoReferralAndRefusals() throws Exception {
        // A 20-byte value in the third argument with a URL gives a CERT_INFO response.
        CertResponse info = roundTrip(new CertResponse("My phone", null, new byte[20], "http://localhost/certinfo"));
        assertEquals(CertResponse.CERT_INFO, info.getType());
        assertEquals("http://localhost/certinfo", info.getURL());
        // A URL and a wait time of 300 give a REFERRAL.
        CertResponse referral = roundTrip(new CertResponse("http://localhost/ra", 300));
        assertEquals(CertResponse.REFERRAL, referral.getType());
        assertEquals(300, referral.getWaitTime());
        // A 16-byte hash is refused, while the 20-byte ones above are accepted.
        assertThrows(IllegalArgumentException.class, () -> new CertResponse("x", new byte[16], null, "http://localhost"));
        byte[] enc = ArrayUtils.encode(referral);
        // After the second byte of a valid encoding is set to 7, the decoder throws IOException.
        enc[1] = 7;
        assertThrows(java.io.IOException.class, () -> new CertResponse(new ByteArrayInputStream(enc)));
    }
}
