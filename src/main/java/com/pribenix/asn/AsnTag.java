package com.pribenix.asn;

import com.pribenix.utils.Indent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * This class represents the identifier octets (tag) of an ASN value: its class (UNIVERSAL, APPLICATION, CONTEXT or PRIVATE),
 * its number and its primitive/constructed bit.
 *
 * <p>A tag built for a member of a structured type is also marked EXPLICIT or IMPLICIT. An explicit tag wraps the full
 * encoding of the member; an implicit tag replaces the member's universal tag.</p>
 *
 * @see AsnMember
 */

public class AsnTag implements Serializable, Cloneable
{
    private static final int UNIVERSAL = 0;
    private static final int APPLICATION = 64;
    private static final int CONTEXT = 128;
    private static final int PRIVATE = 192;

    public static final AsnTag TagEOC = new AsnTag (UNIVERSAL, 0, false);
    public static final AsnTag TagBoolean = new AsnTag (UNIVERSAL, 1, false);
    public static final AsnTag TagInteger = new AsnTag (UNIVERSAL, 2, false);
    public static final AsnTag TagBitString = new AsnTag (UNIVERSAL, 3, false);
    public static final AsnTag TagOctetString = new AsnTag (UNIVERSAL, 4, false);
    public static final AsnTag TagNull = new AsnTag (UNIVERSAL, 5, false);
    public static final AsnTag TagObjectId = new AsnTag (UNIVERSAL, 6, false);
    public static final AsnTag TagReal = new AsnTag (UNIVERSAL, 9, false);
    public static final AsnTag TagEnumerated = new AsnTag (UNIVERSAL, 10, false);
    public static final AsnTag TagUTF8 = new AsnTag (UNIVERSAL, 12, false);
    public static final AsnTag TagSequence = new AsnTag (UNIVERSAL, 16, false);
    public static final AsnTag TagSequenceOf = new AsnTag (UNIVERSAL, 16, false);
    public static final AsnTag TagSet = new AsnTag (UNIVERSAL, 17, false);
    public static final AsnTag TagSetOf = new AsnTag (UNIVERSAL, 17, false);
    public static final AsnTag TagNumericString = new AsnTag (UNIVERSAL, 18, false);
    public static final AsnTag TagPrintableString = new AsnTag (UNIVERSAL, 19, false);
    public static final AsnTag TagT61String = new AsnTag (UNIVERSAL, 20, false);
    public static final AsnTag TagIA5String = new AsnTag (UNIVERSAL, 22, false);
    public static final AsnTag TagUTCTime = new AsnTag (UNIVERSAL, 23, false);
    public static final AsnTag TagGeneralizedTime = new AsnTag (UNIVERSAL, 24, false);
    public static final AsnTag TagVisibleString = new AsnTag (UNIVERSAL, 26, false);
    public static final AsnTag TagGeneralString = new AsnTag (UNIVERSAL, 27, false);
    public static final AsnTag TagBMPString = new AsnTag (UNIVERSAL, 30, false);

    private static final String[] universalNames = {"EOC", "BOOLEAN", "INTEGER", "BIT STRING", "OCTET STRING", "NULL",
        "OBJECT IDENTIFIER", null, null, "REAL", "ENUMERATED", null, "UTF8String", null, null, null, "SEQUENCE", "SET",
        "NumericString", "PrintableString", "T61String", null, "IA5String", "UTCTime", "GeneralizedTime", null,
        "VisibleString", "GeneralString", null, null, "BMPString"};

    static
    {
        TagSequence.constructed = TagSequenceOf.constructed = TagSet.constructed = TagSetOf.constructed = true;
    }

    /** The class bits of the identifier octet (0, 64, 128 or 192). **/

    private int tagClass;

    private long number;

    private boolean constructed;

    private boolean explicit;

    /** Number of octets read by the stream constructor. **/

    private transient int numRead;

    /**
     * Creates a CONTEXT tag [number].
     *
     * @param number The tag number.
     * @param explicit True for EXPLICIT, false for IMPLICIT tagging.
     */

    public AsnTag (long number, boolean explicit)
    {
        this (CONTEXT, number, explicit);
    }

