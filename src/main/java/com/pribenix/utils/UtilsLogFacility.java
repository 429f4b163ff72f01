package com.pribenix.utils;

import java.util.ResourceBundle;

/**
 * Proxy class for the Utilities log facility. This class is package private
 * and meant to be for internal use only.
 * <p>
 */

class UtilsLogFacility {

    // The facility for this part.
    private static final LogFacility facility = new LogFacilityString("Utilities",
            ResourceBundle.getBundle("com.pribenix.resources.utils.UtilsMessages"));

    private UtilsLogFacility() {}

    // Exposed to internal clients only.
    static LogFacility getFacility() {
        // The single facility is built when this class is first loaded; if the UtilsMessages
        // bundle is missing, ResourceBundle.getBundle throws MissingResourceException and the
        // class fails to initialize.
        return facility;
    }

    // Exposed to internal clients only.
    static String getString(String key) {
        return facility.getString(key);
    }

    // Exposed to internal clients only.
    static String getString(String key, Object[] params) {
        return facility.getString(key, params);
    }
}
