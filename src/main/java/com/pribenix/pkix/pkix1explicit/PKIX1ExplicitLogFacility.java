package com.pribenix.pkix.pkix1explicit;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/** This class contains the implementation of a facility that contains all of
 * the log strings that may be generated in the "com.pribenix.pkix.pkix1explicit" package.
 */
class PKIX1ExplicitLogFacility {
	/**
	 * The bundle is loaded when the class is initialized. If it is missing, the first use of this
	 * class fails with ExceptionInInitializerError.
	 */
	private static final LogFacility facility = new LogFacilityString("PKIX1Explicit", ResourceBundle.getBundle("com.pribenix.resources.pkix.pkix1explicit.PKIX1ExplicitMessage"));
//=============================================================
private PKIX1ExplicitLogFacility () {}
//=============================================================
/** Get the LogFacility that is used by the classes of this package.
 * The getString() method used by this class accesses this facility.
 */
static LogFacility getFacility() {
	return facility;
}
//=============================================================
/** This method provides easy access to the generic facility string. It obtains
 * the string from the facility indicated in the "key" parameter.
 * @param key the key that selects the desired string from the facility.
 * @returns the string from the facility.
 * @see {@link #getFacility()}
 */
static String getString(String key) {
	return facility.getString(key);
}
//=============================================================
/** This method provides easy access to the generic facility string. It obtains
 * the string from the facility indicated in the "key" parameter.
 * @param key the key which selects the desired string from the facility.
 * @param params the parameters to use in creating the result string.
 * @returns the string from the facility.
 * @see {@link #getFacility()}
 */
static String getString(String key, Object[] params) {
	return facility.getString(key, params);
}
//=============================================================
}
