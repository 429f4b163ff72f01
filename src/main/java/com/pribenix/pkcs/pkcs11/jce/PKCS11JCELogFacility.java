/*
 * Holds one message facility, backed by the module's resource bundle. Static helpers expose it and
 * format tagged messages from it. The bundle is loaded when the class initialises.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class PKCS11JCELogFacility
{
	private static final LogFacility facility =
		new LogFacilityString( "PKCS11JCE", ResourceBundle.getBundle( "com.pribenix.resources.pkcs.pkcs11.jce.PKCS11JCEMessages" ) );


	private PKCS11JCELogFacility()
	{
	}


	static LogFacility getFacility()
	{
		return facility;
	}


	static String getString ( String tag )
	{
		return facility.getString( tag );
	}


	static String getString ( String tag, Object[] args )
	{
		return facility.getString( tag, args );
	}
}
