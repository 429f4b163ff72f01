/*
 * Shared constants: ID_PE is built by appending ".1" to ID_PKIX, plus an EXPLICIT flag.
 */
package com.pribenix.pkix.pkix1explicit;

public interface PKIX1ExplicitPackage {
	public static final String ID_PKIX = "1.3.6.1.5.5.7";
	public static final String ID_PE = ID_PKIX + ".1";
    public static final boolean EXPLICIT = true;
}
