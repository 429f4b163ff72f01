/*
 * Tests TextConverterUtils, which writes Encodable objects as text blocks between a header line
 * and a footer line and reads them back into objects. A static block registers a header pair for
 * AsnOctetString, and the shipped header map for certificates and CRLs is checked as well.
 */
package com.pribenix.asn.utils;

import com.pribenix.asn.AsnOctetString;
import com.pribenix.utils.Encodable;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

/** Text armour of Encodable objects. */
class TextConverterUtilsTest {

    static {
        // Runs before any test, so decode can map the OCTETS header back to AsnOctetString.
        TextConverter.add("com.pribenix.asn.AsnOctetString", "-----BEGIN OCTETS-----", "-----END OCTETS-----");
    }

    @Test
    void encodesBetweenHeaderAndFooterAndDecodesBack() throws Exception {
        // 100 bytes are enough for the body to wrap, so the first body line is a full 64
        // characters.
        byte[] big = new byte[100];
        big[99] = 9;
        Encodable[] in = {new AsnOctetString(big), new AsnOctetString(new byte[] {1, 2})};
        String text = TextConverterUtils.encode(in);
        String[] lines = text.split("\\R");
        assertEquals("-----BEGIN OCTETS-----", lines[0]);
        assertEquals(64, lines[1].length());
        assertEquals("-----END OCTETS-----", lines[lines.length - 1]);
        // Text before the first header is ignored, and both objects come back in their original
        // order, equal to the input.
        Encodable[] out = TextConverterUtils.decode(new ByteArrayInputStream(("junk before\n" + text).getBytes()));
        assertArrayEquals(in, out);
    }

    @Test
    void unknownHeaderIsRefused() {
        // A header with no registered class makes decode throw IOException rather than skip the
        // block.
        assertThrows(IOException.class, () ->
            TextConverterUtils.decode(new ByteArrayInputStream("-----BEGIN NOTHING-----\nAAAA\n-----END NOTHING-----\n".getBytes())));
    }

    @Test
    void classesOfTheMapAreMatchedWholly() {
        // The whole class name must match, so CertificateList gets the CRL footer and not the
        // Certificate one.
        assertEquals("-----BEGIN CERTIFICATE-----", TextConverter.getHeader("com.pribenix.pkix.pkix1explicit.Certificate"));
        assertEquals("-----END X509 CRL-----", TextConverter.getFooter("com.pribenix.pkix.pkix1explicit.CertificateList"));
        assertEquals("com.pribenix.pkix.pkix1explicit.Certificate", TextConverter.getClass("-----BEGIN CERTIFICATE-----"));
    }
}
