/*
 * Round-trips CMS SignedData. The tests sign with RSA and DSA keys, re-encode to identical DER and
 * verify against the signer certificates. They also check detached content with and without signed
 * attributes, and wrapping in a cms ContentInfo. The RSA and DSA key pairs are made once per class
 * and shared, and each test issues its own certificate from CmsTestSupport.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkix.pkix1explicit.Certificate;
import org.junit.jupiter.api.Test;

import java.security.KeyPair;

import static org.junit.jupiter.api.Assertions.*;

class SignedDataTest {

    static final KeyPair RSA = CmsTestSupport.keys("RSA", 2048);
    static final KeyPair DSA = CmsTestSupport.keys("DSA", 1024);

    @Test
    void signEncodeDecodeVerifyRsaAndDsa() throws Exception {
        Certificate rsaCert = CmsTestSupport.cert(RSA, "RSA signer", 1);
        Certificate dsaCert = CmsTestSupport.cert(DSA, "DSA signer", 2);
        byte[] data = "hello CMS".getBytes();
        // Encapsulated content with an empty certificate set; the signer certificates are passed
        // to verifySignatures instead.
        SignedData sd = new SignedData(data, new Certificate[0]);
        // The long form is given an empty signed-attributes object, while the DSA signature uses
        // the short form with only algorithm, key and certificate.
        sd.addSignature("SHA1withRSA", RSA.getPrivate(), rsaCert, null, new com.pribenix.pkcs.pkcs6.Attributes(), null);
        sd.addSignature("SHA1withDSA", DSA.getPrivate(), dsaCert);
        byte[] der = sd.encode(2);

        SignedData back = new SignedData();
        back.decode(der, 1);
        // Decoding and re-encoding must give the same bytes, so no field of either signer info is
        // lost or reordered.
        assertArrayEquals(der, back.encode(2));
        assertEquals("Data", back.getContentType());
        assertArrayEquals(data, back.getData());
        assertTrue(back.verifySignatures(new Certificate[] {rsaCert, dsaCert}));
    }

    /** Detached content: the signature covers the bytes handed in; a changed byte, with or without signed attributes, fails. */
    @Test
    void detachedContentAndChangedByte() throws Exception {
        Certificate cert = CmsTestSupport.cert(RSA, "RSA signer", 3);
        byte[] data = "detached content".getBytes();
        for (com.pribenix.pkcs.pkcs6.Attributes signed : new com.pribenix.pkcs.pkcs6.Attributes[] {null, new com.pribenix.pkcs.pkcs6.Attributes()}) {
            // Built from a content type name instead of bytes, so no content is encapsulated and
            // getData reads back null.
            SignedData sd = new SignedData("Data", new Certificate[] {cert});
            sd.addSignature("SHA1withRSA", RSA.getPrivate(), cert, data, signed, null);
            SignedData back = new SignedData();
            back.decode(sd.encode(2), 1);
            assertNull(back.getData());
            assertTrue(back.verifySignatures(new Certificate[] {cert}, data));
            byte[] changed = data.clone();
            // Flipping one bit of byte 3 must break the signature in both passes: without signed
            // attributes the signature covers the content directly, and with them it covers
            // attributes holding the content's digest.
            changed[3] ^= 1;
            assertFalse(back.verifySignatures(new Certificate[] {cert}, changed));
        }
    }

    /** cms.ContentInfo finds the content type of its content in CMSContentInfos and decodes it back to the cms class. */
    @Test
    void contentInfoWrapsSignedData() throws Exception {
        SignedData sd = new SignedData("signed".getBytes(), new Certificate[0]);
        sd.addSignature("SHA1withRSA", RSA.getPrivate(), CmsTestSupport.cert(RSA, "RSA signer", 4));
        ContentInfo ci = new ContentInfo(sd);
        // The content type name is worked out from the SignedData class.
        assertEquals("SignedData", ci.getContentType());
        ContentInfo back = new ContentInfo();
        back.decode(ci.encode(2), 1);
        assertTrue(back.getContent() instanceof SignedData);
        assertArrayEquals("signed".getBytes(), ((SignedData) back.getContent()).getData());
        assertThrows(IllegalArgumentException.class, () -> new ContentInfo((com.pribenix.asn.AsnObjectId) null, sd));
    }
}
