/*
 * Computes a MAC on the token with the sign operation of a session. engineInit only checks the key
 * and records its token object. The token operation starts on the first update or doFinal through
 * activate, which borrows a slot session when none was given. doFinal and engineReset end the
 * operation and return a borrowed session, while a session given to the constructor stays for the
 * object's life. Subclasses supply checkKey, and macLength sets the size of the output buffer.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.utils.StaticLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

/**
 * Represents a MAC computed on the token.
 */
abstract class PKCS11Mac extends MacSpi
{
	private static final byte[] EMPTY = new byte[0];

	/**
	 * True only when the session came from the constructor, so releaseSession never hands that
	 * session back.
	 */
	private boolean givenSession = false;

	protected String algorithm;
	protected PKCS11Mechanism mechanism;
	protected int macLength;
	protected PKCS11Session session;
	protected PKCS11Object pkcs11Key;
	/**
	 * True from a successful signInit until doFinal or engineReset ends the operation. While it is
	 * false, the next update or doFinal starts a new one.
	 */
	protected boolean isActive = false;


	protected PKCS11Mac ( String algorithm, PKCS11Mechanism mechanism, int macLength )
	{
		this.algorithm = algorithm;
		this.mechanism = mechanism;
		this.macLength = macLength;
	}


	protected PKCS11Mac ( String algorithm, PKCS11Mechanism mechanism, int macLength, PKCS11Session session )
	{
		this( algorithm, mechanism, macLength );
		this.session = session;
		givenSession = true;
	}


	protected abstract void checkKey ( Key key ) throws InvalidKeyException;


	private void activate ()
	{
		try
		{
			if( session == null ) session = PribenixCryptokiSlot.getSlotSession();
			session.signInit( mechanism.getType(), mechanism.getParameter(), pkcs11Key );
			isActive = true;
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			// Resetting returns a borrowed session. The failure is rethrown unchecked because
			// MacSpi's update and final methods declare no checked exceptions.
			engineReset();
			throw new RuntimeException( e.getMessage() );
		}
	}


	protected int engineGetMacLength ()
	{
		return macLength;
	}


	protected void engineInit ( Key key, AlgorithmParameterSpec params )
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// Ends any running operation and returns a borrowed session first, so a re-init never
		// continues data fed under the previous key.
		engineReset();
		if( key == null ) throw new InvalidKeyException( PKCS11JCELogFacility.getString( "CP_KeyNull" ) );
		checkKey( key );
		if( params != null )
			throw new InvalidAlgorithmParameterException( PKCS11JCELogFacility.getString( "CP_InvalidAlgorithmParameterSpec",
				new Object[] { algorithm, params.getClass().getName(), "null" } ) );
		// The cast succeeds only for PKCS11Key subclasses; checkKey runs first to reject other
		// keys.
		pkcs11Key = ( (PKCS11Key)key ).key;
	}


	protected void engineUpdate ( byte input )
	{
		engineUpdate( new byte[] { input }, 0, 1 );
	}


	protected void engineUpdate ( byte[] input, int offset, int len )
	{
		if( !isActive ) activate();
		try
		{
			session.signUpdate( input, offset, len );
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			engineReset();
			throw new RuntimeException( e.getMessage() );
		}
	}


	protected byte[] engineDoFinal ()
	{
		if( !isActive ) activate();
		try
		{
			// The caller-fixed length sizes the result. With macLength 20, a 20-byte array is
			// passed to signFinal and returned whole.
			byte[] mac = new byte[macLength];
			session.signFinal( mac, 0 );
			return mac;
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			throw new RuntimeException( e.getMessage() );
		}
		finally
		{
			// Runs in finally, so a failed signFinal also leaves the object inactive with its
			// borrowed session returned. engineReset is not called, so no second signFinal is
			// sent.
			isActive = false;
			releaseSession();
		}
	}


	protected void engineReset ()
	{
		if( isActive )
		{
			// a call the token refuses ends its operation
			try
			{
				session.signFinal( EMPTY, 1 );
			}
			catch( PKCS11Exception e )
			{
				// The expected refusal is logged at level 6 and ignored, since the aim is only to
				// end the operation.
				StaticLog.write( PKCS11JCELogFacility.getFacility(), 6, e );
			}
		}
		isActive = false;
		releaseSession();
	}


	private void releaseSession ()
	{
		// A session given to the constructor is never released or cleared here.
		if( session != null && !givenSession )
		{
			PribenixCryptokiSlot.releaseSlotSession( session );
			session = null;
		}
	}
}
