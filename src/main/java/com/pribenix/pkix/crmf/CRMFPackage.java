package com.pribenix.pkix.crmf;

/**
 * ENCODING is a compile-time constant and is inlined into callers; changing it requires
 * recompiling them.
 */
public interface CRMFPackage {
	/**
	 * Set the following variable to <tt>true</tt> if you want implicit/explicit
	 * encoding. By default, this is off (i.e., <tt>false</tt>).
	 **/
	boolean ENCODING = false;
}
