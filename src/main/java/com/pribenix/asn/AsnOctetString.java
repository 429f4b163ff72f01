package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of the ASN.1 OCTET STRING type. Since an octet string is not a "simple type", there is no "toString" method in the
 * public interface for <b>AsnOctetString</b>. The <b>AsnObject.toString()</b> method will provide the OCTET STRING information as
 * a hexadecimal string representation.
 *
 * @see AsnObject
 **/

public class AsnOctetString extends AsnPrimitive
{
    /**
     * One shared zero-length array stands for the empty value.
     */
    private static final byte[] empty = new byte[0];

    /** Internal value as an array of octets (each 8 bits) **/

    protected byte[] octetString = empty;

    /**
     * Creates an <b>AsnOctetString</b> instance
     **/

    public AsnOctetString()
    {
        super (AsnTag.TagOctetString);
    }

    /**
     * Creates an <b>AsnOctetString</b> instance and sets its value to <i>from</i>.
     *
     * @param from Set with value as byte array.
     **/

    public AsnOctetString (byte[] from)
    {
        this();
        setValue (from);
    }

    /**
     * Returns a new copy of this <b>AsnOctetString</b> value.
     *
     * @return Clone of the AsnOctetString value.
     **/

    public Object clone()
    {
        try
        {
            AsnOctetString c = (AsnOctetString)super.clone();

            c.octetString = (byte[])octetString.clone();
            return c;
        }
        catch (Throwable t)
        {
            throw rethrow (t);
        }
    }

    long decode (InputStream in, AsnTag tag, int scheme) throws IOException
    {
        // buf[0] receives the buffer and len[0] the count of filled octets, which can be smaller
        // than the buffer.
        byte[][] buf = new byte[1][];

        // Call common decoding

        long[] len = new long[1];

        long read =
            decodeFormat (in, tag, scheme, buf, len, AsnTag.TagOctetString);

        // Growth can overshoot, so the buffer is trimmed to the filled octets.
        octetString = ArrayUtils.trim (buf[0], (int) len[0]);

        return read;
    }

    /**
     * Decodes primitive or constructed string contents into <i>buffer[0]</i>, appending at offset <i>len[0]</i>,
     * without affecting internal state.
     **/

    static final long decodeFormat (InputStream in, AsnTag tag, int scheme, byte[][] buffer, long[] len, AsnTag subTag) throws IOException
    {
        AsnLen asnLen = new AsnLen (in, scheme);

        if (tag.isConstructed())
        {
            // Constructed encodings are not allowed in DER

            if (scheme == 2)
            {
                // DER allows only the primitive form of a string.
                throw new AsnException (AsnLogFacility.getString ("Asn_Exception2"));
            }

            // The total starts with the length-field bytes; the caller counts the outer tag.
            long tot = asnLen.numRead();

            asnLen.length();

            long left = asnLen.length();
            // A negative length marks the indefinite form, which ends with an end-of-contents
            // marker.
            boolean indef = (asnLen.length() < 0);

            // Only the outermost call allocates, and nested segments append to the same buffer.
            // The first size is a guess of at most 2048 for a definite length; readContents grows
            // it.
            if ((buffer[0] == null))
            {
                int blen;

                if (indef)
                {
                    if (in.available() > 0)
                    {
                        // Length unknown; estimate the buffer size

                        blen = in.available();
                    }
                    else
                    {
                        blen = 2048;
                    }
                }
                else
                {
                    blen = (int) Math.min (asnLen.length(), 2048);
                }

                buffer[0] = new byte[blen];
            }

            for(;;)
            {
                // We're through once the "EndOfContents" (i.e., indefinite "unknown" format)
                // or the specified length has been read.

                if (indef == false)
                {
                    if (left == 0)
                    {
                        // EOF

                        return tot;
                    }
                    else if (left < 0)
                    {
                        // A negative remainder means the nested segments used more bytes than the
                        // declared length.
                        throw new AsnException (AsnLogFacility.getString ("Asn_DecodeOverrun"));
                    }
                }

                // Decode tag

                AsnTag nextTag = new AsnTag (in);

                tot += nextTag.numRead();
                left -= nextTag.numRead();

                if (nextTag.equals (AsnTag.TagEOC))
                {
                    // End-of-contents stops the loop and is accepted only in the indefinite form.
                    break;
                }

                // Every nested segment must carry exactly subTag.
                if (nextTag.equals (subTag) == false)
                {
                    throw new AsnException (AsnLogFacility.getString ("Asn_InvTag",
                        new Object[] {nextTag.toString(), subTag.toString()}));
                }

                // Decode the nested segment

                long got = decodeFormat (in, nextTag, scheme, buffer, len, subTag);

                if (got <= 0)
                {
                    throw new AsnException (AsnLogFacility.getString ("Asn_PrematureEOF"));
                }

                tot += got;
                left -= got;
            }

            if (indef == false)
            {
                throw new AsnException (AsnLogFacility.getString ("Asn_SpuriousEOC"));
            }

            asnLen = new AsnLen (in, scheme);

            // The end-of-contents marker must have a zero length.
            if (asnLen.length() != 0)
            {
                throw new AsnException (AsnLogFacility.getString ("Asn_InvLenEOC",
                    new Object[] {new Long (asnLen.length())}));
            }

            tot += asnLen.numRead();

            return tot;
        }
        else
        {
            // Primitive encoding scheme

            if (asnLen.length() < 0)
            {
                throw new AsnException (AsnLogFacility.getString ("Asn_PrimCantUseIndef"));
            }

            // Each segment is appended at len[0], so the segments join in stream order.
            buffer[0] = readContents (in, buffer[0], len[0], asnLen.length());

            len[0] += asnLen.length();

            return asnLen.numRead() + asnLen.length();
        }
    }

