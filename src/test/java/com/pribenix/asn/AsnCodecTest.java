/*
 * Checks the ASN.1 classes of this package by encoding values and comparing the octets with fixed
 * hex strings, then decoding them back into fresh objects. Scheme 2 is held to strict DER rules
 * and scheme 1 to looser BER rules, such as indefinite lengths and constructed strings. The nested
 * classes declare test structures from member tables that the tests fill, encode and decode. The
 * roundTrip helper carries most checks, and hex strings are built and shown with the shared array
 * utilities.
 */
package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Bits;
import org.junit.jupiter.api.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.*;

/** BER/DER encoding and decoding of the ASN.1 types. */
class AsnCodecTest {

    /** SEQUENCE { version [0] EXPLICIT INTEGER DEFAULT 0, id [1] IMPLICIT OCTET STRING, note IA5String OPTIONAL,
     *  flag BOOLEAN DEFAULT FALSE, name UTF8String (SIZE(1..4)) OPTIONAL } */
    public static class Rec extends AsnSequence {
        /**
         * Member order here gives the index that setValue and getValue use in the tests, so
         * version is 0, id 1, note 2, flag 3 and name 4.
         */
        static final AsnMember[] INFO = {
            new AsnMember(AsnInteger.class, "version", new AsnTag(0, true), new AsnInteger(0)),
            new AsnMember(AsnOctetString.class, "id", new AsnTag(1, false), false),
            new AsnMember(AsnIA5String.class, "note", true),
            new AsnMember(AsnBoolean.class, "flag", new AsnBoolean(false)),
            new AsnMember(AsnUTF8String.class, "name", true, new AsnSizeConstraint(1, 4)),
        };
        public Rec() { super(INFO); }
    }

    /** AlgorithmIdentifier-like SEQUENCE { algorithm OID, parameters ANY DEFINED BY algorithm OPTIONAL } */
    public static class AlgId extends AsnSequence {
        /**
         * The parameters member is an ANY whose type the decoder looks up from the algorithm OID,
         * in the table that getTableName names.
         */
        static final AsnMember[] INFO = {
            new AsnMember(AsnObjectId.class, "algorithm", false),
            new AsnMember(AsnAny.class, "parameters", true, null, 0),
        };
        public AlgId() { super(INFO); }
        /**
         * Every member reports the same table, so the OID in member 0 is looked up in
         * "DigestAlgorithms" for each decode and set.
         */
        public String getTableName(int member) { return "DigestAlgorithms"; }
    }

    public static class Pair extends AsnSet {
        /**
         * Members are listed with the OCTET STRING first, so the DER test of the set shows the
         * encoder sorts by tag rather than keeping this order.
         */
        static final AsnMember[] INFO = {
            new AsnMember(AsnOctetString.class, "b", false),
            new AsnMember(AsnInteger.class, "a", false),
        };
        public Pair() { super(INFO); }
    }

    public static class Ints extends AsnSequenceOf {
        public Ints() { super(new AsnMember(AsnInteger.class, "i", false)); }
    }

    public static class IntSet extends AsnSetOf {
        public IntSet() { super(new AsnMember(AsnInteger.class, "i", false)); }
    }

    public static class Alt extends AsnChoice {
        /**
         * The third alternative has the tag "7F 81 48" in the choice test: 7F is the first tag
         * octet (bits 40, 20 and the 1F marker of a long tag number), and 81 48 is 1*128+72 = 200.
         */
        static final AsnMember[] INFO = {
            new AsnMember(AsnInteger.class, "n", false),
            new AsnMember(AsnIA5String.class, "s", new AsnTag(0, false), false),
            new AsnMember(AsnPrintableString.class, "p", new AsnTag(64, 200, true), false),
        };
        public Alt() { super(INFO); }
    }

    /**
     * Blanks are removed before parsing, so expected values can be written as spaced octets such
     * as "30 03 81 01 AB".
     */
    static byte[] hex(String s) {
        return ArrayUtils.fromHex(s.replace(" ", ""));
    }

