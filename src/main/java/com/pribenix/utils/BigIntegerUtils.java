package com.pribenix.utils;

import java.math.BigInteger;

/**
 * This class converts <code>BigInteger</code> values to unsigned octets.
 */
public class BigIntegerUtils {

    private BigIntegerUtils() {
    }

    /**
     * Returns the unsigned magnitude of the value, without a leading zero
     * sign octet.
     */
    public static byte[] byteArray(BigInteger value) {

        byte[] buf = value.toByteArray();
        if (buf.length > 1 && buf[0] == 0) {
            buf = ArrayUtils.subarray(buf, 1, buf.length - 1);
        }
        return buf;
    }

    /**
     * Returns the unsigned magnitude of the value, left-padded with zeros
     * to <code>len</code> octets.
     */
    public static byte[] byteArray(BigInteger value, int len) {

        byte[] buf = byteArray(value);
        if (buf.length >= len) {
            return buf;
        }
        byte[] res = new byte[len];
        System.arraycopy(buf, 0, res, len - buf.length, buf.length);
        return res;
    }
}
