package com.pribenix.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;

/**
 * This class performs commonly-used array operations: hex dumps, comparison,
 * resizing, conversion between octets and integers, and encoding of
 * <code>Encodable</code> and <code>Serializable</code> objects.
 */
public class ArrayUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ArrayUtils() {
    }

    /**
     * Returns a multi-line hex dump of the array, 16 octets a line; each
     * line begins with a line break and <code>indent</code> blanks.
     * @param indent The indentation of each line.
     * @param buf The octets.
     * @return The hex dump.
     */
    public static String toHex(int indent, byte[] buf) {

        StringBuffer sb = new StringBuffer();
        if (buf == null) {
            return sb.toString();
        }
        for (int i = 0; i < buf.length; i += 16) {
            sb.append(StringUtils.NL).append(Indent.indent(indent));
            sb.append(toHex(buf, i, Math.min(16, buf.length - i), ' '));
        }
        return sb.toString();
    }

    /**
     * Returns the array as hex digits without separator, e.g. "AABB".
     */
    public static String toHex(byte[] buf) {

        return (buf == null) ? "" : toHex(buf, 0, buf.length, (char) 0);
    }

    /**
     * Returns the array as hex digits separated by <code>sep</code>, e.g. "AA:BB".
     */
    public static String toHex(byte[] buf, char sep) {

        return (buf == null) ? "" : toHex(buf, 0, buf.length, sep);
    }

    /**
     * Returns <code>len</code> octets of the array from <code>off</code> as hex
     * digits separated by <code>sep</code> (no separator if it is 0).
     */
    public static String toHex(byte[] buf, int off, int len, char sep) {

        StringBuffer sb = new StringBuffer();
        for (int i = off; i < off + len; i++) {
            if (i > off && sep != 0) {
                sb.append(sep);
            }
            sb.append(HEX[(buf[i] >> 4) & 0x0F]).append(HEX[buf[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Returns the octets of a string of hex digits (two a octet).
     * @exception IllegalArgumentException if the string holds a non-hex character or an odd count.
     */
    public static byte[] fromHex(String hex) {

        if ((hex.length() & 1) != 0) {
            throw new IllegalArgumentException(hex);
        }
        byte[] buf = new byte[hex.length() / 2];
        for (int i = 0; i < buf.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException(hex);
            }
            buf[i] = (byte) ((hi << 4) | lo);
        }
        return buf;
    }

    /**
     * Compares two arrays; two nulls are equal.
     */
    public static boolean areEqual(byte[] a, byte[] b) {

        return java.util.Arrays.equals(a, b);
    }

    /**
     * Compares two arrays; two nulls are equal.
     */
    public static boolean areEqual(int[] a, int[] b) {

        return java.util.Arrays.equals(a, b);
    }

    /**
     * Compares <code>len</code> octets of <code>a</code> from <code>aOff</code>
     * with those of <code>b</code> from <code>bOff</code>.
     */
    public static boolean areEqual(byte[] a, int aOff, byte[] b, int bOff, int len) {

        if (a == null || b == null) {
            return a == b;
        }
        if (aOff + len > a.length || bOff + len > b.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (a[aOff + i] != b[bOff + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a copy of the array with the new length; a null array gives
     * a new zero-filled one.
     */
    public static byte[] expand(byte[] buf, int newLen) {

        return (buf == null) ? new byte[newLen] : java.util.Arrays.copyOf(buf, newLen);
    }

    /**
     * Returns a copy of the array with the new length.
     */
    public static int[] expand(int[] buf, int newLen) {

        return (buf == null) ? new int[newLen] : java.util.Arrays.copyOf(buf, newLen);
    }

    /**
     * Returns a copy of the array with the new length.
     */
    public static long[] expand(long[] buf, int newLen) {

        return (buf == null) ? new long[newLen] : java.util.Arrays.copyOf(buf, newLen);
    }

    /**
     * Returns a copy of the array with the new length, of the same
     * component type as the source.
     */
    public static Object[] expand(Object[] buf, int newLen) {

        return java.util.Arrays.copyOf(buf, newLen);
    }

    /**
     * Returns a copy of the array, of the same component type, with
     * <code>item</code> appended.
     */
    public static Object[] increment(Object[] buf, Object item) {

        Object[] res = expand(buf, buf.length + 1);
        res[buf.length] = item;
        return res;
    }

    /**
     * Returns <code>len</code> octets of the array from <code>off</code>.
     */
    public static byte[] subarray(byte[] buf, int off, int len) {

        byte[] res = new byte[len];
        System.arraycopy(buf, off, res, 0, len);
        return res;
    }

    /**
     * Returns the octets of <code>a</code> followed by those of <code>b</code>.
     */
    public static byte[] concatenate(byte[] a, byte[] b) {

        byte[] res = expand(a, a.length + b.length);
        System.arraycopy(b, 0, res, a.length, b.length);
        return res;
    }

    /**
     * Returns the first <code>len</code> octets of the array.
     */
    public static byte[] trim(byte[] buf, int len) {

        return subarray(buf, 0, len);
    }

    /**
     * Sets <code>len</code> octets of the array from <code>off</code> to <code>v</code>.
     */
    public static void fill(byte[] buf, int off, byte v, int len) {

        java.util.Arrays.fill(buf, off, off + len, v);
    }

    /**
     * Returns the 4 octets of the value, big-endian.
     */
    public static byte[] toBytes(int v) {

        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    /**
     * Returns the 8 octets of the value, big-endian.
     */
    public static byte[] toBytes(long v) {

        return concatenate(toBytes((int) (v >>> 32)), toBytes((int) v));
    }

    /**
     * Converts <code>nInts</code> big-endian groups of 4 octets to integers.
     */
    public static void bytesToInts(byte[] src, int srcOff, int[] dst, int dstOff, int nInts) {

        for (int i = 0; i < nInts; i++, srcOff += 4) {
            dst[dstOff + i] = ((src[srcOff] & 0xFF) << 24) | ((src[srcOff + 1] & 0xFF) << 16)
                | ((src[srcOff + 2] & 0xFF) << 8) | (src[srcOff + 3] & 0xFF);
        }
    }

    /**
     * Converts <code>nInts</code> integers to big-endian groups of 4 octets.
     */
    public static void intsToBytes(int[] src, int srcOff, byte[] dst, int dstOff, int nInts) {

        for (int i = 0; i < nInts; i++, dstOff += 4) {
            int v = src[srcOff + i];
            dst[dstOff] = (byte) (v >>> 24);
            dst[dstOff + 1] = (byte) (v >>> 16);
            dst[dstOff + 2] = (byte) (v >>> 8);
            dst[dstOff + 3] = (byte) v;
        }
    }

    /**
     * Converts octets in ASN.1 bit order (the most significant bit of the
     * first octet is bit 0) to <code>nInts</code> integers where bit b has
     * the value 1&lt;&lt;b; octets beyond the source are read as 0.
     */
    public static void bytesToIntsLE(byte[] src, int srcOff, int[] dst, int dstOff, int nInts) {

        for (int k = 0; k < nInts; k++) {
            int v = 0;
            for (int j = 0; j < 4; j++) {
                int idx = srcOff + 4 * k + j;
                int b = (idx < src.length) ? (Integer.reverse(src[idx] & 0xFF) >>> 24) : 0;
                v |= b << (8 * j);
            }
            dst[dstOff + k] = v;
        }
    }

    /**
     * The inverse of <code>bytesToIntsLE</code>: writes <code>nBytes</code>
     * octets; integers beyond the source are read as 0.
     */
    public static void intsToBytesLE(int[] src, int srcOff, byte[] dst, int dstOff, int nBytes) {

        for (int i = 0; i < nBytes; i++) {
            int idx = srcOff + i / 4;
            int v = (idx < src.length) ? (src[idx] >>> (8 * (i % 4))) & 0xFF : 0;
            dst[dstOff + i] = (byte) (Integer.reverse(v) >>> 24);
        }
    }

    /**
     * Orders two octet strings as DER orders SET OF: unsigned
     * lexicographic, the shorter first on an equal prefix.
     * @return negative, zero or positive.
     */
    public static int order(byte[] a, byte[] b) {

        return java.util.Arrays.compareUnsigned(a, b);
    }

    /**
     * Returns the encoding of the object.
     */
    public static byte[] encode(Encodable obj) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        obj.encode(out);
        return out.toByteArray();
    }

    /**
     * Decodes the octets into <code>target</code> and returns it.
     */
    public static Encodable decode(Encodable target, byte[] buf) throws IOException {

        target.decode(new ByteArrayInputStream(buf));
        return target;
    }

    /**
     * Returns the Java serialization of the object.
     */
    public static byte[] serialize(Serializable obj) throws ObjectStreamException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(obj);
        }
        catch (ObjectStreamException e) {
            throw e;
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * Restores an object from its Java serialization.
     */
    public static Object deserialize(byte[] buf) throws ClassNotFoundException, ObjectStreamException {

        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buf))) {
            return ois.readObject();
        }
        catch (ObjectStreamException e) {
            throw e;
        }
        catch (IOException e) {
            throw new StreamCorruptedException(e.toString());
        }
    }
}
