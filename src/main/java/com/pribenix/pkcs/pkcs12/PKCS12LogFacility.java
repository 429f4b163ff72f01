/*
 * Holds one shared log facility for the PKCS#12 code, labelled PKCS#12 and backed by the
 * PKCS12Messages resource bundle, and looks message strings up through it.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class PKCS12LogFacility
{
    private static final LogFacility facility = new LogFacilityString("PKCS#12", ResourceBundle
            .getBundle("com.pribenix.resources.pkcs.pkcs12.PKCS12Messages"));

    private PKCS12LogFacility()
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
}
