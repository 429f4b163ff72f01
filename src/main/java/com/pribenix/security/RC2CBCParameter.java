/*
 * Models RC2-CBC cipher parameters as an ASN.1 choice between two alternatives: a bare octet
 * string holding only the 8-byte IV, or a Params sequence holding a version integer followed by
 * the IV. The sized constructor picks the bare form when size is 32. For any other size it
 * converts the size to a version through getVersion(int) and stores it in Params, and getSize
 * reverses that with getEffKeyLen. The two 256-entry tables serve values below 256, while larger
 * values pass through unchanged. Member classes are resolved lazily by loadClass and cached in
 * static fields that the nested Params class shares.
 */
package com.pribenix.security;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

import java.io.IOException;

public class RC2CBCParameter extends AsnChoice {
    /**
     * Lookup table that getVersion(int) reads to turn a size below 256 into the stored version
     * number; it is filled in the static initializer.
     */
    private static final int[] EKB2V;
    /**
     * Reverse-direction table read by getEffKeyLen for versions below 256. For size 32, used by
     * the bare form, EKB2V[32] is 65 and V2EKB[65] is 32, so that size survives the round trip.
     */
    private static final int[] V2EKB;
    /**
     * Member names passed to AsnMember: VERSION labels the integer in Params, and IV labels the
     * octet string in both alternatives.
     */
    public static final String VERSION = "RC2 Parameter Version";
    public static final String IV = "Initialization Vector";

    /**
     * Alternatives of the choice in order: the bare IV octet string first, then Params. It is
     * assigned at the end of the static initializer, after both tables are filled.
     */
    private static AsnMember[] info;

    /**
     * Cached Class objects, set on first use by the conditional expressions that call loadClass.
     * Params reads asnIntegerClass and asnOctetStringClass from here as well, so each field is
     * looked up at most once.
     */
    static Class asnOctetStringClass;
    static Class paramsClass;
    static Class asnIntegerClass;

    /**
     * Values 0 to 255 go through V2EKB, and anything 256 or larger is returned as is, e.g. 300
     * gives 300. A negative argument passes the < 256 test and indexes the array out of range,
     * throwing ArrayIndexOutOfBoundsException.
     */
    public static final int getEffKeyLen(int version) {
        return version < 256 ? V2EKB[version] : version;
    }

    /**
     * Mirror of getEffKeyLen using EKB2V: sizes below 256 are mapped through the table, and larger
     * sizes such as 512 become the version directly.
     */
    public static final int getVersion(int ekb) {
        return ekb < 256 ? EKB2V[ekb] : ekb;
    }

    /**
     * Creates the choice from info without selecting an alternative here.
     */
    public RC2CBCParameter() {
        super(info);
    }

    /**
     * Requires size in 1..1024 and an IV of exactly 8 bytes before building anything. Each failure
     * raises IllegalArgumentException with a localized message from SecurityLogFacility, and a
     * null IV is reported separately from a wrong length.
     */
    public RC2CBCParameter(int size, byte[] iv) {
        super(info);

        if (size < 1 || size > 1024) {
            throw new IllegalArgumentException(
                    SecurityLogFacility.getString("RP_IllegalKeySize",
                            new Object[] { new Integer(size) }));
        }

        if (iv == null) {
            throw new IllegalArgumentException(SecurityLogFacility
                    .getString("RP_MissingIV"));
        }

        if (iv.length != 8) {
            throw new IllegalArgumentException(SecurityLogFacility.getString(
                    "RP_IVWrongLength", new Object[] { new Integer(iv.length) }));
        }

        // Size 32 is stored in the shorter bare form with no version written, and getVersion()
        // later supplies EKB2V[32] for it. Any other size, e.g. 128, becomes Params with version
        // EKB2V[128], while sizes from 256 to 1024 are stored as the version unchanged.
        if (size == 32) {
            setChoice(AsnTag.TagOctetString, new AsnOctetString(iv));
        } else {
            Params p = new Params();

            p.setValue(0, new AsnInteger(getVersion(size)));
            p.setValue(1, new AsnOctetString(iv));
            // The choice is set under Params' own tag, so the selected alternative matches the
            // sequence form rather than the octet-string tag.
            setChoice(p.getTag(), p);
        }
    }

