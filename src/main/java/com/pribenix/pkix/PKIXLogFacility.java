package com.pribenix.pkix;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * This class is only for PKIX internal use.
 * It is a singleton class which encapsulates a unique <code>LogFacility</code>
 * object for PKIX.
 * It is used to simplify getting messages from a resource bundle.
 */
class PKIXLogFacility {

	// Attributes
	private static final LogFacility facility = new LogFacilityString("PKIX",
		 ResourceBundle.getBundle("com.pribenix.resources.pkix.PKIXMessages"));

	/**
	 * Private constructor, so this class is not instantiable.
	 */
	private PKIXLogFacility() {}

	/**
	 * Get the only facility object
	 * @return The <code>LogFacility</code> for PKIX
	 */
	static LogFacility getFacility() {
		// The facility and its bundle are created once, when the class is first initialised; a
		// missing bundle makes that initialisation fail, and every later use of this class fails
		// with it.
		return facility;
	}

	/**
	 * Shortcut to get a <code>String</code> message.
	 * @param str		The <code>String</code> key that uniquely identifies
	 *					the message. This key will be used against the resource this class
	 *					is associated with to fetch the corresponding <code>String</code>.
	 * @return			The pure <code>String</code> message.
	 */
	static String getString(String str) {
		// Keys are looked up in the same PKIX bundle as getFacility uses.
		return facility.getString(str);
	}

	/**
	 * Shortcut to get a <code>String</code> message.
	 * @param str		The <code>String</code> key that uniquely identifies
	 *					the message. This key will be used against the resource this class
	 *					is associated with to fetch the corresponding <code>String</code>.
	 * @param params	Optional parameters to format the message.
	 * @return			The formatted<code>String</code> message.
	 */
	static String getString(String str, Object [] params) {
		return facility.getString(str, params);
	}
}
