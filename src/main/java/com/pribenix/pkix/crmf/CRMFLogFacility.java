/*
 * Holds one shared log facility named PKIX-CRMF, backed by the CRMF message bundle, and forwards
 * key lookups to it. The private constructor keeps the class static-only.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class CRMFLogFacility {
	private static final LogFacility facility = 
	new LogFacilityString(
		"PKIX-CRMF",
		ResourceBundle.getBundle("com.pribenix.resources.pkix.crmf.CRMFMessages")
	);
	private CRMFLogFacility() {}

	static LogFacility getFacility() {
		return facility;
	}

	static String getString(String key) {
		return facility.getString(key);
	}
	
	static String getString(String key, Object[] arguments) {
		return facility.getString(key, arguments);
	}
}
