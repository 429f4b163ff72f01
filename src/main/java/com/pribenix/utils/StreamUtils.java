package com.pribenix.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used for performing miscellaneous commonly-used
 * <code>InputStream</code> operations that are not part of the JDK.
 * @see java.io.InputStream
 */

public class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Reads all of the data from the stream.
     * @param is The <code>InputStream</code>.
     * @return All of the data from the stream.
     * @exception IOException Thrown on I/O errors.
     */
    public static byte[] readAll(InputStream is) throws IOException {

        // Starts at 5000 bytes and grows in 5000-byte steps.
        byte[] buf = new byte[5000];
        int len;
        int og = 0;
        // Stops at the first read that returns 0 or -1.
        while ((len = is.read(buf, og, buf.length - og)) > 0) {
            og += len;
            // Grows when the remaining room is smaller than the last read. The room can therefore
            // never reach 0 before the next read, since 0 is less than any positive len.
            if ((buf.length - og) < len) {
                buf = ArrayUtils.expand(buf, buf.length + 5000);
            }
        }
        // The result is exactly og bytes long; an empty stream gives an empty array.
        return ArrayUtils.trim(buf, og);
    }

    /**
     * Reads as much data from an input stream as possible to fill the
     * specified byte array, returning the number of bytes read.
     * @param is The <code>InputStream</code>.
     * @param buf The buffer into which to read the data.
     * @return the number of bytes read.
     * @exception IOException Thrown on I/O errors.
     */
    public static int readAll(InputStream is, byte[] buf) throws IOException {

        return readAll(is, buf, 0);
    }

    /**
     * Reads as much data from an input stream as possible to fill the
     * specified byte array, returning the number of bytes read.
     * @param is      The <code>InputStream</code>.
     * @param buf     The buffer into which to read the data.
     * @param offset  The offset in the buffer at which the read is to start.
     * @return the number of bytes read.
     * @exception IOException Thrown on I/O errors.
     */
    public static int readAll(InputStream is, byte[] buf, int offset) throws IOException {

        int og = offset;
        int len;
        // Stops at end of stream or a full buffer without throwing, so the count may be short. An
        // offset at or past buf.length returns 0.
        while (offset < buf.length && (len = is.read(buf, offset, buf.length - offset)) > 0) {
            offset += len;
        }
        return (offset - og);
    }

    /**
     * Reads <code>len</code> bytes from an input stream, blocking until all of
     * the bytes are read.
     * @param is      The <code>InputStream</code>.
     * @param len     The number of bytes to read.
     * @return a new byte array of the specified size, read from the stream.
     * @exception EOFException Thrown if the stream ends before all bytes are read.
     */
    public static byte[] readFully(InputStream is, int len) throws IOException {

        // Caps the first allocation at 5000 bytes, so a large declared len allocates only as data
        // arrives. For len 12000 the buffer grows 5000, 10000, 12000. A len of 0 returns an empty
        // array.
        byte[] buf = new byte[Math.min(len, 5000)];
        int og = 0;
        while (og < len) {
            if (og == buf.length) {
                // Doubles in long arithmetic so buf.length * 2 cannot overflow int, and never
                // grows past len.
                buf = ArrayUtils.expand(buf, (int) Math.min((long) len, (long) buf.length * 2));
            }
            int l = is.read(buf, og, buf.length - og);
            // A read of 0 or -1 before len bytes arrive counts as end of stream.
            if (l <= 0) {
                throw new EOFException();
            }
            og += l;
        }
        return buf;
    }

    /**
     * Fills an array from the input stream.
     * @param is      The <code>InputStream</code>.
     * @param buf     The buffer to read.
     * @exception EOFException Thrown if the stream ends before all bytes are read.
     */
    public static void readFully(InputStream is, byte[] buf) throws IOException {

        readFully(is, buf, 0, buf.length);
    }

    /**
     * Reads <code>len</code> bytes from an input stream into a byte array,
     * blocking until all of the bytes are read.
     * @param is      The <code>InputStream</code>.
     * @param buf     The byte array to read.
     * @param offset  The offset in the array at which the read is to start.
     * @param len     The number of bytes to read.
     * @exception EOFException Thrown if the stream ends before all bytes are read.
     */
    public static void readFully(InputStream is, byte[] buf, int offset, int len) throws IOException {

        int l;
        // Loops because a single read may return fewer bytes than asked.
        while (len > 0 && (l = is.read(buf, offset, len)) > 0) {
            offset += l;
            len -= l;
        }
        if (len > 0) {
            throw new EOFException();
        }
    }
}