    /**
     * Shortcut for size 32, which always yields the bare octet-string form.
     */
    public RC2CBCParameter(byte[] iv) {
        this(32, iv);
    }

    /**
     * Checks the held parameters: the IV, taken from either form, must be 8 bytes, and the version
     * (not the size) must lie in 1..1024. A bad version throws an IOException with no message,
     * while a bad IV length carries a localized one.
     */
    protected void checkContraint() throws IOException {
        if (getIV().length != 8) {
            throw new IOException(SecurityLogFacility.getString(
                    "RP_IVWrongLength", new Object[] { new Integer(getIV().length) }));
        }

        int v = getVersion();

        if (v < 1 || v > 1024) {
            throw new IOException();
        }
    }

    // Loads a class by name, turning a missing class into a linkage error.
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // Rethrowing as an Error lets this be called from static initializers and field
            // expressions, which cannot throw checked exceptions.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Returns a fresh empty member chosen only by class: the AsnOctetString class gives a new
     * AsnOctetString, and every other class gives a new Params. The defaultTag and optional
     * arguments do not affect the result.
     */
    protected AsnObject createMember(Class cl, AsnTag defaultTag, int optional) {
        if (cl == (asnOctetStringClass != null ? asnOctetStringClass
                : (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")))) {
            return new AsnOctetString();
        } else {
            return new Params();
        }
    }

    /**
     * When defaultTag is the octet-string tag, the choice itself is the IV; otherwise the IV is
     * element 1 of the Params sequence. Either cast throws ClassCastException if the choice holds
     * a different type.
     */
    public byte[] getIV() {
        if (defaultTag == AsnTag.TagOctetString) {
            return ((AsnOctetString)choice).getValue();
        } else {
            return ((AsnOctetString)((Params)choice).getValue(1)).getValue();
        }
    }

    /**
     * Converts the stored version back to a size. For example, a Params version of 300 gives 300,
     * while the bare form gives getEffKeyLen(EKB2V[32]), which is 32.
     */
    public int getSize() {
        return getEffKeyLen(getVersion());
    }

    /**
     * The bare form stores no version, so it reports the table entry for size 32; the Params form
     * reads its element-0 integer.
     */
    public int getVersion() {
        if (defaultTag == AsnTag.TagOctetString) {
            return EKB2V[32];
        } else {
            return ((AsnInteger)((Params)choice).getValue(0)).getInt();
        }
    }

    /**
     * Sequence alternative with the version integer at index 0 and the IV octet string at index 1,
     * neither optional. The outer class's setValue and getValue calls depend on this index order.
     */
    private static class Params extends AsnSequence {
        private static AsnMember[] info = { new AsnMember((asnIntegerClass != null ? asnIntegerClass : (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger"))),
                VERSION, false), new AsnMember(
                        (asnOctetStringClass != null ? asnOctetStringClass
                                : (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString"))), IV,
                        false)};

        Params() {
            super(info);
        }
    }

    static {
        // Both tables are filled before info is built, so all are ready once class initialization
        // finishes; each has 256 entries indexed 0 to 255.
        EKB2V = new int[256];
        EKB2V[0] = 189;
        EKB2V[1] = 86;
        EKB2V[2] = 234;
        EKB2V[3] = 242;
        EKB2V[4] = 162;
        EKB2V[5] = 241;
        EKB2V[6] = 172;
        EKB2V[7] = 42;
        EKB2V[8] = 176;
        EKB2V[9] = 147;
        EKB2V[10] = 209;
        EKB2V[11] = 156;
        EKB2V[12] = 27;
        EKB2V[13] = 51;
        EKB2V[14] = 253;
        EKB2V[15] = 208;
        EKB2V[16] = 48;
        EKB2V[17] = 4;
        EKB2V[18] = 182;
        EKB2V[19] = 220;
        EKB2V[20] = 125;
        EKB2V[21] = 223;
        EKB2V[22] = 50;
        EKB2V[23] = 75;
        EKB2V[24] = 247;
        EKB2V[25] = 203;
        EKB2V[26] = 69;
        EKB2V[27] = 155;
        EKB2V[28] = 49;
        EKB2V[29] = 187;
        EKB2V[30] = 33;
        EKB2V[31] = 90;
        EKB2V[32] = 65;
        EKB2V[33] = 159;
        EKB2V[34] = 225;
        EKB2V[35] = 217;
        EKB2V[36] = 74;
        EKB2V[37] = 77;
        EKB2V[38] = 158;
        EKB2V[39] = 218;
        EKB2V[40] = 160;
        EKB2V[41] = 104;
        EKB2V[42] = 44;
        EKB2V[43] = 195;
        EKB2V[44] = 39;
        EKB2V[45] = 95;
        EKB2V[46] = 128;
        EKB2V[47] = 54;
        EKB2V[48] = 62;
        EKB2V[49] = 238;
        EKB2V[50] = 251;
        EKB2V[51] = 149;
        EKB2V[52] = 26;
        EKB2V[53] = 254;
        EKB2V[54] = 206;
        EKB2V[55] = 168;
        EKB2V[56] = 52;
        EKB2V[57] = 169;
        EKB2V[58] = 19;
        EKB2V[59] = 240;
        EKB2V[60] = 166;
        EKB2V[61] = 63;
        EKB2V[62] = 216;
        EKB2V[63] = 12;
        EKB2V[64] = 120;
        EKB2V[65] = 36;
        EKB2V[66] = 175;
        EKB2V[67] = 35;
        EKB2V[68] = 82;
        EKB2V[69] = 193;
        EKB2V[70] = 103;
        EKB2V[71] = 23;
        EKB2V[72] = 245;
        EKB2V[73] = 102;
        EKB2V[74] = 144;
        EKB2V[75] = 231;
        EKB2V[76] = 232;
        EKB2V[77] = 7;
        EKB2V[78] = 184;
        EKB2V[79] = 96;
        EKB2V[80] = 72;
        EKB2V[81] = 230;
        EKB2V[82] = 30;
        EKB2V[83] = 83;
        EKB2V[84] = 243;
        EKB2V[85] = 146;
        EKB2V[86] = 164;
        EKB2V[87] = 114;
        EKB2V[88] = 140;
        EKB2V[89] = 8;
        EKB2V[90] = 21;
        EKB2V[91] = 110;
        EKB2V[92] = 134;
        EKB2V[94] = 132;
        EKB2V[95] = 250;
        EKB2V[96] = 244;
        EKB2V[97] = 127;
        EKB2V[98] = 138;
        EKB2V[99] = 66;
        EKB2V[100] = 25;
        EKB2V[101] = 246;
        EKB2V[102] = 219;
        EKB2V[103] = 205;
        EKB2V[104] = 20;
        EKB2V[105] = 141;
        EKB2V[106] = 80;
        EKB2V[107] = 18;
        EKB2V[108] = 186;
        EKB2V[109] = 60;
        EKB2V[110] = 6;
        EKB2V[111] = 78;
        EKB2V[112] = 236;
        EKB2V[113] = 179;
        EKB2V[114] = 53;
        EKB2V[115] = 17;
        EKB2V[116] = 161;
        EKB2V[117] = 136;
        EKB2V[118] = 142;
        EKB2V[119] = 43;
        EKB2V[120] = 148;
        EKB2V[121] = 153;
        EKB2V[122] = 183;
        EKB2V[123] = 113;
        EKB2V[124] = 116;
        EKB2V[125] = 211;
        EKB2V[126] = 228;
        EKB2V[127] = 191;
        EKB2V[128] = 58;
        EKB2V[129] = 222;
        EKB2V[130] = 150;
        EKB2V[131] = 14;
        EKB2V[132] = 188;
        EKB2V[133] = 10;
        EKB2V[134] = 237;
        EKB2V[135] = 119;
        EKB2V[136] = 252;
        EKB2V[137] = 55;
        EKB2V[138] = 107;
        EKB2V[139] = 3;
        EKB2V[140] = 121;
        EKB2V[141] = 137;
        EKB2V[142] = 98;
        EKB2V[143] = 198;
        EKB2V[144] = 215;
        EKB2V[145] = 192;
        EKB2V[146] = 210;
        EKB2V[147] = 124;
        EKB2V[148] = 106;
        EKB2V[149] = 139;
        EKB2V[150] = 34;
        EKB2V[151] = 163;
        EKB2V[152] = 91;
        EKB2V[153] = 5;
        EKB2V[154] = 93;
        EKB2V[155] = 2;
        EKB2V[156] = 117;
        EKB2V[157] = 213;
        EKB2V[158] = 97;
        EKB2V[159] = 227;
        EKB2V[160] = 24;
        EKB2V[161] = 143;
        EKB2V[162] = 85;
        EKB2V[163] = 81;
        EKB2V[164] = 173;
        EKB2V[165] = 31;
        EKB2V[166] = 11;
        EKB2V[167] = 94;
        EKB2V[168] = 133;
        EKB2V[169] = 229;
        EKB2V[170] = 194;
        EKB2V[171] = 87;
        EKB2V[172] = 99;
        EKB2V[173] = 202;
        EKB2V[174] = 61;
        EKB2V[175] = 108;
        EKB2V[176] = 180;
        EKB2V[177] = 197;
        EKB2V[178] = 204;
        EKB2V[179] = 112;
        EKB2V[180] = 178;
        EKB2V[181] = 145;
        EKB2V[182] = 89;
        EKB2V[183] = 13;
        EKB2V[184] = 71;
        EKB2V[185] = 32;
        EKB2V[186] = 200;
        EKB2V[187] = 79;
        EKB2V[188] = 88;
        EKB2V[189] = 224;
        EKB2V[190] = 1;
        EKB2V[191] = 226;
        EKB2V[192] = 22;
        EKB2V[193] = 56;
        EKB2V[194] = 196;
        EKB2V[195] = 111;
        EKB2V[196] = 59;
        EKB2V[197] = 15;
        EKB2V[198] = 101;
        EKB2V[199] = 70;
        EKB2V[200] = 190;
        EKB2V[201] = 126;
        EKB2V[202] = 45;
        EKB2V[203] = 123;
        EKB2V[204] = 130;
        EKB2V[205] = 249;
        EKB2V[206] = 64;
        EKB2V[207] = 181;
        EKB2V[208] = 29;
        EKB2V[209] = 115;
        EKB2V[210] = 248;
        EKB2V[211] = 235;
        EKB2V[212] = 38;
        EKB2V[213] = 199;
        EKB2V[214] = 135;
        EKB2V[215] = 151;
        EKB2V[216] = 37;
        EKB2V[217] = 84;
        EKB2V[218] = 177;
        EKB2V[219] = 40;
        EKB2V[220] = 170;
        EKB2V[221] = 152;
        EKB2V[222] = 157;
        EKB2V[223] = 165;
        EKB2V[224] = 100;
        EKB2V[225] = 109;
        EKB2V[226] = 122;
        EKB2V[227] = 212;
        EKB2V[228] = 16;
        EKB2V[229] = 129;
        EKB2V[230] = 68;
        EKB2V[231] = 239;
        EKB2V[232] = 73;
        EKB2V[233] = 214;
        EKB2V[234] = 174;
        EKB2V[235] = 46;
        EKB2V[236] = 221;
        EKB2V[237] = 118;
        EKB2V[238] = 92;
        EKB2V[239] = 47;
        EKB2V[240] = 167;
        EKB2V[241] = 28;
        EKB2V[242] = 201;
        EKB2V[243] = 9;
        EKB2V[244] = 105;
        EKB2V[245] = 154;
        EKB2V[246] = 131;
        EKB2V[247] = 207;
        EKB2V[248] = 41;
        EKB2V[249] = 57;
        EKB2V[250] = 185;
        EKB2V[251] = 233;
        EKB2V[252] = 76;
        EKB2V[253] = 255;
        EKB2V[254] = 67;
        EKB2V[255] = 171;

        // Second table, read only by getEffKeyLen.
        V2EKB = new int[256];
        V2EKB[0] = 93;
        V2EKB[1] = 190;
        V2EKB[2] = 155;
        V2EKB[3] = 139;
        V2EKB[4] = 17;
        V2EKB[5] = 153;
        V2EKB[6] = 110;
        V2EKB[7] = 77;
        V2EKB[8] = 89;
        V2EKB[9] = 243;
        V2EKB[10] = 133;
        V2EKB[11] = 166;
        V2EKB[12] = 63;
        V2EKB[13] = 183;
        V2EKB[14] = 131;
        V2EKB[15] = 197;
        V2EKB[16] = 228;
        V2EKB[17] = 115;
        V2EKB[18] = 107;
        V2EKB[19] = 58;
        V2EKB[20] = 104;
        V2EKB[21] = 90;
        V2EKB[22] = 192;
        V2EKB[23] = 71;
        V2EKB[24] = 160;
        V2EKB[25] = 100;
        V2EKB[26] = 52;
        V2EKB[27] = 12;
        V2EKB[28] = 241;
        V2EKB[29] = 208;
        V2EKB[30] = 82;
        V2EKB[31] = 165;
        V2EKB[32] = 185;
        V2EKB[33] = 30;
        V2EKB[34] = 150;
        V2EKB[35] = 67;
        V2EKB[36] = 65;
        V2EKB[37] = 216;
        V2EKB[38] = 212;
        V2EKB[39] = 44;
        V2EKB[40] = 219;
        V2EKB[41] = 248;
        V2EKB[42] = 7;
        V2EKB[43] = 119;
        V2EKB[44] = 42;
        V2EKB[45] = 202;
        V2EKB[46] = 235;
        V2EKB[47] = 239;
        V2EKB[48] = 16;
        V2EKB[49] = 28;
        V2EKB[50] = 22;
        V2EKB[51] = 13;
        V2EKB[52] = 56;
        V2EKB[53] = 114;
        V2EKB[54] = 47;
        V2EKB[55] = 137;
        V2EKB[56] = 193;
        V2EKB[57] = 249;
        V2EKB[58] = 128;
        V2EKB[59] = 196;
        V2EKB[60] = 109;
        V2EKB[61] = 174;
        V2EKB[62] = 48;
        V2EKB[63] = 61;
        V2EKB[64] = 206;
        V2EKB[65] = 32;
        V2EKB[66] = 99;
        V2EKB[67] = 254;
        V2EKB[68] = 230;
        V2EKB[69] = 26;
        V2EKB[70] = 199;
        V2EKB[71] = 184;
        V2EKB[72] = 80;
        V2EKB[73] = 232;
        V2EKB[74] = 36;
        V2EKB[75] = 23;
        V2EKB[76] = 252;
        V2EKB[77] = 37;
        V2EKB[78] = 111;
        V2EKB[79] = 187;
        V2EKB[80] = 106;
        V2EKB[81] = 163;
        V2EKB[82] = 68;
        V2EKB[83] = 83;
        V2EKB[84] = 217;
        V2EKB[85] = 162;
        V2EKB[86] = 1;
        V2EKB[87] = 171;
        V2EKB[88] = 188;
        V2EKB[89] = 182;
        V2EKB[90] = 31;
        V2EKB[91] = 152;
        V2EKB[92] = 238;
        V2EKB[93] = 154;
        V2EKB[94] = 167;
        V2EKB[95] = 45;
        V2EKB[96] = 79;
        V2EKB[97] = 158;
        V2EKB[98] = 142;
        V2EKB[99] = 172;
        V2EKB[100] = 224;
        V2EKB[101] = 198;
        V2EKB[102] = 73;
        V2EKB[103] = 70;
        V2EKB[104] = 41;
        V2EKB[105] = 244;
        V2EKB[106] = 148;
        V2EKB[107] = 138;
        V2EKB[108] = 175;
        V2EKB[109] = 225;
        V2EKB[110] = 91;
        V2EKB[111] = 195;
        V2EKB[112] = 179;
        V2EKB[113] = 123;
        V2EKB[114] = 87;
        V2EKB[115] = 209;
        V2EKB[116] = 124;
        V2EKB[117] = 156;
        V2EKB[118] = 237;
        V2EKB[119] = 135;
        V2EKB[120] = 64;
        V2EKB[121] = 140;
        V2EKB[122] = 226;
        V2EKB[123] = 203;
        V2EKB[124] = 147;
        V2EKB[125] = 20;
        V2EKB[126] = 201;
        V2EKB[127] = 97;
        V2EKB[128] = 46;
        V2EKB[129] = 229;
        V2EKB[130] = 204;
        V2EKB[131] = 246;
        V2EKB[132] = 94;
        V2EKB[133] = 168;
        V2EKB[134] = 92;
        V2EKB[135] = 214;
        V2EKB[136] = 117;
        V2EKB[137] = 141;
        V2EKB[138] = 98;
        V2EKB[139] = 149;
        V2EKB[140] = 88;
        V2EKB[141] = 105;
        V2EKB[142] = 118;
        V2EKB[143] = 161;
        V2EKB[144] = 74;
        V2EKB[145] = 181;
        V2EKB[146] = 85;
        V2EKB[147] = 9;
        V2EKB[148] = 120;
        V2EKB[149] = 51;
        V2EKB[150] = 130;
        V2EKB[151] = 215;
        V2EKB[152] = 221;
        V2EKB[153] = 121;
        V2EKB[154] = 245;
        V2EKB[155] = 27;
        V2EKB[156] = 11;
        V2EKB[157] = 222;
        V2EKB[158] = 38;
        V2EKB[159] = 33;
        V2EKB[160] = 40;
        V2EKB[161] = 116;
        V2EKB[162] = 4;
        V2EKB[163] = 151;
        V2EKB[164] = 86;
        V2EKB[165] = 223;
        V2EKB[166] = 60;
        V2EKB[167] = 240;
        V2EKB[168] = 55;
        V2EKB[169] = 57;
        V2EKB[170] = 220;
        V2EKB[171] = 255;
        V2EKB[172] = 6;
        V2EKB[173] = 164;
        V2EKB[174] = 234;
        V2EKB[175] = 66;
        V2EKB[176] = 8;
        V2EKB[177] = 218;
        V2EKB[178] = 180;
        V2EKB[179] = 113;
        V2EKB[180] = 176;
        V2EKB[181] = 207;
        V2EKB[182] = 18;
        V2EKB[183] = 122;
        V2EKB[184] = 78;
        V2EKB[185] = 250;
        V2EKB[186] = 108;
        V2EKB[187] = 29;
        V2EKB[188] = 132;
        V2EKB[190] = 200;
        V2EKB[191] = 127;
        V2EKB[192] = 145;
        V2EKB[193] = 69;
        V2EKB[194] = 170;
        V2EKB[195] = 43;
        V2EKB[196] = 194;
        V2EKB[197] = 177;
        V2EKB[198] = 143;
        V2EKB[199] = 213;
        V2EKB[200] = 186;
        V2EKB[201] = 242;
        V2EKB[202] = 173;
        V2EKB[203] = 25;
        V2EKB[204] = 178;
        V2EKB[205] = 103;
        V2EKB[206] = 54;
        V2EKB[207] = 247;
        V2EKB[208] = 15;
        V2EKB[209] = 10;
        V2EKB[210] = 146;
        V2EKB[211] = 125;
        V2EKB[212] = 227;
        V2EKB[213] = 157;
        V2EKB[214] = 233;
        V2EKB[215] = 144;
        V2EKB[216] = 62;
        V2EKB[217] = 35;
        V2EKB[218] = 39;
        V2EKB[219] = 102;
        V2EKB[220] = 19;
        V2EKB[221] = 236;
        V2EKB[222] = 129;
        V2EKB[223] = 21;
        V2EKB[224] = 189;
        V2EKB[225] = 34;
        V2EKB[226] = 191;
        V2EKB[227] = 159;
        V2EKB[228] = 126;
        V2EKB[229] = 169;
        V2EKB[230] = 81;
        V2EKB[231] = 75;
        V2EKB[232] = 76;
        V2EKB[233] = 251;
        V2EKB[234] = 2;
        V2EKB[235] = 211;
        V2EKB[236] = 112;
        V2EKB[237] = 134;
        V2EKB[238] = 49;
        V2EKB[239] = 231;
        V2EKB[240] = 59;
        V2EKB[241] = 5;
        V2EKB[242] = 3;
        V2EKB[243] = 84;
        V2EKB[244] = 96;
        V2EKB[245] = 72;
        V2EKB[246] = 101;
        V2EKB[247] = 24;
        V2EKB[248] = 210;
        V2EKB[249] = 205;
        V2EKB[250] = 95;
        V2EKB[251] = 50;
        V2EKB[252] = 136;
        V2EKB[253] = 14;
        V2EKB[254] = 53;
        V2EKB[255] = 253;

        // The order here, octet string then Params, matches the branch order used by getIV and
        // getVersion. The Params entry uses the nested class's binary name with the dollar sign so
        // that Class.forName can resolve it.
        info = new AsnMember[] {
                new AsnMember((asnOctetStringClass != null ? asnOctetStringClass
                        : (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString"))), IV,
                        false),
                new AsnMember((paramsClass != null ? paramsClass
                        : (paramsClass = loadClass("com.pribenix.security.RC2CBCParameter$Params"))),
                        "params", false)};
    }
}