    /**
     * Creates a tag of the given class.
     *
     * @param tagClass The class bits of the identifier octet: 0 UNIVERSAL, 64 APPLICATION, 128 CONTEXT, 192 PRIVATE.
     * @param number The tag number.
     * @param explicit True for EXPLICIT, false for IMPLICIT tagging.
     */

    public AsnTag (int tagClass, long number, boolean explicit)
    {
        this.tagClass = tagClass & PRIVATE;
        this.number = number;
        this.explicit = explicit;
        this.constructed = explicit;
    }

    /**
     * Reads a tag from an input stream.
     *
     * @exception com.pribenix.asn.AsnException the stream ended before the tag was complete.
     */

    public AsnTag (InputStream in) throws IOException
    {
        int b = in.read();

        if (b < 0)
        {
            throw new AsnException (AsnLogFacility.getString ("Asn_PrematureEOF"));
        }

        numRead = 1;
        tagClass = b & PRIVATE;
        constructed = (b & 0x20) != 0;
        number = b & 0x1F;

        if (number == 0x1F)
        {
            number = 0;

            do
            {
                if ((b = in.read()) < 0)
                {
                    throw new AsnException (AsnLogFacility.getString ("Asn_PrematureEOF"));
                }

                numRead++;
                number = (number << 7) | (b & 0x7F);
            }
            while ((b & 0x80) != 0);
        }
    }

    /**
     * Writes the identifier octets to an output stream.
     *
     * @return Number of octets written.
     */

    public long encode (OutputStream out) throws IOException
    {
        byte[] buf = new byte[size (2)];

        encode (buf, 0, 2);
        out.write (buf);

        return buf.length;
    }

    /**
     * Writes the identifier octets into a buffer at the given offset; the caller makes room for {@link #size(int)} octets.
     */

    public void encode (byte[] buf, int off, int scheme)
    {
        int first = tagClass | (constructed ? 0x20 : 0);

        if (number < 0x1F)
        {
            buf[off] = (byte) (first | (int) number);
            return;
        }

        int n = size (scheme) - 1;

        buf[off] = (byte) (first | 0x1F);

        for (int i = n; i > 0; i--)
        {
            buf[off + i] = (byte) ((number >>> (7 * (n - i))) & 0x7F | (i < n ? 0x80 : 0));
        }
    }

    /**
     * Returns the number of identifier octets.
     */

    public int size (int scheme)
    {
        if (number < 0x1F)
        {
            return 1;
        }

        int n = 1;

        for (long v = number; v != 0; v >>>= 7)
        {
            n++;
        }

        return n;
    }

    /**
     * Returns the number of octets read by the stream constructor.
     */

    public int numRead()
    {
        return numRead;
    }

    public boolean isConstructed()
    {
        return constructed;
    }

    public void setConstructed (boolean constructed)
    {
        this.constructed = constructed;
    }

    public boolean isExplicit()
    {
        return explicit;
    }

    /**
     * Compares two tags in DER order: UNIVERSAL, APPLICATION, CONTEXT, PRIVATE, then the tag number.
     *
     * @return A negative value, zero or a positive value as this tag is before, equal to or after the other.
     */

    public int compare (AsnTag tag)
    {
        if (tagClass != tag.tagClass)
        {
            return tagClass - tag.tagClass;
        }

        return Long.compare (number, tag.number);
    }

    /**
     * Two tags are equal when class and number are equal; the constructed bit and the explicit flag are ignored.
     */

    public boolean equals (Object object)
    {
        if ((object instanceof AsnTag) == false)
        {
            return false;
        }

        return (tagClass == ((AsnTag) object).tagClass) && (number == ((AsnTag) object).number);
    }

    public int hashCode()
    {
        return tagClass ^ (int) number ^ (int) (number >>> 32);
    }

    public String toString()
    {
        return toString (0);
    }

    public String toString (int indentLevel)
    {
        String s;

        if ((tagClass == UNIVERSAL) && (number < universalNames.length) && (universalNames[(int) number] != null))
        {
            s = universalNames[(int) number];
        }
        else
        {
            s = "[" + ((tagClass == CONTEXT) ? "" : new String[] {"UNIVERSAL ", "APPLICATION ", "", "PRIVATE "}[tagClass >> 6])
                + number + "]" + (explicit ? " EXPLICIT" : "");
        }

        return Indent.indent (indentLevel) + s + " ";
    }
}
