package com.pribenix.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class wraps the <code>InputStream</code> specified by the sender to
 * simulate the TLS stream behavior.  The data read from the stream is
 * expected to loosely conform to the following specification.<br>
 * <br>
 *   A number of records are supported:<br>
 * &nbsp;&nbsp;   UInt8  A byte<br>
 * &nbsp;&nbsp;   UInt16 Two bytes, most significant bytes first<br>
 * &nbsp;&nbsp;   UInt24 Three bytes, most significant bytes first<br>
 * &nbsp;&nbsp;   UInt32 Four bytes, most significant bytes first<br>
 * <br>
 *   Variable length data is encoded in the stream as a length followed by the
 *   data.  The length is itself a byte, two bytes, three bytes or four bytes
 *   long.<br>
 * <br>
 *   Sample reading code:<br>
 * <pre>
 *   InputStream inputStream = socket.getInputStream();
 *   TLSInputStream tlsStream = new TLSInputStream(inputStream);
 *   int intValue = tlsStream.readUInt16();
 * </pre>
 *   @see TLSOutputStream
 */

public class TLSInputStream extends InputStream {

    /** the wrapped <code>InputStream</code> */
    private InputStream inputStream;

    /**
     * Initializes a <code>TLSInputStream</code> with a <code>InputStream</code>.
     * @param stream The <code>InputStream</code> to use.
     */
    public TLSInputStream(InputStream stream) {

        // Every read below goes to this stream, so byte order and framing depend only on what the
        // writer produced.
        inputStream = stream;
    }

    /**
     * Returns the number of bytes available to be read on the stream.
     * @return the number of bytes available to be read on the stream.
     */
    public synchronized int available() throws IOException {

        return inputStream.available();
    }

    /**
     * Closes the stream.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized void close() throws IOException {

        inputStream.close();
    }

    /**
     * Puts a mark at the current point in the stream.
     * @param readlimit The number of bytes that can be read before the mark is
     * invalidated.
     */
    public synchronized void mark(int readlimit) {

        // Locks this wrapper, not the wrapped stream; mark and reset only work if the wrapped
        // stream supports them.
        inputStream.mark(readlimit);
    }

    /**
     * Tests if this <code>InputStream</code> supports marking.
     * @return true, if this input stream supports the <code>mark</code> and
     * <code>reset</code> method; false otherwise.
     */
    public synchronized boolean markSupported() {

        return inputStream.markSupported();
    }

    /**
     * Gets next byte from stream. A read up to the end of the stream will cause
     * an EOF exception.
     */
    public synchronized int read() throws IOException {

        // Unlike the InputStream contract, end of stream throws EOFException instead of returning
        // -1, so callers never see -1 here.
        int datum = inputStream.read();
        if (datum == -1) throw new EOFException("End of data.");
        return datum;
    }

    /**
     * Reads <code>b.length</code> bytes from the stream into the buffer.
     * @see #read(byte[], int, int)
     */
    public synchronized int read(byte[] b) throws IOException {

        // Goes through read(byte[], int, int), so it also either fills all of b or throws.
        return read(b, 0, b.length);
    }

    /**
     * Reads <code>len</code> bytes from the stream into the buffer.
     * @param b the buffer to write to.
     * @param off the offset in the buffer.
     * @param len the number of bytes to read.
     * @return the number of bytes read, always <code>len</code>.
     * @exception EOFException Thrown if the stream ends before all bytes are read.
     * @exception IOException Thrown on I/O error.
     */
    public synchronized int read(byte[] b, int off, int len) throws IOException {

        // Blocks until all len bytes arrive or throws EOFException. A short count is never
        // returned, so len is returned as is; len 0 returns 0 at once.
        StreamUtils.readFully(inputStream, b, off, len);
        return len;
    }

    /**
     * Reads an unsigned two-byte integer from the stream, with the most
     * significant bytes first.
     * @return the next two bytes of the stream.
     * @exception EOFException Thrown if the end of the stream occurs before
     * all of the data is read.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized int readUInt16() throws IOException {

        int datum1 = read();
        int datum2 = read();
        if ((datum1 | datum2) < 0) throw new EOFException();
        // Big-endian: the bytes 0x01 0x02 give 258.
        return (datum1 << 8) | datum2;
    }

    /**
     * Reads an array with its size specified using an unsigned two-byte
     * integer.
     * @return an array read from the stream.
     * @exception EOFException Thrown when the end of stream occurs before all
     * of the data is read.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized byte[] readUInt16Array() throws IOException {

        int length = readUInt16();
        // The length is 0 to 65535; a length of 0 yields an empty array.
        return StreamUtils.readFully(inputStream, length);
    }

    /**
     * Reads an unsigned three-byte integer from the stream, with the most
     * significant bytes first.
     * @return the next three bytes of the stream.
     * @exception EOFException Thrown if the end of the stream occurs before
     * all of the data is read.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized int readUInt24() throws IOException {

        // A UInt16 followed by one more byte: 0x01 0x02 0x03 gives 66051, at most 16777215, which
        // fits in an int.
        int datum1 = readUInt16();
        int datum2 = read();
        if (datum2 < 0) throw new EOFException();
        return (datum1 << 8) | datum2;
    }

    /**
     * Reads an array with its size specified using an unsigned three-byte
     * integer.
     * @return an array read from the stream.
     * @exception EOFException Thrown when the end of stream occurs before all
     * of the data is read.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized byte[] readUInt24Array() throws IOException {

        int length = readUInt24();
        return StreamUtils.readFully(inputStream, length);
    }

    /**
     * Reads an unsigned four-byte integer from the stream, with the most
     * significant bytes first.
     * @return the next four bytes of the stream.
     * @exception EOFException Thrown if the end of the stream occurs before
     * all of the data is read.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized long readUInt32() throws IOException {

        int datum1 = readUInt16();
        int datum2 = readUInt16();
        // The long cast keeps values with the top bit set positive: 0xFFFF, 0xFFFF gives
        // 4294967295. datum2 is always 0 to 65535, so the OR cannot sign-extend.
        return ((long) datum1 << 16) | datum2;
    }

    /**
     * Reads an array with its size specified using an unsigned four-byte
     * integer.
     * @return an array read from the stream.
     * @exception EOFException Thrown when the end of stream occurs before all
     * of the data is read.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized byte[] readUInt32Array() throws IOException {

        long length = readUInt32();
        // Java arrays are int-indexed, so larger lengths are rejected before any data is read. The
        // four length bytes have already been consumed.
        if (length > Integer.MAX_VALUE) { throw new IOException(UtilsLogFacility.getString("Utils_TLSLengthToLong", new Object[] { new Long(length) })); }
        return StreamUtils.readFully(inputStream, (int) length);
    }

    /**
     * Reads an unsigned one-byte integer from the stream.
     * @return the next byte of the stream.
     * @exception EOFException Thrown if the end of the stream occurs before
     * all of the data is read.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized int readUInt8() throws IOException {

        // Always 0 to 255.
        int datum = read();
        if (datum < 0) throw new EOFException();
        return datum;
    }

    /**
     * Reads an array with its size specified using an unsigned one-byte
     * integer.
     * @return an array read from the stream.
     * @exception EOFException Thrown when the end of stream occurs before all
     * of the data is read.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized byte[] readUInt8Array() throws IOException {

        int length = readUInt8();
        // The length is 0 to 255; 0 yields an empty array.
        return StreamUtils.readFully(inputStream, length);
    }

    /**
     * Resets the stream to the mark.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized void reset() throws IOException {

        inputStream.reset();
    }
}
