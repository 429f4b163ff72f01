/*
 * Tests the text and bit helpers with worked inputs whose expected outputs fix the exact formats:
 * word splitting and substitution, UTF-8 and UCS-2 coding checked against the JDK encoder,
 * character-set MIB numbers, IPv4 and IPv6 address parsing and printing, bit strings in ASN.1
 * order, time-interval parsing and printing, hex conversion and byte-array ordering. Each group
 * also checks what the helper throws on bad input.
 */
package com.pribenix.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Text and bit utilities: StringUtils, CharUtils, CharacterSets, IPAddress, Bits, TimeUtils, ArrayUtils. */
class TextUtilsTest {

    @Test
    void stringUtils() {
        // Words are split at each change to upper case, while a run of capitals such as "PKI"
        // stays one word.
        assertEquals("get PKI Status Info", StringUtils.splitWords("getPKIStatusInfo"));
        assertEquals("aXbX", StringUtils.substitute("a..b..", "..", "X"));
        // Only matches inside the range 3 to 6 are replaced. In "a..b.." that range covers "b..",
        // so the first ".." is kept.
        assertEquals("a..bX", StringUtils.substitute("a..b..", "..", "X", 3, 6));
        // A null separator splits on whitespace, so the space and the tab give {a, b, c}. The join
        // takes elements 0 and 1.
        assertEquals("a;b", StringUtils.join(StringUtils.split("a b\tc", null), 0, 2, ";"));
        // true pads on the left, up to a width of 4.
        assertEquals("  ab", StringUtils.padSpaces("ab", 4, true));
        assertEquals(1, StringUtils.findAnyChar("x?y", new char[] { '*', '?' }));
        assertEquals(-1, StringUtils.findAnyChar("xy", new char[] { '*', '?' }));
    }

    @Test
    void charUtilsAndCharacterSets() throws Exception {
        // The characters need one, two, three and four UTF-8 bytes; the last is a surrogate pair,
        // which must encode as one 4-byte sequence to equal the JDK's bytes.
        String s = "A\u00e9\u20ac\ud83d\ude00";
        byte[] utf8 = CharUtils.utf8Encode(s.toCharArray());
        assertArrayEquals(s.getBytes(StandardCharsets.UTF_8), utf8);
        assertEquals(s, new String(CharUtils.utf8Decode(utf8)));
        assertEquals(s, new String(CharUtils.ucs2Decode(CharUtils.ucs2Encode(s.toCharArray()))));
        // A lead byte 0xC3 followed by a byte that is not a continuation, and a lone continuation
        // byte 0x80, are both rejected.
        assertThrows(UTFDataFormatException.class, () -> CharUtils.utf8Decode(new byte[] { (byte) 0xC3, 0x41 }));
        assertThrows(UTFDataFormatException.class, () -> CharUtils.utf8Decode(new byte[] { (byte) 0x80 }));
        // 106 is the IANA MIBenum for UTF-8. The alias "8859_1" maps back to the canonical
        // ISO_8859_1 name.
        assertEquals(106, CharacterSets.getMIBValue(CharacterSets.UTF_8));
        assertEquals(CharacterSets.ISO_8859_1, CharacterSets.getJavaConverterName(CharacterSets.getMIBValue("8859_1")));
        assertThrows(UnsupportedEncodingException.class, () -> CharacterSets.getMIBValue("EBCDIC"));
        assertThrows(UnsupportedEncodingException.class, () -> CharacterSets.getJavaConverterName(1));
    }

    @Test
    void ipAddress() {
        byte[] v4 = IPAddress.parseIpAddr("192.168.1.10");
        assertArrayEquals(new byte[] { (byte) 192, (byte) 168, 1, 10 }, v4);
        assertEquals("192.168.1.10", IPAddress.ipAddrToString(v4));
        // "::" is filled with zeros to give 16 bytes. The text form lists all 16 byte values in
        // decimal, separated by colons: 32, 1, twelve zeros, 255, 1. That text parses back to the
        // same bytes.
        byte[] v6 = IPAddress.parseIpAddr("32:1::255:1");
        assertEquals(16, v6.length);
        assertEquals("32:1:0:0:0:0:0:0:0:0:0:0:0:0:255:1", IPAddress.ipAddrToString(v6));
        assertArrayEquals(v6, IPAddress.parseIpAddr(IPAddress.ipAddrToString(v6)));
        // A non-numeric part, too few IPv4 parts and too few IPv6 parts without "::" are each
        // rejected.
        assertThrows(IllegalArgumentException.class, () -> IPAddress.parseIpAddr("1.2.x.4"));
        assertThrows(IllegalArgumentException.class, () -> IPAddress.parseIpAddr("1.2.3"));
        assertThrows(IllegalArgumentException.class, () -> IPAddress.parseIpAddr("1:2:3"));
    }