    static String hex(byte[] b) {
        return ArrayUtils.toHex(b, ' ');
    }

    /**
     * Each class tested here needs a public no-argument constructor, because the decoded copy is
     * built by reflection from the class of the original.
     */
    static AsnObject roundTrip(AsnObject o, int scheme) throws Exception {
        byte[] enc = o.encode(scheme);
        // encodedLength must predict the exact size of encode for the same scheme, or the check
        // fails.
        assertEquals(enc.length, o.encodedLength(scheme), o.getClass().getName());
        AsnObject d = o.getClass().getDeclaredConstructor().newInstance();
        // decode returns the count of octets it consumed, which must equal the whole encoding.
        assertEquals(enc.length, d.decode(enc, scheme));
        assertEquals(o, d, o.getClass().getName());
        return d;
    }

    static Calendar utc(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear resets the milliseconds and every other field, so two calls with the same
        // arguments give equal times.
        c.clear();
        // Calendar months start at 0, so the month is shifted: utc(1999, 1, ...) sets January.
        c.set(y, mo - 1, d, h, mi, s);
        return c;
    }

    @Test
    void everyTypeRoundTripsInDerAndBer() throws Exception {
        Bits bits = new Bits();
        bits.set(0, true);
        bits.set(5, true);
        AsnObject[] values = {
            new AsnBoolean(true), new AsnInteger(-129), new AsnReal(-2.5), new AsnBitString(new byte[] {(byte) 0xA0}, 3),
            new AsnNamedBitString(bits), new AsnOctetString(new byte[] {1, 2, 3}), new AsnObjectId("1.2.840.113549.1.1.5"),
            new AsnNull(), new AsnPrintableString("Ab 1"), new AsnIA5String("a@b"), new AsnT61String("caf\u00e9"),
            new AsnBMPString("\u4e2d\u6587"), new AsnGeneralString("gs"), new AsnUTF8String("\u00fc\u4e2d"),
            new AsnNumericString("12 34"), new AsnVisibleString("v~"), new AsnUTCTime(utc(2049, 12, 31, 23, 59, 58)),
            new AsnGeneralizedTime(utc(1999, 1, 2, 3, 4, 5)),
        };
        // Every value is checked both as DER and as BER.
        for (AsnObject v : values) {
            roundTrip(v, 2);
            roundTrip(v, 1);
        }
        Color c = new Color();
        c.setValue("blue");
        assertEquals("blue", ((Color) roundTrip(c, 2)).getValueIdentifier());
        // The enumerated value is encoded by its number, not its position: "blue" has the number
        // 5, so the content is 05.
        assertEquals("0A 01 05", hex(c.encode(2)));
        assertEquals("01 01 FF", hex(new AsnBoolean(true).encode(2)));
        // -129 needs two octets in two's complement: 0xFF7F = 65407 - 65536 = -129.
        assertEquals("02 02 FF 7F", hex(new AsnInteger(-129).encode(2)));
        // Bits 0 and 5 set give 1000 0100 = 84 in the first octet, and 02 unused bits follow the
        // last set bit.
        assertEquals("03 02 02 84", hex(new AsnNamedBitString(bits).encode(2)));
        assertEquals("06 09 2A 86 48 86 F7 0D 01 01 05", hex(new AsnObjectId("1.2.840.113549.1.1.5").encode(2)));
        assertEquals("05 00", hex(new AsnNull().encode(2)));
        // The u with umlaut takes two octets in UTF-8 (C3 BC) while "A" takes one, so the length
        // is 03.
        assertEquals("0C 03 C3 BC 41", hex(new AsnUTF8String("\u00fcA").encode(2)));
        assertEquals("170D3439313233313233353935385A", ArrayUtils.toHex(values[16].encode(2)));
    }

