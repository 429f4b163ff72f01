package com.pribenix.cms;

/**
 * Package wide settings.
 */
public interface CMSPackage {

	/**
	 * Modes. false if "implicit", true if "explicit".
	 */
	public static boolean EXPLICIT = false;

}
