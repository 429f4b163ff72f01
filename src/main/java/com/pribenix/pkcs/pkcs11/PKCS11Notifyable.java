/*
 * Callback taking a session, one of the four event codes and a reserved object.
 */
package com.pribenix.pkcs.pkcs11;

public interface PKCS11Notifyable
{
	public final int				SURRENDER						= 0,
									COMPLETE						= 1,
									DEVICE_REMOVED					= 2,
									TOKEN_INSERTION					= 3;
									
	public int notify(PKCS11Session session, int event, Object reserved);
}