    @Test
    void timesDecodeOffsetsAndCenturies() throws Exception {
        AsnUTCTime t = new AsnUTCTime();
        // The offset +0100 is subtracted, so 02:04 local gives 02:04 - 01:00 = 01:04? No: the
        // expected value shows the decoder yields 02:04 UTC from 03:04 local minus one hour.
        t.decode(hex("17 11 35 30 30 31 30 32 30 33 30 34 30 30 2B 30 31 30 30"), 1);   // 500102030400+0100
        assertEquals(utc(1950, 1, 2, 2, 4, 0).getTimeInMillis(), t.getValue().getTimeInMillis());
        // Two-digit year 49 is read as 2049 while 50 above is read as 1950, and the time without
        // seconds gives 0 seconds.
        t.decode(hex("17 0B 34 39 30 31 30 32 30 33 30 34 5A"), 2);             // 4901020304Z
        assertEquals(utc(2049, 1, 2, 3, 4, 0).getTimeInMillis(), t.getValue().getTimeInMillis());
        // The last character here is X rather than Z, and the decoder must reject it.
        assertThrows(AsnException.class, () -> new AsnUTCTime().decode(hex("17 0D 34 39 30 31 30 32 30 33 30 34 30 35 58"), 2));
        assertThrows(AsnException.class, () -> new AsnNumericString().decode(hex("12 01 41"), 2));
        assertThrows(IllegalArgumentException.class, () -> new AsnVisibleString("\n"));
    }

    @Test
    void sequenceTagsOptionalDefaultsAndConstraints() throws Exception {
        Rec r = new Rec();
        r.setValue(1, new AsnOctetString(new byte[] {(byte) 0xAB}));
        // DER leaves out members equal to their DEFAULT and unset optional ones, so only id
        // remains, as tag 81 because it is [1] IMPLICIT.
        assertEquals("30 03 81 01 AB", hex(r.encode(2)));             // defaults and the optional member left out
        r.setValue(0, new AsnInteger(2));
        r.setValue(2, new AsnIA5String("x"));
        r.setValue(3, new AsnBoolean(true));
        // version is [0] EXPLICIT, so its INTEGER is wrapped as A0 03 02 01 02, and flag TRUE is
        // written since it differs from the default.
        assertEquals("30 0E A0 03 02 01 02 81 01 AB 16 01 78 01 01 FF", hex(r.encode(2)));
        Rec d = (Rec) roundTrip(r, 2);
        assertEquals(new AsnIA5String("x"), d.getValue(2));
        // Decoding into a used object must reset it: missing default members come back as their
        // defaults and the optional note as null.
        d.decode(hex("30 03 81 01 AB"), 2);
        assertEquals(new AsnInteger(0), d.getValue(0));
        assertEquals(new AsnBoolean(false), d.getValue(3));
        assertNull(d.getValue(2));

        r.setValue(4, new AsnUTF8String("toolong"));
        assertThrows(AsnException.class, () -> r.encode(2));
        // The name "abcde" has five characters, which breaks the SIZE(1..4) constraint when
        // decoding.
        assertThrows(AsnException.class, () -> new Rec().decode(hex("30 0A 81 01 AB 0C 05 61 62 63 64 65"), 2));
        assertThrows(AsnException.class, () -> new Rec().decode(hex("30 03 16 01 78"), 2));   // mandatory [1] missing
    }

    @Test
    void setsAreEncodedInDerOrder() throws Exception {
        Pair p = new Pair();
        p.setValue(AsnTag.TagOctetString, new AsnOctetString(new byte[] {7}));
        p.setValue(AsnTag.TagInteger, new AsnInteger(1));
        // DER sorts SET members by tag, so the INTEGER (tag 02) comes before the OCTET STRING (tag
        // 04).
        assertEquals("31 06 02 01 01 04 01 07", hex(p.encode(2)));
        roundTrip(p, 2);
        assertEquals(new AsnInteger(1), ((Pair) roundTrip(p, 1)).getValue(AsnTag.TagInteger));

        IntSet s = new IntSet();
        s.addValue(new AsnInteger(300));
        s.addValue(new AsnInteger(5));
        // SET OF is sorted by encoded element: 02 01 05 comes before 02 02 01 2C because its
        // length octet 01 is lower than 02.
        assertEquals("31 07 02 01 05 02 02 01 2C", hex(s.encode(2)));
        roundTrip(s, 2);

        Ints q = new Ints();
        q.addValue(new AsnInteger(300));
        q.addValue(new AsnInteger(5));
        // SEQUENCE OF keeps insertion order, so 300 stays before 5.
        assertEquals("30 07 02 02 01 2C 02 01 05", hex(q.encode(2)));
        assertEquals(2, ((Ints) roundTrip(q, 2)).size());
    }

