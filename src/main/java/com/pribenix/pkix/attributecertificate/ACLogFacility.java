package com.pribenix.pkix.attributecertificate;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Creates a new Log Facility for the messages which are part of this bundle.
 */
class ACLogFacility {
    /**
     * Holds the single instance of the LogFacilityString which is to be used for
     * this bundle.
     */
    private static final LogFacility facility =
            new LogFacilityString("AC",
                    ResourceBundle.getBundle("com.pribenix.resources.pkix.attributecertificate.AttributeCertificateMessages")
);

    /**
     * Never instantiate this class.  All methods are static.
     */
    private ACLogFacility() {
}

    /**
     * @return the single instance of the LogFacility found in this bundle.
     */
    static LogFacility getFacility() {
        // Every caller shares this one instance.
        return facility;
}

    /**
     * @param key the key used to look up the message in the bundle.
     * @return the value of the message found in the bundle.
     */
    static String getString(String key) {
        // Keys not in the bundle are handled by LogFacilityString.
        return facility.getString(key);
}

    /**
     * @param key the key used to look up the message in the bundle.
     * @param params the parameters to be applied to the found message.
     * @return the value of the message found in the bundle.
     */
    static String getString(String key, Object[] params) {
        return facility.getString(key, params);
}
}
