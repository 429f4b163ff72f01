package com.pribenix.pkcs.pkcs3;

/**
 * The PKCS3Package interface defines constants used by the PKCS #3 package.
 */
public interface PKCS3Package {

// Options

    /**
     * Encoding option for the PKCS #3 package.
     */
    public static final boolean ENCODING = true;

// Algorithm Object Identifiers

    /** The root identifier for the PKCS #3 (Diffie-Hellman Keys) Object Identifier. */
    public static final String PKCS_3       = "1.2.840.113549.1.3";

    /** The Diffie-Hellman key-agreement Object Identifier. */
    public static final String DHKeyAgreement = PKCS_3 + ".1";
}
