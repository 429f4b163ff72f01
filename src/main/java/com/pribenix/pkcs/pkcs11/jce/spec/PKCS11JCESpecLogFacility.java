/*
 * Holds the single log facility of this package, built once when the class is initialised, and
 * passes message lookups on to it.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * The LogFacility for this package.
 */
class PKCS11JCESpecLogFacility {
    private static final LogFacility facility;

    private PKCS11JCESpecLogFacility() {
    }

    static LogFacility getFacility() {
        return facility;
    }

    static String getString(String key) {
        return facility.getString(key);
    }

    static String getString(String key, Object[] args) {
        return facility.getString(key, args);
    }

    static {
        // ResourceBundle.getBundle throws MissingResourceException if the bundle is absent, which
        // makes class initialisation fail.
        facility = new LogFacilityString("PKCS11JCESpec", ResourceBundle.getBundle("com.pribenix.resources." + "pkcs.pkcs11.jce.spec" + '.' + "PKCS11JCESpecMessages"));
    }
}