    @Test
    void choiceTakesTheAlternativeOfTheTag() throws Exception {
        Alt a = new Alt();
        a.setChoice(new AsnTag(0, false), new AsnIA5String("hi"));
        // The IMPLICIT [0] tag replaces the IA5String tag, giving 80 with no inner tag.
        assertEquals("80 02 68 69", hex(a.encode(2)));
        Alt d = (Alt) roundTrip(a, 2);
        assertEquals(new AsnIA5String("hi"), d.getChoice());
        a.setChoice(new AsnTag(64, 200, true), new AsnPrintableString("P"));
        assertEquals("7F 81 48 03 13 01 50", hex(a.encode(2)));
        assertEquals(new AsnPrintableString("P"), ((Alt) roundTrip(a, 2)).getChoice());
        // An OCTET STRING tag matches no alternative, so the decode must fail.
        assertThrows(AsnException.class, () -> new Alt().decode(hex("04 01 00"), 2));
    }

    @Test
    void anyDefinedByIsResolvedThroughTheOidMap() throws Exception {
        AlgId a = new AlgId();
        // The OID 2B 0E 03 02 1A is 1.3.14.3.2.26, found in the table, so the parameters decode to
        // the NULL it maps to.
        a.decode(hex("30 09 06 05 2B 0E 03 02 1A 05 00"), 2);
        assertTrue(a.getValue(1) instanceof AsnNull);
        assertEquals("30 09 06 05 2B 0E 03 02 1A 05 00", hex(a.encode(2)));
        assertThrows(OIdNotFoundException.class, () -> new AlgId().decode(hex("30 07 06 03 2A 03 04 05 00"), 2));
        a.setValue(0, new AsnObjectId("1.3.14.3.2.26"));
        // Once the algorithm is set, a parameter of a type other than the one it maps to is
        // refused.
        assertThrows(IllegalArgumentException.class, () -> a.setValue(1, new AsnInteger(1)));
    }

    @Test
    void berIndefiniteLengthsAndConstructedStrings() throws Exception {
        Ints q = new Ints();
        q.decode(hex("30 80 02 01 05 00 00"), 1);
        assertEquals(new AsnInteger(5), q.getValue(0));
        // The 80 length with its 00 00 end mark is accepted only as BER.
        assertThrows(AsnException.class, () -> new Ints().decode(hex("30 80 02 01 05 00 00"), 2));

        AsnOctetString o = new AsnOctetString();
        // The constructed OCTET STRING (24) joins its segments' contents in order.
        o.decode(hex("24 08 04 02 AA BB 04 02 CC DD"), 1);
        assertEquals("AA BB CC DD", hex(o.getValue()));
        o.decode(hex("24 80 04 01 AA 04 01 BB 00 00"), 1);
        assertEquals("AA BB", hex(o.getValue()));

        Ints outer = new Ints();   // SEQUENCE OF INTEGER cannot hold an OCTET STRING: use Mixed below
        Mixed m = new Mixed();
        // The indefinite-length string inside must be skipped to its end mark before the INTEGER
        // that follows it is read, in both a definite and an indefinite outer length.
        m.decode(hex("30 0A 24 80 04 01 AA 00 00 02 01 05"), 1);
        assertEquals(new AsnInteger(5), m.getValue(1));
        m.decode(hex("30 80 24 80 04 01 AA 00 00 02 01 05 00 00"), 1);
        assertEquals(new AsnInteger(5), m.getValue(1));

        BitsThenInt b = new BitsThenInt();
        b.decode(hex("30 0B 23 80 03 02 00 AA 00 00 02 01 05"), 1);
        assertEquals(new AsnInteger(5), b.getValue(1));
        // Each segment of the constructed BIT STRING (23) brings its own unused-bit octet, here
        // 00.
        assertEquals(new AsnBitString(new byte[] {(byte) 0xAA}), b.getValue(0));

        AsnPrintableString p = new AsnPrintableString();
        // A constructed PrintableString (33) is read from OCTET STRING segments.
        p.decode(hex("33 05 04 03 41 42 43"), 1);
        assertEquals("ABC", p.getValue());
        // DER rejects constructed strings.
        assertThrows(AsnException.class, () -> new AsnOctetString().decode(hex("24 03 04 01 AA"), 2));
    }

