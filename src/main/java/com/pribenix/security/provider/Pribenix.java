/*
 * A Java security provider whose service entries come from a properties resource that is loaded
 * once, when the class initializes. The resource path is read from a system property and falls
 * back to a default map. Each instance built afterwards copies every loaded key and value into
 * itself.
 */
package com.pribenix.security.provider;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.security.Provider;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public final class Pribenix extends Provider {
    public static final String NAME = "Pribenix";
    public static final double VERSION = 1.0;
    public static final String INFO = NAME + " Security Provider v" + VERSION;
    private static final String DEFAULT_MAP = "com/pribenix/config/security/algorithms.map";
    private static final String ALGORITHMS_PROPERTY = "pribenix.securityAlgorithms";

    // Provider entries loaded from the algorithm map resource
    private static Parameters algorithmMap = new Parameters();

    static {
        String map = DEFAULT_MAP;

        try {
            // A SecurityException from reading the property is swallowed, so the default map path
            // stays in use.
            map = SystemAccess.getSystemAccess().getProperty(ALGORITHMS_PROPERTY, DEFAULT_MAP);
        } catch (SecurityException se) {
        }

        try {
            InputStream is = ApplicationUtils.getResource(map);

            // A missing resource only logs the map path; the map stays empty and new instances
            // register no services.
            if (is == null) {
                StaticLog.write(SecurityLogFacility.getLogFacility(), 2,
                    "Security_AlgorithmMap", new Object[] { map });
            } else {
                ((Properties) algorithmMap).load(is);
                is.close();
            }
        } catch (Throwable t) {
            // Any load failure logs both the throwable and the map path, keeping whatever entries
            // were loaded before the failure.
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, t);
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2,
                "Security_AlgorithmMap", new Object[] { map });
        }
    }

    public Pribenix() {
        super(NAME, VERSION, INFO);

        // Keys come from the Hashtable view in no set order, and each key and its value are passed
        // unchanged to put.
        for (Enumeration e = ((Hashtable) algorithmMap).keys(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            put(key, ((Hashtable) algorithmMap).get(key));
        }
    }
}
