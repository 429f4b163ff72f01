/*
 * Converts a printable string to and from octets, one octet per character with the same code,
 * accepting only codes marked 1 in a static 128-entry table. Both conversion directions consult
 * the same table, so the rules for setting a value and for reading its octets back match.
 */
package com.pribenix.asn;

import java.io.IOException;

/**
 * Represents a <i>"printable"</i> string; see
 * <A HREF="AsnIA5String.html#AsnIA5String">AsnIA5String</A> for
 * details.
 *
 * @see AsnString
 **/

public class AsnPrintableString extends AsnString
{
    // Common validator

    private static final int[] VALID;

    static
    {
        // Entries default to 0, so any code not set below is rejected by both convert methods, and
        // no code of 128 or more can be accepted.
        VALID = new int[128];

        VALID[32] = 1;
        VALID[39] = 1;
        VALID[40] = 1;
        VALID[41] = 1;
        VALID[43] = 1;
        VALID[44] = 1;
        VALID[45] = 1;
        VALID[46] = 1;
        VALID[47] = 1;
        VALID[48] = 1;
        VALID[49] = 1;
        VALID[50] = 1;
        VALID[51] = 1;
        VALID[52] = 1;
        VALID[53] = 1;
        VALID[54] = 1;
        VALID[55] = 1;
        VALID[56] = 1;
        VALID[57] = 1;
        VALID[58] = 1;
        VALID[61] = 1;
        VALID[63] = 1;

        VALID[65] = 1;
        VALID[66] = 1;
        VALID[67] = 1;
        VALID[68] = 1;
        VALID[69] = 1;
        VALID[70] = 1;
        VALID[71] = 1;
        VALID[72] = 1;
        VALID[73] = 1;
        VALID[74] = 1;
        VALID[75] = 1;
        VALID[76] = 1;
        VALID[77] = 1;
        VALID[78] = 1;
        VALID[79] = 1;
        VALID[80] = 1;
        VALID[81] = 1;
        VALID[82] = 1;
        VALID[83] = 1;
        VALID[84] = 1;
        VALID[85] = 1;
        VALID[86] = 1;
        VALID[87] = 1;
        VALID[88] = 1;
        VALID[89] = 1;
        VALID[90] = 1;

        VALID[97] = 1;
        VALID[98] = 1;
        VALID[99] = 1;
        VALID[100] = 1;
        VALID[101] = 1;
        VALID[102] = 1;
        VALID[103] = 1;
        VALID[104] = 1;
        VALID[105] = 1;
        VALID[106] = 1;
        VALID[107] = 1;
        VALID[108] = 1;
        VALID[109] = 1;
        VALID[110] = 1;
        VALID[111] = 1;
        VALID[112] = 1;
        VALID[113] = 1;
        VALID[114] = 1;
        VALID[115] = 1;
        VALID[116] = 1;
        VALID[117] = 1;
        VALID[118] = 1;
        VALID[119] = 1;
        VALID[120] = 1;
        VALID[121] = 1;
        VALID[122] = 1;
    }

    /**
     * Builds an empty <b>AsnPrintableString</b>.
     **/

    public AsnPrintableString()
    {
        super (AsnTag.TagPrintableString);
    }

    /**
     * Creates a <b>AsnPrintableString</b> instance and sets the internal value to <i>from</i>.
     *
     * @param from Provides the value as a string.
     **/

    public AsnPrintableString (String from)
    {
        // Passes the value on to AsnString along with this type's tag.
        super (AsnTag.TagPrintableString, from);
    }

    /**
     * Converts a string of printable characters into an array of byte values.
     *
     * @param string Character string.
     * @return Array of byte values.
     * @exception IllegalArgumentException problem converting the string
     **/

    protected byte[] convert (String string) throws IllegalArgumentException
    {
        int length = string.length();

        // One octet per character, so the encoded length always equals the string length.
        byte[] octets = new byte[length];

        for (int i = 0; i < length; i++)
        {
            char bChar = string.charAt (i);

            // The length test runs first, so a character whose code is 128 or more, such as 200,
            // is rejected before it can index past the table; a code of 0 reaches the table and is
            // rejected because its entry is 0.
            if ((bChar >= VALID.length) ||
                (VALID[bChar] == 0))
            {
                throw new IllegalArgumentException (AsnLogFacility.getString ("Asn_Exception31",
                    new Object[] {new Character (bChar)}));
            }

            // The cast loses nothing because only codes below 128 get this far.
            octets[i] = (byte) bChar;
        }

        return octets;
    }

    /**
     * Reads len octets starting at off and builds one character per octet; a bad octet is reported
     * as AsnException, not as the IllegalArgumentException of the String direction.
     */
    protected String convert (byte[] octets, int off, int len) throws IOException
    {
        char[] buffer = new char[len];

        int i = off;

        for (int j = 0; j < len; j++)
        {
            int octet = octets[i];

            // Java bytes are signed, so an octet of 0xC8 arrives as -56; the sign test rejects
            // every octet of 0x80 and above before it could be used as a negative index.
            if ((octet < 0) ||
                (VALID[octet] == 0))
            {
                throw new AsnException (AsnLogFacility.getString ("Asn_Exception31",
                    new Object[] {new Byte (octets[i])}));
            }

            buffer[j] = (char) octet;

            i++;
        }

        // A len of 0 yields an empty string without reading any octet.
        return new String (buffer);
    }
}