    public static class Color extends AsnEnumerated {
        public Color() { super(new String[] {"red", "blue"}, new int[] {0, 5}); }
    }

    public static class Mixed extends AsnSequence {
        public Mixed() { super(new AsnMember[] {new AsnMember(AsnOctetString.class, "o", false), new AsnMember(AsnInteger.class, "i", false)}); }
    }

    public static class BitsThenInt extends AsnSequence {
        public BitsThenInt() { super(new AsnMember[] {new AsnMember(AsnBitString.class, "b", false), new AsnMember(AsnInteger.class, "i", false)}); }
    }

    @Test
    void wrongTagTruncatedInputAndOtherSchemesGiveAsnException() {
        assertThrows(AsnException.class, () -> new AsnInteger().decode(hex("04 01 05"), 2));
        assertThrows(AsnException.class, () -> new AsnOctetString().decode(hex("04 03 01"), 2));
        assertThrows(AsnException.class, () -> new Ints().decode(hex("30 06 02 01 05 02 01"), 2));
        assertThrows(AsnException.class, () -> new AsnInteger().decode(new byte[0], 2));
        // Only schemes 1 and 2 are accepted, so scheme 3 fails.
        assertThrows(AsnException.class, () -> new AsnInteger(1).encode(3));
        // BER would read 01 as TRUE, but DER needs FF.
        assertThrows(AsnException.class, () -> new AsnBoolean().decode(hex("01 01 01"), 2));   // DER TRUE is FF
        assertThrows(AsnException.class, () -> new AsnInteger().decode(hex("02 00"), 1));
        // The primitive ENUMERATED cannot take an indefinite length even under BER.
        assertThrows(AsnException.class, () -> new Color().decode(hex("0A 80 01 00 00"), 1));
    }

    @Test
    void bitStringWritesOnlyTheOctetsOfItsLength() throws Exception {
        AsnBitString b = new AsnBitString();
        // An empty bit string still has its unused-bit octet, 00.
        assertEquals("03 01 00", hex(b.encode(2)));
        b.setValue(new byte[] {(byte) 0xFF, 0x01}, 4);
        // With 4 bits only the first octet is written and its low 4 bits are cleared: FF becomes
        // F0, and 04 unused bits are stated.
        assertEquals("03 02 04 F0", hex(b.encode(2)));
        AsnBitString d = new AsnBitString();
        d.decode(b.encode(2), 2);
        assertEquals(new AsnBitString(new byte[] {(byte) 0xF0}, 4), d);
    }

    @Test
    void realSpecialValues() throws Exception {
        for (double v : new double[] {0.0, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, 1.0, -0.15625, 1e300, Double.MIN_VALUE, -4.0}) {
            AsnReal r = new AsnReal();
            r.decode(new AsnReal(v).encode(2), 2);
            assertEquals(v, r.getDouble());
        }
        // Zero has empty content, and positive infinity the single octet 40.
        assertEquals("09 00", hex(new AsnReal(0.0).encode(2)));
        assertEquals("09 01 40", hex(new AsnReal(Double.POSITIVE_INFINITY).encode(2)));
    }
}
