package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements ASN.1 OBJECT IDENTIFIER type.
 *
 * @see AsnObject
 */

public class AsnObjectId extends AsnPrimitive
{
    /**
     * Represents the component values for this OID. Each value represents the "dotted" value in the decimal representation
     * of the OID at the index. For example, if the OID represented <i>6.155.36.4.147</i>:
     *
     * <TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>
     * <TR><TD>arcs[0]</TD><TD>=</TD><TD>6</TD></TR>
     * <TR><TD>arcs[1]</TD><TD>=</TD><TD>155</TD></TR>
     * <TR><TD>arcs[2]</TD><TD>=</TD><TD>36</TD></TR>
     * <TR><TD>arcs[3]</TD><TD>=</TD><TD>4</TD></TR>
     * <TR><TD>arcs[4]</TD><TD>=</TD><TD>147</TD></TR>
     * </TABLE>
     **/

    protected int[] arcs = new int[0];

    /**
     * Creates an <B>AsnObjectId</B> instance.
     **/

    public AsnObjectId()
    {
        // The arc array starts empty. Encoding reads arcs[0] and arcs[1], and getValue reads
        // arcs[0], so a value must be set before either is used.
        super (AsnTag.TagObjectId);
    }

    /**
     * Creates an <B>AsnObjectId</B> instance from the given string.
     *
     * @param oid Set with this value as a "dotted" string.
     * @exception NumberFormatException
     **/

    public AsnObjectId (String oid)
    {
        this();
        setValue (oid);
    }

    /**
     * Creates an <B>AsnObjectId</B> instance from a set of integer values.
     *
     * @param oid Set with this value as an integer array.
     **/

    public AsnObjectId (int[] oid)
    {
        this();

        try
        {
            // The array is copied so later changes to the caller's array do not alter this OID. A
            // null array rethrows its NullPointerException unchanged.
            arcs = (int[]) oid.clone();
        }
        catch (Throwable t)
        {
            throw rethrow (t);
        }
    }

    /**
     * Returns a new copy of this <B>AsnObjectId</B> value.
     *
     * @return Cloned AsnObjectId value.
     **/

    public Object clone()
    {
        try
        {
            AsnObjectId c = (AsnObjectId)super.clone();

            // The arcs are copied so the clone and the original can change independently, unlike
            // the shallow AsnObject clone.
            c.arcs = (int[]) arcs.clone();
            return c;
        }
        catch (Throwable t)
        {
            throw rethrow (t);
        }
    }

    /**
     * Converts values in the OID to an array of octets.
     * @return The octets
     */

    private byte[] convertToOctets()
    {
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();

        try
        {
            // At least two arcs are required, and the first two share one value. For example, 1.2
            // is written as 1 * 40 + 2 = 42.
            encodeArc (arcs[0] * 40 + arcs[1], outStr);

            // Generate output stream

            for (int i = 2; i < arcs.length; i++)
            {
                encodeArc (arcs[i], outStr);
            }
        }
        catch (IOException ioe)
        {
            StaticLog.write (AsnLogFacility.getFacility(), 2, ioe);
            throw new Error (ioe.toString());
        }

        return outStr.toByteArray();
    }

    long decode (InputStream in, AsnTag tag, int scheme) throws IOException
    {
        // Only the length and contents are read here; the caller has already consumed the tag.
        AsnLen len = new AsnLen (in, scheme);

        byte[] value = readContents (in, len.length());

        AsnObjectIdComponent comp = new AsnObjectIdComponent (value);

        // The array starts with five slots, grows by five as needed, and is trimmed to the real
        // count below.
        arcs = new int[5];

        // Get the first component as the root and the "real" first component

        int next = comp.getComponent();

        // The first two components are calculated from the one

        int x, y;

        // This splits the first value back into two arcs: 42 gives 1.2, and 100 gives 2.20. Every
        // value from 80 up belongs to root arc 2.
        if (next < 40)
        {
            x = 0;
        }
        else if (next < 80)
        {
            x = 1;
        }
        else
        {
            x = 2;
        }

        y = next - (x * 40);

        arcs[0] = x;
        arcs[1] = y;

        // This value will be the total number of components and then
        // the variable "arcs" is trimmed to that size

        int arcLen = 2;

        // Process the components

        while ((x = comp.getComponent()) != -1)
        {
            if (arcLen >= arcs.length)
            {
                // Expand the array

                int[] temp = new int[arcs.length + 5];

                System.arraycopy (arcs, 0, temp, 0, arcs.length);

                arcs = temp;
            }

            arcs[arcLen++] = x;
        }

        // Trim the components to the actual array content (if necessary)

        if (arcLen < arcs.length)
        {
            int temp[] = new int[arcLen];

            System.arraycopy (arcs, 0, temp, 0, arcLen);

            arcs = temp;
        }

        // Counts the length field and contents only; the caller adds the tag bytes.
        return len.numRead() + len.length();
    }

