package com.pribenix.utils;

/**
 * This class encodes octets to Base64 text and decodes them back.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * Decodes Base64 text; line breaks and other white space are ignored.
     * @exception IllegalArgumentException if the text is not Base64.
     */
    public static byte[] decode(String text) {

        return java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
    }

    /**
     * Encodes the octets as one line of Base64 text.
     */
    public static String encode(byte[] buf) {

        return java.util.Base64.getEncoder().encodeToString(buf);
    }

    /**
     * Encodes the octets as one line of Base64 text.
     */
    public static String encodeAsString(byte[] buf) {

        return encode(buf);
    }
}
