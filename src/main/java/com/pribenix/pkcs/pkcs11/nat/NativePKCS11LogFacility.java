/*
 * Holds one shared log facility whose message texts come from the NativePKCS11Messages resource
 * bundle, and looks up message strings by key for the package, with or without arguments.
 */
package com.pribenix.pkcs.pkcs11.nat;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class NativePKCS11LogFacility {
    /**
     * The facility is built when the class initializes, so a missing bundle makes getBundle throw
     * and the class fails to initialize.
     */
    private static final LogFacility facility = new LogFacilityString("NativePKCS11", ResourceBundle.getBundle("com.pribenix.resources.pkcs.pkcs11.nat.NativePKCS11Messages"));

    private NativePKCS11LogFacility() {
    }

    static LogFacility getFacility() {
        return facility;
    }

    static String getString(String front) {
        return facility.getString(front);
    }

    static String getString(String front, Object[] o) {
        return facility.getString(front, o);
    }
}
