package com.pribenix.protocols.pkix;

/**
 * Provides information about the client, such as its IP address and
 * host name. This data can be useful for a specific type of server
 * implementation.
 *
 */
public interface PKIClientInfo {

	/**
	 * Returns the client's ip address as string.
	 */

	public String getClientAddr();

	/**
	 * Returns the client's host name.
	 */

	public String getClientHost();

}
