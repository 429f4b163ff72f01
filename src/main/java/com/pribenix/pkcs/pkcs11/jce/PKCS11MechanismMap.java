/*
 * Builds two lookup tables once, at class load, from a properties resource whose path comes from a
 * system property or a default. Entries "a2m.<alg>.<key>" fill mechMap as lowercased alg to
 * lowercased key to mechanism number. Entries "m2a.<alg>.<field>" fill algMap as lowercased alg to
 * mechanism number to value. Mechanism numbers are read by reflection from static int fields of
 * PKCS11Mechanism. Lookups return -1 or null when nothing matches.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Maps algorithm names to PKCS#11 mechanisms and back, as read from a mechanism map file.
 */
public class PKCS11MechanismMap
{
	private static final String MAP_LOCATION     = "pribenix.pkcs11.mechMap";
	private static final String DEF_MAP_LOC      = "com/pribenix/config/pkcs11/mechanisms.map";
	private static final String MECH_MAP_PREFIX  = "a2m.";
	private static final String ALG_MAP_PREFIX   = "m2a.";

	/**
	 * Two-level tables keyed first by lowercased algorithm name. Both are filled only during
	 * static initialisation.
	 */
	private static Hashtable mechMap = new Hashtable();
	private static Hashtable algMap = new Hashtable();

	static
	{
		String mechMapLocation = DEF_MAP_LOC;
		try
		{
			// If reading the property is refused, the default path is kept and the refusal is
			// logged at level 5.
			mechMapLocation = SystemAccess.getSystemAccess().getProperty( MAP_LOCATION, DEF_MAP_LOC );
		}
		catch( SecurityException e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 5, e );
		}

		try
		{
			InputStream mapFile = ApplicationUtils.getResource( mechMapLocation );
			// A missing resource leaves both tables empty and is logged at level 2.
			if ( mapFile != null )
			{
				Properties mappings = new Parameters();
				mappings.load( mapFile );
				mapFile.close();

				// Entries with any other prefix are logged at level 3 and skipped.
				for( Enumeration e = mappings.propertyNames(); e.hasMoreElements(); )
				{
					String entry = (String)e.nextElement();
					String value = mappings.getProperty( entry );
					if( entry.startsWith( PKCS11MechanismMap.MECH_MAP_PREFIX ) )
						parseEntry( entry, value, PKCS11MechanismMap.mechMap, true, mechMapLocation );
					else if( entry.startsWith( PKCS11MechanismMap.ALG_MAP_PREFIX ) )
						parseEntry( entry, value, PKCS11MechanismMap.algMap, false, mechMapLocation );
					else
						StaticLog.write( PKCS11JCELogFacility.getFacility(), 3, "MM_UnknownEntry", new Object[] { entry, mechMapLocation } );
				}
			}
			else
				StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, "MM_MapNotFound", new Object[] { mechMapLocation } );
		}
		catch( Throwable e )
		{
			// Any failure while reading stops parsing. Entries already parsed stay in the tables.
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, "MM_ErrReadMap", new Object[] { mechMapLocation } );
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
		}
	}


	private PKCS11MechanismMap()
	{
	}


	/**
	 * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	static Class classForName( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

	public static final String getAlgorithm( String algorithm, int mechanism )
	{
		Hashtable map = getMap( PKCS11MechanismMap.algMap, algorithm, false );
		// Returns null when the algorithm has no table or the mechanism number has no entry. The
		// string comes back as written in the file.
		return ( map == null ) ? null : (String)map.get( new Integer( mechanism ) );
	}


	private static final Hashtable getMap( Hashtable initial, String name, boolean create )
	{
		// Lowercasing here makes algorithm lookups case-insensitive. create is true only while
		// parsing, so lookups never add empty tables.
		name = name.toLowerCase();
		Hashtable map = (Hashtable)initial.get( name );
		if( map == null && create )
		{
			map = new Hashtable();
			initial.put( name, map );
		}
		return map;
	}


	public static final int getMechanism( String algorithm, String mechanism )
	{
		Hashtable map = getMap( PKCS11MechanismMap.mechMap, algorithm, false );
		if( map == null )
			return -1;
		else
		{
			// The name is lowercased because keys were stored lowercased. An unknown algorithm or
			// name yields -1.
			Integer mech = (Integer)map.get( mechanism.toLowerCase() );
			return ( mech == null ) ? -1 : mech.intValue();
		}
	}


	private static final void parseEntry( String entry, String value, Hashtable map, boolean primary, String mapFile )
	{
		// At least two dots are required. "a2m.foo" has one, so it is logged as an invalid entry.
		// Any text after the second dot, dots included, forms the last part.
		int dot = entry.indexOf( '.' );
		if( dot >= 0 )
		{
			int nextDot = entry.indexOf( '.', dot + 1 );
			if( nextDot >= 0 )
			{
				map = getMap( map, entry.substring( dot + 1, nextDot ), true );
				// For a2m the field name is the property value. For m2a it is the text after the
				// second dot, used with its case unchanged because field lookup is case-sensitive.
				String name = primary ? value : entry.substring( nextDot + 1 );
				int mie;
				try
				{
					// Any exception here skips the entry with a warning. Causes include no such
					// field, a non-static field or a value not readable as int.
					mie = ( mechanismClass != null ) ? mechanismClass.getDeclaredField( name ).getInt( null ) : ( mechanismClass = classForName( "com.pribenix.pkcs.pkcs11.PKCS11Mechanism" ) ).getDeclaredField( name ).getInt( null );
				}
				catch( Exception e )
				{
					StaticLog.write( PKCS11JCELogFacility.getFacility(), 3, "MM_InvalidMech", new Object[] { name, entry, mapFile, e } );
					return;
				}

				// For example, "a2m.Foo.Bar=X" stores mechMap["foo"]["bar"] = PKCS11Mechanism.X.
				// "m2a.Foo.X=Bar" stores algMap["foo"][PKCS11Mechanism.X] = "Bar". A later entry
				// with the same keys overwrites an earlier one.
				if( primary )
					map.put( entry.substring( nextDot + 1 ).toLowerCase(), new Integer( mie ) );
				else
					map.put( new Integer( mie ), value );

				return;
			}
		}

		StaticLog.write( PKCS11JCELogFacility.getFacility(), 3, "MM_InvalidEntry", new Object[] { entry, mapFile } );
	}
	/**
	 * Cache for the reflected class, filled on first use in parseEntry.
	 */
	static Class mechanismClass;

}
