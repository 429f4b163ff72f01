package com.pribenix.asn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Explicit tagging: the outer tag and length wrap the member's complete encoding, including its
 * own tag.
 */
class AsnExplicit implements Serializable {
    /**
     * Private constructor
     */
    private AsnExplicit() {
    }
    static long decode(AsnObject value, InputStream in, int iContext) throws IOException {
        AsnLen length = new AsnLen(in, iContext);

        // A zero length cannot hold the inner tag.
        if (length.length() == 0)
            throw new AsnException(AsnLogFacility.getString("Asn_InvLenExplicit"));

        AsnTag tag = new AsnTag(in);
        long iNumRead = value.checkedDecode(in, tag, iContext);

        // If the explicit tag contained a length, assume that this fully
        // defines the value of the explicitly-tagged member.

        if (length.length() > 0) {
            // A definite outer length must equal the inner tag octets plus what checkedDecode
            // read; for example, a 1-octet tag and 5 octets read need a length of 6.
            if (length.length() != iNumRead + tag.numRead())
                throw new AsnException(AsnLogFacility.getString("Asn_DecodeLenMismatch",
                        new Object[] {new Long(iNumRead + tag.numRead()), new Long(length.length())}));
        } else {
            // If the explicit tag didn't contain a length, try to decode
            // the end-of-contents marker. An exception is thrown if the
            // low-level decoder isn't looking at an end-of-contents
            // marker.
            length.decodeEOC(in);
        }

        // The outer tag was read by the caller, so it is not counted here.
        return length.numRead() + tag.numRead() + iNumRead;
    }

    static long encode(AsnObject value, AsnTag tag, OutputStream out, int iContext) throws IOException {
        AsnLen vLen = new AsnLen(value.encodedLength(iContext));
        long numWritten;

        // Scheme 2 requires a definite length
        if (iContext == 2 && vLen.length() < 0)
            throw new AsnException(AsnLogFacility.getString("Asn_Exception22"));

        // The wrapper is always constructed; this changes the passed tag object itself.
        tag.setConstructed(true);

        numWritten =  tag.encode(out);
        numWritten += vLen.encode(out, iContext);
        numWritten += value.encode(out, iContext);

        // An indefinite length must be closed by an end-of-contents marker.
        if (vLen.length() < 0)
            numWritten += vLen.encodeEOC(out);

        return numWritten;
    }

    static long encodedLength(AsnObject value, AsnTag tag, int iContext)
            throws AsnException {
          long iValueSize = value.encodedLength((AsnTag) null, iContext);

          // -1 means the size is not known, and it is passed on unchanged.
          if (iValueSize < 0)
              return -1;

          return tag.size(iContext) + new AsnLen((int) iValueSize).size(iContext) + iValueSize;
    }
}
