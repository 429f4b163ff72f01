package com.pribenix.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface is implemented by classes able to encode and decode
 * themselves from input and output streams given them.  The stream
 * arguments are unbuffered; if they are necessary they should be supplied
 * by the caller.
 *
 */
public interface Encodable {
    /**
     * Encode this object to the output stream supplied.  Return the
     * number of bytes used.
     */
    public long encode(OutputStream out) throws IOException;

    /**
     * Decode this object from the input stream supplied.  Return the
     * number of bytes consumed.
     */
    public long decode(InputStream in) throws IOException;
}
