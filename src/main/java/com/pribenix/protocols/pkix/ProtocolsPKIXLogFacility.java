/*
 * Holds one static log facility for this package, built from its resource bundle when the class
 * loads, and forwards key lookups, with or without format arguments, to it.
 */
package com.pribenix.protocols.pkix;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class ProtocolsPKIXLogFacility
{
	private ProtocolsPKIXLogFacility()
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

	private static final LogFacility facility = new LogFacilityString("ProtocolsPKIX", ResourceBundle.getBundle("com.pribenix.resources.protocols.pkix.ProtocolsPKIXMessages"));
}
