/*
 * Base for key factories that turn a key spec into an object on the token. It uses the session it
 * was given, or borrows a slot session for the duration of one call.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11KeySpec;
import com.pribenix.utils.StaticLog;

import java.security.KeyFactorySpi;

/**
 * Represents a factory for keys.
 */
abstract class PKCS11KeyFactory extends KeyFactorySpi
{
	protected PKCS11Session session;


	protected PKCS11KeyFactory ()
	{
	}


	protected PKCS11KeyFactory ( PKCS11Session session )
	{
		this.session = session;
	}


	/**
	 * Synchronized because a borrowed session is kept in the shared session field only until the
	 * finally block clears it.
	 */
	protected final synchronized PKCS11Object createKey ( PKCS11KeySpec spec )
		throws PKCS11Exception
	{
		StaticLog.write(
			PKCS11JCELogFacility.getFacility(), 6, "P11KF_CreateObj", new Object[] { spec.toString( 4 ) } );

		boolean hasSession = ( session != null );
		if( !hasSession ) session = PribenixCryptokiSlot.getSlotSession();
		try
		{
			PKCS11Object object = session.createObject( spec.getTypes(), spec.getValues() );
			return object;
		}
		finally
		{
			// Only a borrowed session is released and reset to null, so the next call borrows
			// again. A session passed to the constructor stays open.
			if( !hasSession )
			{
				PribenixCryptokiSlot.releaseSlotSession( session );
				session = null;
			}
		}
	}
}
