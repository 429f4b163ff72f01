/*
 * Holds one static log facility for the CMP connection code, built from its resource bundle when
 * the class loads, and forwards key lookups, with or without arguments, to it.
 */
package com.pribenix.protocols.pkix.cmp;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class CMPConnectionLogFacility
{
	private CMPConnectionLogFacility()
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

	private static final LogFacility facility = new LogFacilityString("CMPConnection", ResourceBundle.getBundle("com.pribenix.resources.protocols.pkix.cmp.CMPConnectionMessages"));
}