    /**
     * Reads <i>length</i> content octets into <i>buffer</i> at offset <i>off</i>, growing the buffer as the octets arrive.
     **/

    private static byte[] readContents (InputStream in, byte[] buffer, long off, long length) throws IOException
    {
        // Java arrays are indexed by int, so a total above Integer.MAX_VALUE cannot be held.
        if (off + length > Integer.MAX_VALUE)
        {
            throw new AsnException (AsnLogFacility.getString ("Asn_DecodeOverrun"));
        }

        int pos = (int) off;
        int end = (int) (off + length);

        buffer = ArrayUtils.expand (buffer, pos);

        while (pos < end)
        {
            int chunk = Math.min (end - pos, 2048);
            // A null buffer counts as size zero.
            int size = (buffer == null) ? 0 : buffer.length;

            if (size < pos + chunk)
            {
                // The buffer grows to whichever is larger, the end of the chunk or twice the
                // current size, capped at end. For example, with end 10000 and pos 4096 it goes
                // from 4096 to 8192, and the next growth stops at 10000.
                buffer = ArrayUtils.expand (buffer, (int) Math.min ((long) end, Math.max ((long) pos + chunk, 2L * size)));
            }

            StreamUtils.readFully (in, buffer, pos, chunk);

            pos += chunk;
        }

        return buffer;
    }

    long encode (OutputStream out, AsnTag tag, int scheme) throws IOException
    {
        // Writes the tag, then the length, then the contents, and returns the sum of all three.
        long written = tag.encode (out);

        written += new AsnLen (octetString.length).encode (out, scheme);

        out.write (octetString);

        return written + octetString.length;
    }

    long encodedLength (AsnTag tag, int scheme) throws AsnException
    {
        if (tag == null)
        {
            tag = defaultTag;
        }

        return tag.size(scheme) + (new AsnLen (octetString.length)).size(scheme) + octetString.length;
    }

    /**
     * Determines if values in an <B>AsnOctetString</B> object match.
     *
     * @param object Object value to compare.
     * @return Whether this object's value matches "object" or not.
     **/

    public boolean equals (AsnOctetString object)
    {
        return ArrayUtils.areEqual (octetString, object.octetString);
    }

    /**
     * Determines if values in an object and this <B>AsnOctetString</B> object match.
     *
     * @param object Object value to compare.
     * @return Whether this object's value matches "object" or not.
     **/

    public boolean equals (Object object)
    {
        if (object instanceof AsnOctetString == false)
        {
            return false;
        }

        return equals ((AsnOctetString)object);
    }

    /**
     * Retrieves the value of the octet string as a byte array.
     *
     * @return The value as a byte array.
     * @see #setValue(byte[])
     */

    public byte[] getValue()
    {
        // Returns the internal array, not a copy, so changing it changes this value.
        return octetString;
    }

    /**
     * Gets a "hash code" value of this object based on its octets.
     *
     * @return A hash code.
     * @see java.util.Hashtable
     */

    public int hashCode()
    {
        int hash = 0;

        for (int i = 0; i < octetString.length; i++)
        {
            // Sums the signed octets, so equal values give equal hashes while reordered octets
            // collide.
            hash += octetString[i];
        }

        return hash;
    }

    /**
     * Sets the value of the octet string to the byte array.
     *
     * @param value Set with this array of octet values.
     * @see #getValue()
     */

    public void setValue (byte[] value)
    {
        try
        {
            if (value == null)
            {
                // Null is stored as empty, so the other methods never see null.
                octetString = empty;
            }
            else
            {
                // Copied so the caller keeps sole ownership of its array.
                octetString = (byte[]) value.clone();
            }
        }
        catch (Throwable t)
        {
            throw rethrow (t);
        }
    }

    public String toString (int indentLevel)
    {
        String s = AsnTag.TagOctetString.toString (indentLevel) + "(";

        // The hex dump is indented two levels deeper than the tag line.
        s = s + ArrayUtils.toHex (indentLevel + 2, octetString);
        s = s + AsnObject.lineSeparator + Indent.indent (indentLevel) + ")";

        return s;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow (Throwable t) throws T
    {
        throw (T) t;
    }
}
