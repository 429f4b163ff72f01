/*
 * A package-private holder for one LogFacility tied to the PKCS11 message bundle, which it uses to
 * log errors and look up localized message text.
 */
package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class PKCS11LogFacility {
    /**
     * The bundle is loaded while the class initializes; if it is missing, getBundle throws and
     * this class cannot be used.
     */
    private static final LogFacility facility =
        new LogFacilityString("PKCS11", ResourceBundle.getBundle("com.pribenix.resources.pkcs.pkcs11.PKCS11Messages"));

    private PKCS11LogFacility() {
    }

    static LogFacility getFacility() {
        return facility;
    }

    static String getString(String key) {
        return facility.getString(key);
    }

    static String getString(String key, Object[] values) {
        return facility.getString(key, values);
    }

}
