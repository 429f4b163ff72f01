package com.pribenix.utils;

import java.util.Hashtable;

/**
 *
 *  Utility class to switch on/off tracing output by module.
 *
 *
 *
 */
public class Debug {
    /**
     *  Use this constant in the first parameter to
     *  <code>trace</code> to force the tracing info
     *  to be printed for every module.
     */
    public final static String ALL = "all";
    private final static Boolean value = new Boolean(true);
    /**
     * Only the keys matter, since the stored Boolean is never read. Nothing removes entries, so an
     * enabled module stays enabled.
     */
    private final static Hashtable debugMap = new Hashtable();

    private Debug() {} // Not user-instantiable.

    /**
     *  Enable tracing output calls 
     *  from <code>moduleName</code>.
     */
    public final static void enable(String moduleName) {
	debugMap.put(moduleName, value);
    }

    /**
     *  Is tracing output from 
     *  <code>moduleName</code> enabled?
     */
    public final static boolean isEnabled(String moduleName) {
	// Enabling ALL turns on every module. Names are case-sensitive, and a null name makes
	// Hashtable throw.
	return debugMap.containsKey(moduleName) || debugMap.containsKey(ALL);
    }

    /**
     *  Spit out a line of tracing output if <code>moduleName</code> is enabled.
     */
    public final static void trace(String moduleName, String s) {
	// Output goes to standard error with no module prefix.
	if(debugMap.containsKey(moduleName) || debugMap.containsKey(ALL))
	    System.err.println(s);
    }
}
