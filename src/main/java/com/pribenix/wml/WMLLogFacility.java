/*
 * Looks up localized message strings by key for the WML package. It does this through one
 * LogFacility built from a message bundle under the name "WML".
 */
package com.pribenix.wml;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class WMLLogFacility {
	/**
	 * The bundle loads once, during class initialization. If it is missing, getBundle throws
	 * MissingResourceException and this class fails to load.
	 */
	private static final LogFacility	facility	= new LogFacilityString("WML", ResourceBundle.getBundle("com.pribenix.resources.wml.WMLMessages"));

	static LogFacility getFacility() {
		return(facility);
	}

	static String getString(String key) {
		return(facility.getString(key));
	}

	static String getString(String key, Object[] args) {
		return(facility.getString(key, args));
	}
}
