/*
 * Holds one shared LogFacility for the security package, built from a resource bundle, and exposes
 * it and its message lookups through static methods. The private constructor prevents
 * instantiation.
 */
package com.pribenix.security;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class SecurityLogFacility {

    private static final LogFacility facility = new LogFacilityString(
            "Security",
            ResourceBundle.getBundle("com.pribenix.resources.security.SecurityMessages"));

    private SecurityLogFacility() {}

    static LogFacility getFacility() {
        return facility;
    }

    static String getString(String key) {
        return facility.getString(key);
    }

    static String getString(String key, Object[] params) {
        return facility.getString(key, params);
    }
}