    @Test
    void bitsInAsn1Order() {
        // Bit 0 is the most significant bit of the first byte. 0x84 is 10000100, giving bits 0 and
        // 5, and of 0xFF only bit 8 lies within the length of 9. toArray clears the unused
        // trailing bits, so the second byte becomes 0x80.
        Bits b = new Bits(new byte[] { (byte) 0x84, (byte) 0xFF }, 9);
        assertEquals("{0, 5, 8}", b.toString());
        assertEquals(9, b.length());
        assertArrayEquals(new byte[] { (byte) 0x84, (byte) 0x80 }, b.toArray());
        Bits c = new Bits(new int[] { 1, 40 });
        // or() extends c to cover b's bits as well as its own.
        c.or(b);
        assertArrayEquals(new int[] { 0, 1, 5, 8, 40 }, c.getSetBits());
        c.and(new Bits(new int[] { 5, 40 }));
        assertArrayEquals(new int[] { 5, 40 }, c.getSetBits());
        c.set(40, false);
        // Once bit 40 is cleared, c equals a Bits holding only bit 5, so trailing zero bits do not
        // count in equality. toArray still returns 6 bytes for the 41-bit length, and 0x04 is bit
        // 5.
        assertEquals(new Bits(new int[] { 5 }), c);
        assertArrayEquals(new byte[] { 0x04, 0, 0, 0, 0, 0 }, c.toArray());
    }

    @Test
    void timeUtils() {
        // A bare number is seconds, and surrounding spaces are ignored: 90 gives 90000 ms.
        assertEquals(90000, TimeUtils.parseInterval(" 90 "));
        // Units are not case sensitive and may be fractional: 86400000 + 2 × 3600000 + 1500 gives
        // 93601500 ms.
        assertEquals(93600000L + 1500, TimeUtils.parseInterval("1 day 2 Hours 1.5 sec"));
        // 90062000 ms is 86400000 + 3600000 + 60000 + 2000, so each unit is printed once. One unit
        // is singular and more than one is plural, and zero prints as "0".
        assertEquals("1 day 1 hour 1 minute 2 seconds", TimeUtils.toIntervalString(90062000L));
        assertEquals("0", TimeUtils.toIntervalString(0));
        // An unknown unit is rejected, and so is a number with no unit after one that has a unit.
        assertThrows(IllegalArgumentException.class, () -> TimeUtils.parseInterval("3 parsecs"));
        assertThrows(IllegalArgumentException.class, () -> TimeUtils.parseInterval("3 days 4"));
    }

    @Test
    void arrayUtils() {
        byte[] b = { 0x0A, (byte) 0xBC, 0x01 };
        assertEquals("0ABC01", ArrayUtils.toHex(b));
        assertEquals("0A:BC:01", ArrayUtils.toHex(b, ':'));
        // With an indent of 2, the bytes start on a new line after two spaces and are separated by
        // single spaces.
        assertEquals(StringUtils.NL + "  0A BC 01", ArrayUtils.toHex(2, b));
        // fromHex accepts lower case, while toHex prints upper case.
        assertArrayEquals(b, ArrayUtils.fromHex("0abc01"));
        assertThrows(IllegalArgumentException.class, () -> ArrayUtils.fromHex("0g"));
        // order compares bytes as unsigned, so 0x80 sorts after 1. A prefix sorts before a longer
        // array.
        assertTrue(ArrayUtils.order(new byte[] { 1 }, new byte[] { (byte) 0x80 }) < 0);
        assertTrue(ArrayUtils.order(new byte[] { 1 }, new byte[] { 1, 0 }) < 0);
        // The array returned by increment keeps the component type of the input, so the cast to
        // String[] succeeds.
        String[] grown = (String[]) ArrayUtils.increment(new String[] { "a" }, "b");
        assertArrayEquals(new String[] { "a", "b" }, grown);
        // 258 is 0x0102, padded on the left to 4 bytes. With no length, 128 gives the single byte
        // 0x80, without the sign byte that BigInteger.toByteArray adds.
        assertArrayEquals(new byte[] { 0, 0, 1, 2 }, BigIntegerUtils.byteArray(java.math.BigInteger.valueOf(258), 4));
        assertArrayEquals(new byte[] { (byte) 0x80 }, BigIntegerUtils.byteArray(java.math.BigInteger.valueOf(128)));
    }
}
