/*
 * Holds a static table of X9.42 Diffie-Hellman parameter sets keyed by number, filled once when
 * the class loads from a properties resource whose path comes from a system property or a built-in
 * default. Each key "p.N" starts a set: g.N and q.N are read with it, j.N and seed.N are optional
 * and become null when absent, and cntr.N defaults to -1. Callers may later add, replace or remove
 * sets through setDefaultParameters.
 */
package com.pribenix.security;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Default parameters for Diffie-Hellman keys and signatures. These
 * parameters are loaded from a property file.
 *
 */
public class DHDefaultDiscreteParameters {

  private final static String	MAP_LOCATION = "pribenix.security.default_dh_params";
  private final static String	DEF_MAP_LOC = "com/pribenix/config/security/dh_params.map";

  /**
   * A Hashtable, whose methods are synchronized, so concurrent getters and setters work on one
   * table.
   */
  private final static Hashtable	map = new Hashtable();

  static {
    String	location = DEF_MAP_LOC;
    try {
      location = SystemAccess.getSystemAccess().getProperty
	(MAP_LOCATION, DEF_MAP_LOC);
    } catch (SecurityException e) {
      // Property access denied; keep the default location
    }
    try {
      InputStream	in = ApplicationUtils.getResource(location);
      if (in != null) {
	Parameters	props = new Parameters();
	props.load (in);
	Enumeration	en = props.keys();
	while (en.hasMoreElements()) {
	  String	key = (String) en.nextElement();
	  // Keys are trimmed and lowercased before matching, and N is reparsed as a decimal integer,
	  // so "p.3" leads to reads of "g.3", "q.3" and so on, all holding hexadecimal values.
	  key = key.trim().toLowerCase();
	  if (key.startsWith("p.")) {
	    int	number = Integer.parseInt (key.substring(2));
	    BigInteger	p = new BigInteger (props.getStringProperty("p." +number), 16);
	    BigInteger	g = new BigInteger (props.getStringProperty("g." +number), 16);
	    BigInteger	q = new BigInteger (props.getStringProperty("q." +number), 16);
	    BigInteger	j = props.containsKey("j." +number) ?
	      new BigInteger(props.getStringProperty("j." +number), 16) : null;
	    BigInteger  seed = props.containsKey("seed." + number) ?
	      new BigInteger(props.getStringProperty("seed." +number), 16) : null;

	    int	counter = props.getIntProperty("cntr." + number, -1);
	    
	    X942ParameterSpec	pspec = new X942ParameterSpec (p, g, q, j, seed,
							       counter, 0);
	    map.put (new Integer(number), pspec);
	  }
	}
	in.close();
      } else
	StaticLog.write (SecurityLogFacility.getFacility(), 2,
			 "DP_ErrorReadingFile", new Object[] {location});
    } catch (Throwable e) {
      // Any failure, such as bad hex, is logged with the location; sets stored before it stay in
      // the table and later ones are skipped.
      StaticLog.write (SecurityLogFacility.getFacility(), 2,
		       "DP_ErrorReadingFile", new Object[] {location});
      StaticLog.write (SecurityLogFacility.getFacility(), 2, e);
    }
  }
  
  private DHDefaultDiscreteParameters() {
    // Avoid instance creation
  }
  
  /**
   * Returns null for a number with no set; a null spec given to setDefaultParameters removes the
   * entry instead.
   */
  public static X942ParameterSpec getDefaultParameters (int number) {
    return (X942ParameterSpec) map.get (new Integer(number));
  }
  
  public static void setDefaultParameters (int number, X942ParameterSpec spec) {
    if (spec != null)
      map.put (new Integer(number), spec);
    else
      map.remove (new Integer(number));
  }
  
}
