/*
 * Encodes and decodes the ASN.1 NULL value, whose contents are always empty: decode accepts only a
 * zero length, encode writes the tag and a zero length, and every NULL value compares equal to
 * every other with the same hash.
 */
package com.pribenix.asn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ASN.1 NULL type: a value without contents.
 */

public class AsnNull extends AsnPrimitive
{
    public AsnNull()
    {
        super (AsnTag.TagNull);
    }

    long decode (InputStream in, AsnTag tag, int scheme) throws IOException
    {
        AsnLen len = new AsnLen (in, scheme);

        // Any nonzero length is rejected, so no content octets are ever read and the result counts
        // only the length octets.
        if (len.length() != 0)
        {
            throw new AsnException (AsnLogFacility.getString ("Asn_InvLen"));
        }

        return len.numRead();
    }

    long encode (OutputStream out, AsnTag tag, int scheme) throws IOException
    {
        return tag.encode (out) + new AsnLen (0).encode (out, scheme);
    }

    long encodedLength (AsnTag tag, int scheme) throws AsnException
    {
        if (tag == null)
        {
            tag = defaultTag;
        }

        // The zero length takes a single octet, hence the added 1.
        return tag.size (scheme) + 1;
    }

    public boolean equals (Object object)
    {
        return object instanceof AsnNull;
    }

    public int hashCode()
    {
        return 0;
    }

    public String toString (int indentLevel)
    {
        return AsnTag.TagNull.toString (indentLevel);
    }
}
