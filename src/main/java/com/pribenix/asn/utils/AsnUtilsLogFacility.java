package com.pribenix.asn.utils;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

// Log facility
class AsnUtilsLogFacility {

    // facility name and resource bundle name
    private static final LogFacility facility =
            new LogFacilityString(
                    "AsnUtils",
                    ResourceBundle.getBundle("com.pribenix.resources.asn.utils.AsnUtilsMessages"));

    // private constructor to prevent instantiation
    private AsnUtilsLogFacility() {
    }

    // retrieve log facility
    static LogFacility getFacility() {
        // Every lookup goes through this one facility, built when the class loads, so a missing
        // resource bundle makes first use of this class fail.
        return facility;
    }

    // retrieve localized message string
    static String getString(String id) {
        return facility.getString(id);
    }

    // retrieve localized and formatted message string
    static String getString(String id, Object[] args) {
        return facility.getString(id, args);
    }
}
