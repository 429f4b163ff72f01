/*
 * Signs or verifies on the token for the JCE Signature API. Each init resets any open operation
 * and checks the key through the subclass checkKey. init then records the key object and
 * direction, borrows a slot session if none was given, seeds the slot's generator and starts
 * signInit or verifyInit. Updates feed the open operation. engineSign and engineVerify finish it,
 * clear isActive and return a borrowed session, so later updates restart it through activate with
 * the same key and direction. engineReset closes an open operation with calls the token refuses.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * Represents a signature whose operations run on the token.
 */
abstract class PKCS11Signature extends SignatureSpi
{
	private static final byte[] EMPTY = new byte[0];

	/**
	 * True only when the session came from the constructor, so releaseSession leaves it alone.
	 */
	private boolean givenSession = false;
	/**
	 * The direction chosen by the last init. begin, the update methods and engineReset pick sign
	 * or verify calls by it.
	 */
	private boolean sign;

	protected String algorithm;
	protected PKCS11Mechanism mechanism;
	protected PKCS11Session session;
	protected PKCS11Object pkcs11Key;
	/**
	 * True from a successful signInit or verifyInit until the operation is finished or reset.
	 */
	protected boolean isActive = false;


	protected PKCS11Signature ( String algorithm, PKCS11Mechanism mechanism )
	{
		this.algorithm = algorithm;
		this.mechanism = mechanism;
	}


	protected PKCS11Signature ( String algorithm, PKCS11Mechanism mechanism, PKCS11Session session )
	{
		this( algorithm, mechanism );
		this.session = session;
		givenSession = true;
	}


	protected abstract void checkKey ( PrivateKey key ) throws InvalidKeyException;


	protected abstract void checkKey ( PublicKey key ) throws InvalidKeyException;


	/**
	 * Starts the signature or verification on the token.
	 */
	protected void activate () throws SignatureException
	{
		try
		{
			begin();
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			// On failure a borrowed session is returned and isActive stays false, so the next call
			// tries to start again.
			releaseSession();
			throw new SignatureException( e.getMessage() );
		}
	}


	private void begin () throws PKCS11Exception
	{
		// After a finished operation the borrowed session was released, so a restart borrows a new
		// one here.
		if( session == null ) session = PribenixCryptokiSlot.getSlotSession();
		if( sign )
			session.signInit( mechanism.getType(), mechanism.getParameter(), pkcs11Key );
		else
			session.verifyInit( mechanism.getType(), mechanism.getParameter(), pkcs11Key );
		// Set only after the init call succeeds, so a failed start never leaves the object marked
		// active.
		isActive = true;
	}


	private void init ( Key key, boolean sign, SecureRandom random ) throws InvalidKeyException
	{
		// The cast succeeds only for PKCS11Key subclasses; the public init methods call checkKey
		// first to reject other keys.
		pkcs11Key = ( (PKCS11Key)key ).key;
		this.sign = sign;
		try
		{
			if( session == null ) session = PribenixCryptokiSlot.getSlotSession();
			// The session is fetched before seeding because seedSlotRNG takes it, and begin then
			// finds it set and reuses it. random is null for verification and for
			// engineInitSign(key).
			PribenixCryptokiSlot.seedSlotRNG( session, random );
			begin();
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			releaseSession();
			// Token failures during init are reported as InvalidKeyException, the only checked
			// exception engineInitSign and engineInitVerify declare.
			throw new InvalidKeyException( e.getMessage() );
		}
	}


	protected void releaseSession ()
	{
		if( session != null && !givenSession )
		{
			PribenixCryptokiSlot.releaseSlotSession( session );
			session = null;
		}
	}


	protected void engineReset ()
	{
		if( isActive )
		{
			// calls the token refuses end its operations (RawRSASignature digests on the session)
			try
			{
				if( sign ) session.signFinal( EMPTY, 1 );
				else session.verifyFinal( EMPTY, 1, 0 );
			}
			catch( PKCS11Exception e )
			{
				StaticLog.write( PKCS11JCELogFacility.getFacility(), 6, e );
			}
			try
			{
				// A refused digestFinal is also logged at level 6 and ignored. It runs even when
				// the sign or verify call above succeeded or failed.
				session.digestFinal( EMPTY, 1 );
			}
			catch( PKCS11Exception e )
			{
				StaticLog.write( PKCS11JCELogFacility.getFacility(), 6, e );
			}
		}
		isActive = false;
		releaseSession();
	}


