package com.pribenix.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class decorates the <code>OutputStream</code> specified by the sender
 * to write data in the TLS stream layout.<br>
 * <br>
 *   A number of records are supported:<br>
 * &nbsp;&nbsp;   UInt8  A byte<br>
 * &nbsp;&nbsp;   UInt16 Two bytes, most significant bytes first<br>
 * &nbsp;&nbsp;   UInt24 Three bytes, most significant bytes first<br>
 * &nbsp;&nbsp;   UInt32 Four bytes, most significant bytes first<br>
 * <br>
 *   Variable length data is encoded in the stream as a length followed by the
 *   data.  The length is itself a byte, 2 bytes, 3 bytes or 4 bytes long.<br>
 * <br>
 *   Sample writing code:<br>
 * <pre>
 *   Socket socket = serverSocket.accept();
 *   OutputStream outputStream = socket.getOutputStream();
 *   TLSOutputStream tlsStream = new TLSOutputStream(outputStream);
 *   tlsStream.writeUInt16(intValue);
 * </pre>
 *   @see TLSInputStream
 */

public class TLSOutputStream extends OutputStream {

    /** The decorated <code>OutputStream</code>. */
    private OutputStream outputStream;

    /**
     * Constructs a <code>TLSOutputStream</code>.
     * @param stream The <code>OutputStream</code> to use.
     */
    public TLSOutputStream(OutputStream stream) {

        super();

        outputStream = stream;
    }

    /**
     * Closes the <code>OutputStream</code>.
     * @exception IOException Thrown on I/O error.
     */
    public synchronized void close() throws IOException {

        outputStream.close();
    }

    /**
     * Flushes the <code>OutputStream</code>.
     * @exception IOException Thrown on I/O error.
     */
    public synchronized void flush() throws IOException {

        outputStream.flush();
    }

    /**
     * Writes the specified byte to this stream.
     * @param b the <code>byte</code> to be written.
     * @exception IOException Thrown on I/O error.
     */
    public synchronized void write(int b) throws IOException {

        // OutputStream.write(int) keeps only the low 8 bits, which the UIntNN writers rely on to
        // drop the upper bits.
        outputStream.write(b);
    }

    /**
     * Writes <code>b.length</code> bytes from the specified byte array to this
     * stream.  The number of bytes written is <code>b.length</code>.
     * @param b the data.
     * @exception IOException Thrown on I/O error.
     */
    public synchronized void write(byte[] b) throws IOException {

        // Goes straight to the decorated stream with no length prefix.
        outputStream.write(b);
    }

    /**
     * Writes the two-byte integer to the stream, with the most significant
     * bytes first.
     * @param i the value to be written.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized void writeUInt16(int i) throws IOException {

        // 258 is written as 0x01 0x02. Bits above 16 are dropped without error.
        write(i >> 8);
        write(i);
    }

    /**
     * Writes an array to the stream, preceded by an unsigned two-byte length
     * that gives the size of the array.
     * @param in the array to be written.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized void writeUInt16Array(byte[] in) throws IOException {

        // Null and empty arrays both go out as length 0, so a reader receives an empty array in
        // both cases.
        if (in == null || in.length == 0) {
            writeUInt16(0);
            return;
        }
        // Checked before anything is written, so an oversized array leaves the stream untouched.
        if (in.length > 65535) {
            throw new IOException(UtilsLogFacility.getString("Utils_TLSArrayToLong", new Object[] { new Integer(in.length), new Integer(65535) }));
        }
        writeUInt16(in.length);
        write(in);
    }

    /**
     * Writes the 3-byte integer to the stream, with the most significant
     * bytes first.
     * @param i the value to be written.
     * @exception IOException Thrown on I/O errors.
     */
    protected void writeUInt24(int i) throws IOException {

        // 66051 is written as 0x01 0x02 0x03; bits above 24 are dropped.
        write(i >> 16);
        write(i >> 8);
        write(i);
    }

    /**
     * Writes an array to the stream, preceded by an unsigned three-byte length
     * that gives the size of the array.
     * @param in the array to be written.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized void writeUInt24Array(byte[] in) throws IOException {

        if (in == null || in.length == 0) {
            writeUInt24(0);
            return;
        }
        if (in.length > 16777215) {
            throw new IOException(UtilsLogFacility.getString("Utils_TLSArrayToLong", new Object[] { new Integer(in.length), new Integer(16777215) }));
        }
        writeUInt24(in.length);
        write(in);
    }

    /**
     * Writes the four-byte integer to the stream, with the most significant
     * bytes first.
     * @param i the value to be written.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized void writeUInt32(long i) throws IOException {

        // Shifts in long before the cast; 4294967295 is written as 0xFF 0xFF 0xFF 0xFF.
        write((int) (i >> 24));
        write((int) (i >> 16));
        write((int) (i >> 8));
        write((int) (i));
    }

    /**
     * Writes an array to the stream, preceded by an unsigned four-byte length
     * that gives the size of the array.
     * @param in the array to be written.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized void writeUInt32Array(byte[] in) throws IOException {

        if (in == null || in.length == 0) {
            writeUInt32(0);
            return;
        }
        // No bound check is needed because any array length fits in four unsigned bytes.
        writeUInt32(in.length);
        write(in);
    }

    /**
     * Writes the one-byte integer to the stream.
     * @param i the <code>byte</code> to be written.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized void writeUInt8(int i) throws IOException {

        write(i);
    }

    /**
     * Writes an array to the stream, preceded by an unsigned one-byte length
     * that gives the size of the array.
     * @param in the array to be written.
     * @exception IOException Thrown on I/O errors.
     */
    public synchronized void writeUInt8Array(byte[] in) throws IOException {

        if (in == null || in.length == 0) {
            writeUInt8(0);
            return;
        }
        // One byte can hold at most 255, so longer arrays are rejected before anything is written.
        if (in.length > 255) {
            throw new IOException(UtilsLogFacility.getString("Utils_TLSArrayToLong", new Object[] { new Integer(in.length), new Integer(255) }));
        }
        writeUInt8(in.length);
        write(in);
    }
}
