/*
 * Loads one shared log facility tagged "WTLS", backed by a message bundle, and looks up its
 * messages by key, optionally filled in with arguments.
 */
package com.pribenix.wtls;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class WTLSLogFacility {

    /**
     * Built once at class load; if the bundle is not found, getBundle throws and class
     * initialization fails.
     */
    private static final LogFacility facility = new LogFacilityString("WTLS", ResourceBundle.getBundle("com.pribenix.resources.wtls.WTLSMessages"));

    static LogFacility getFacility() {
        return facility;
    }

    static String getString(String key) {
        return facility.getString(key);
    }

    static String getString(String key, Object[] args) {
        return facility.getString(key, args);
    }
}
