/*
 * Turns key specifications into secret key objects created on the token, and back again.
 * engineGenerateSecret builds a template in one of two ways. It wraps the raw bytes of a
 * SecretKeySpec as a generic secret, or it clones a given PKCS11SecretKeySpec. It marks the
 * template for sign and verify and creates the object, borrowing a slot session when none was
 * given. engineTranslateKey sends foreign keys through engineGenerateSecret. engineGetKeySpec
 * exports only PKCS11SecretKey values with a readable encoding.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11GenericSecretKeySpec;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11SecretKeySpec;
import com.pribenix.utils.StaticLog;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * Represents a factory of generic secret keys (HMAC keys) on the token.
 */
abstract class PKCS11GenericSecretKeyFactory extends SecretKeyFactorySpi
{
	protected String algorithm;
	/**
	 * Null unless a session is passed to the constructor. While null, engineGenerateSecret stores
	 * a borrowed slot session here only for the length of one call.
	 */
	protected PKCS11Session session;


	protected PKCS11GenericSecretKeyFactory ( String algorithm )
	{
		this.algorithm = algorithm;
	}


	protected PKCS11GenericSecretKeyFactory ( String algorithm, PKCS11Session session )
	{
		this.algorithm = algorithm;
		this.session = session;
	}


	/**
	 * Synchronized because, when no session was given, the session field holds a borrowed session
	 * during the call and is cleared in finally. Concurrent calls would otherwise overwrite it or
	 * release each other's session.
	 */
	protected synchronized SecretKey engineGenerateSecret ( KeySpec spec ) throws InvalidKeySpecException
	{
		PKCS11SecretKeySpec template;
		if( spec instanceof SecretKeySpec )
		{
			template = new PKCS11GenericSecretKeySpec();
			// The raw key bytes become the VALUE attribute of a generic secret template.
			template.addAttribute( PKCS11Attribute.VALUE, ( (SecretKeySpec)spec ).getEncoded() );
		}
		else if( spec instanceof PKCS11SecretKeySpec )
			template = (PKCS11SecretKeySpec)( (PKCS11SecretKeySpec)spec ).clone();
		else
			throw new InvalidKeySpecException( PKCS11JCELogFacility.getString( "KF_InvalidKeySpec",
				new Object[] { algorithm, ( spec != null ) ? spec.getClass().getName() : "null", SecretKeySpec.class.getName() } ) );
		// Every key created here can sign and verify, whichever spec it came from.
		template.setSign( true );
		template.setVerify( true );

		StaticLog.write(
			PKCS11JCELogFacility.getFacility(), 6, "P11KF_CreateObj", new Object[] { template.toString( 4 ) } );
		// Records whether the session was borrowed, so that finally returns and clears only a
		// borrowed session and never a given one.
		boolean hasSession = ( session != null );
		try
		{
			if( !hasSession ) session = PribenixCryptokiSlot.getSlotSession();
			return new PKCS11SecretKey( session.createObject( template.getTypes(), template.getValues() ) );
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write( PKCS11JCELogFacility.getFacility(), 2, e );
			// A token failure is logged at level 2 and reported as InvalidKeySpecException, the
			// only checked exception the method declares.
			throw new InvalidKeySpecException( e.getMessage() );
		}
		finally
		{
			if( !hasSession )
			{
				PribenixCryptokiSlot.releaseSlotSession( session );
				session = null;
			}
		}
	}


	protected KeySpec engineGetKeySpec ( SecretKey key, Class keySpec ) throws InvalidKeySpecException
	{
		// isAssignableFrom accepts SecretKeySpec itself or any supertype, such as KeySpec. A key
		// whose getEncoded returns null is rejected with InvalidKeySpecException.
		if( key instanceof PKCS11SecretKey && keySpec.isAssignableFrom( SecretKeySpec.class ) && key.getEncoded() != null )
			return new SecretKeySpec( key.getEncoded(), algorithm );
		throw new InvalidKeySpecException( PKCS11JCELogFacility.getString( "KF_InvalidKeySpec",
			new Object[] { algorithm, keySpec.getName(), SecretKeySpec.class.getName() } ) );
	}


	protected SecretKey engineTranslateKey ( SecretKey key ) throws InvalidKeyException
	{
		if( key instanceof PKCS11SecretKey ) return key;
		try
		{
			// A key that is not a PKCS11SecretKey is imported as a new token object from its
			// encoded bytes. A null encoding makes the SecretKeySpec constructor throw, and that
			// failure is caught and reported as InvalidKeyException like any other.
			return engineGenerateSecret( new SecretKeySpec( key.getEncoded(), algorithm ) );
		}
		catch( Exception e )
		{
			throw new InvalidKeyException( PKCS11JCELogFacility.getString( "KF_InvalidKey",
				new Object[] { algorithm, key.getClass().getName(), PKCS11SecretKey.class.getName() } ) );
		}
	}
}
