/*
 * Keeps one shared log facility for the package, built at class load from the CMS message bundle,
 * and exposes it and its message lookups through static methods.
 */
package com.pribenix.cms;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class CMSLogFacility
{
    /**
     * If the bundle cannot be found, getBundle throws and this class fails to initialize.
     */
    private static final LogFacility facility = new LogFacilityString("PKIX-CMS", ResourceBundle
            .getBundle("com.pribenix.resources.cms.CMSMessages"));

    private CMSLogFacility()
    {
    }

    static LogFacility getFacility()
    {
        return facility;
    }

    static String getString(String key)
    {
        return facility.getString(key);
    }

    static String getString(String key, Object[] args)
    {
        return facility.getString(key, args);
    }
}
