package com.pribenix.pkcs.pkcs5;

/**
 * The PKCS5Package interface defines constants used by the PKCS #5 packages.
 */
public interface PKCS5Package {

// Options

    /**
     * Encoding option for the PKCS #5 package.
     */
    public static final boolean ENCODING = true;

// Algorithm Object Identifiers

    /** The root identifier for the PKCS #5 (Password-Based Cryptography Standard) Object Identifier. */
    public static final String PKCS_5       = "1.2.840.113549.1.5";

    /**
     * Each suffix is appended to PKCS_5, so SHA1_DES_CBC is "1.2.840.113549.1.5.10". The suffixes
     * are not listed in numeric order.
     */
    public static final String MD2_DES_CBC  = PKCS_5 + ".1";
    public static final String MD5_DES_CBC  = PKCS_5 + ".3";
    public static final String SHA1_DES_CBC = PKCS_5 + ".10";
    public static final String MD2_RC2_CBC  = PKCS_5 + ".4";
    public static final String MD5_RC2_CBC  = PKCS_5 + ".6";
    public static final String SHA1_RC2_CBC = PKCS_5 + ".11";
}