	protected void engineInitSign ( PrivateKey key ) throws InvalidKeyException
	{
		engineInitSign( key, null );
	}


	protected void engineInitSign ( PrivateKey key, SecureRandom random ) throws InvalidKeyException
	{
		// Reset first, so an operation left open by an earlier init or an unfinished update is
		// closed before the new key is used.
		engineReset();
		if( key == null ) throw new InvalidKeyException( PKCS11JCELogFacility.getString( "SIG_KeyNull" ) );
		checkKey( key );
		init( key, true, random );
	}


	protected void engineInitVerify ( PublicKey key ) throws InvalidKeyException
	{
		engineReset();
		if( key == null ) throw new InvalidKeyException( PKCS11JCELogFacility.getString( "SIG_KeyNull" ) );
		checkKey( key );
		// Verification passes no random source to seed the slot with.
		init( key, false, null );
	}


	protected void engineUpdate ( byte b ) throws SignatureException
	{
		engineUpdate( new byte[] { b }, 0, 1 );
	}


	protected void engineUpdate ( byte[] b, int off, int len ) throws SignatureException
	{
		// Before any init, pkcs11Key is null, so the caller gets SignatureException instead of a
		// token call on no key.
		if( pkcs11Key == null ) throw new SignatureException( PKCS11JCELogFacility.getString( "SIG_KeyNull" ) );
		if( !isActive ) activate();
		try
		{
			if( sign ) session.signUpdate( b, off, len );
			else session.verifyUpdate( b, off, len );
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			engineReset();
			throw new SignatureException( e.getMessage() );
		}
	}


	protected byte[] engineSign () throws SignatureException
	{
		if( pkcs11Key == null ) throw new SignatureException( PKCS11JCELogFacility.getString( "SIG_KeyNull" ) );
		if( !isActive ) activate();
		try
		{
			// Two-step output: signFinal with a null buffer returns the length needed, and the
			// second call fills the buffer and returns the length written. If the first reports
			// 256 and the second writes 255, then 255 is passed to ArrayUtils.trim with the
			// buffer.
			byte[] signature = new byte[session.signFinal( null, 0 )];
			return ArrayUtils.trim( signature, session.signFinal( signature, 0 ) );
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			throw new SignatureException( e.getMessage() );
		}
		finally
		{
			isActive = false;
			releaseSession();
		}
	}


	protected int engineSign ( byte[] outbuf, int offset, int len ) throws SignatureException
	{
		byte[] signature = engineSign();
		// The check uses len, not the space left in outbuf. A 128-byte signature with len 100
		// throws before anything is copied. If offset plus the signature length passes the end of
		// outbuf, arraycopy throws IndexOutOfBoundsException.
		if( signature.length > len )
			throw new SignatureException( PKCS11JCELogFacility.getString( "PKCS11JCE_BufTooShort",
				new Object[] { new Integer( signature.length ), new Integer( len ) } ) );
		System.arraycopy( signature, 0, outbuf, offset, signature.length );
		return signature.length;
	}


	protected boolean engineVerify ( byte[] sigBytes ) throws SignatureException
	{
		if( pkcs11Key == null ) throw new SignatureException( PKCS11JCELogFacility.getString( "SIG_KeyNull" ) );
		if( !isActive ) activate();
		try
		{
			// verifyFinal's boolean is the result. A null sigBytes throws NullPointerException
			// here, yet finally still clears isActive and returns the session.
			return session.verifyFinal( sigBytes, 0, sigBytes.length );
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			throw new SignatureException( e.getMessage() );
		}
		finally
		{
			isActive = false;
			releaseSession();
		}
	}


	protected void engineSetParameter ( String param, Object value ) throws InvalidParameterException
	{
		// No string parameters are supported, so every name is rejected.
		throw new InvalidParameterException( param );
	}


	protected Object engineGetParameter ( String param ) throws InvalidParameterException
	{
		throw new InvalidParameterException( param );
	}
}
