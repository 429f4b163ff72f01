package com.pribenix.pkcs.pkcs6;

/**
 * The PKCS6Package interface defines constants used by the PKCS #6 package.
 */
public interface PKCS6Package {

// Constants

    /**
     * Encoding option for the PKCS #6 package.
     */
    public static final boolean ENCODING = true;
}
