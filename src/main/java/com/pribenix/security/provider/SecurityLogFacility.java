/*
 * Turns message IDs into localized text from one resource bundle, loaded once when the class
 * initializes and shared by every caller, so the provider's exceptions can build their messages;
 * the overload with arguments fills those values into the text.
 */
package com.pribenix.security.provider;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class SecurityLogFacility {
	// Our resource bundle name
	//
	private final static String RESOURCE_BUNDLE = "com.pribenix.resources.security.provider.SecurityMessages";

	// Our log facility object instance
	//
	private final static LogFacility LOG = new LogFacilityString("Security", ResourceBundle.getBundle(RESOURCE_BUNDLE));

	private SecurityLogFacility() {
	}

	static LogFacility getLogFacility() {
		return LOG;
	}

	static String getMessage(String messageID) {
		return LOG.getString(messageID);
	}

	static String getMessage(String messageID, Object[] messageArgs) {
		return LOG.getString(messageID, messageArgs);
	}
}