    private static byte[] readContents (InputStream in, long length) throws IOException
    {
        // A negative length marks the indefinite form, which a primitive cannot use.
        if (length < 0)
        {
            throw new AsnException (AsnLogFacility.getString ("Asn_PrimCantUseIndef"));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[2048];
        long left = length;

        // Reading in 2048-byte chunks makes memory grow with the bytes actually read, not with the
        // declared length.
        while (left > 0)
        {
            int n = (int) Math.min (left, (long) chunk.length);

            StreamUtils.readFully (in, chunk, 0, n);
            out.write (chunk, 0, n);

            left -= n;
        }

        return out.toByteArray();
    }

    long encode (OutputStream out, AsnTag tag, int scheme) throws IOException
    {
        byte[] octets = convertToOctets();

        long written = tag.encode (out);

        written += new AsnLen (octets.length).encode (out, scheme);

        out.write (octets);

        return written + octets.length;
    }

    /**
     * Base-128, most significant group first, with the high bit set on every octet but the last.
     * For example, 300 becomes 0x82 0x2C, and 0 becomes a single 0x00.
     */
    private void encodeArc (int arc, OutputStream out) throws IOException
    {
        byte[] buf = new byte[5];

        int i;

        for (i = 0; i < 5; i++)
        {
            buf[i] = (byte) (arc & 0x7F);

            arc >>>= 7;

            if (arc == 0)
            {
                break;
            }
        }

        // Writes the groups from the highest index down to 1, each with the continuation bit set.
        while (i > 0)
        {
            out.write (buf[i--] | 0x80);
        }

        out.write (buf[0]);
    }

    long encodedLength (AsnTag tag, int scheme) throws AsnException
    {
        if (tag == null)
        {
            tag = this.defaultTag;
        }

        byte[] octets = convertToOctets();

        // The octets are built just to measure them, so this costs about as much as encoding the
        // contents.
        return tag.size(scheme) + (new AsnLen (octets.length)).size(scheme) + octets.length;
    }

    /**
     * Determines if values in an <B>AsnObjectId</B> object match.
     *
     * @param object Object value to compare
     * @return Whether this object's value matches "object" or not.
     **/

    public boolean equals (AsnObjectId object)
    {
        return ArrayUtils.areEqual (arcs, object.arcs);
    }

    /**
     * Determines if values in an object and this <B>AsnObjectId</B> object match.
     *
     * @param object Object value to compare
     * @return Whether this object's value matches "object" or not.
     **/

    public boolean equals (Object object)
    {
        if (object instanceof AsnObjectId == false)
        {
            return false;
        }

        return equals ((AsnObjectId)object);
    }

    /**
     * Retrieves the value of the OID as a "dotted" string representation,
     * for example, <i>2.360.4.59</i>.
     *
     * @return The value as a dotted string.
     * @see #setValue(String)
     */

    public String getValue()
    {
        String s = String.valueOf (arcs[0]);

        for (int i = 1; i < arcs.length; i++)
        {
            s = s + "." + String.valueOf (arcs[i]);
        }

        return s;
    }

    /**
     * Returns a "hash code" value for this object suitable to use in a Java <b>Hashtable</b>
     * based on the object's internal value.
     *
     * @return A hash code.
     * @see java.util.Hashtable
     */

    public int hashCode()
    {
        // The hash is the sum of the arcs, so equal OIDs give equal hashes. Reordered arcs such as
        // 1.2.3 and 3.2.1 collide, and large sums wrap around.
        int hash = 0;

        for (int i = 0; i < arcs.length; i++)
        {
            hash += arcs[i];
        }

        return hash;
    }

    /**
     * Sets the value of the OID as a "dotted" string representation, for example,
     * <i>2.360.4.59</i>.
     *
     * @param value Set with this value as a dotted string.
     * @see #getValue()
     */

    public void setValue (String value)
    {
        // Generate array with components

        int ch = '.';
        // The first pass counts dots to size the array; "1.2.3" has two dots, so it has three
        // arcs.
        int start = 0, end = 0;
        int componentLen = 0;

        while ((end = value.indexOf (ch, start)) != -1)
        {
            start = end + 1;
            componentLen++;
        }

        componentLen++;

        arcs = new int[componentLen];

        String comp = null;
        start = 0;

        int i = 0;

        while ((end = value.indexOf (ch, start)) != -1)
        {
            comp = value.substring (start, end);

            // An empty or non-numeric component, such as one from a leading, trailing or doubled
            // dot, throws NumberFormatException. arcs then holds the new, partly filled array.
            arcs[i++] = Integer.valueOf (comp).intValue();

            start = end + 1;
        }

        comp = value.substring (start);

        arcs[i] = Integer.valueOf (comp).intValue();
    }

    public String toString (int indentLevel)
    {
        String s = AsnTag.TagObjectId.toString (indentLevel);

        String name = AsnIdentifierMap.getName (this);

        // The mapped name is appended only when AsnIdentifierMap knows this OID.
        return s + getValue() + ((name != null) ? (" (" + name + ")") : "");
    }

    /**
     * The generic cast is erased, so any Throwable, checked or not, is thrown as it is without
     * being declared. The RuntimeException return type lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow (Throwable t) throws T
    {
        throw (T) t;
    }
}
