/*
 * Base for JCE secret-key generators that produce keys on the token with one fixed mechanism. A
 * subclass supplies the attribute template through createTemplate(int). The engineInit methods
 * replace that template and seed the slot RNG. engineGenerateKey then strips attributes the token
 * sets itself, runs the generation on the session and wraps the result in a PKCS11SecretKey.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11MechanismInfo;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11SecretKeySpec;
import com.pribenix.utils.StaticLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Represents a key generator.
 */
abstract class PKCS11KeyGenerator extends KeyGeneratorSpi
{
	/**
	 * Either fixed for the object's lifetime when given to the constructor, or borrowed and
	 * released around each generation call.
	 */
	private PKCS11Session session;
	private boolean givenSession = false;

	protected String algorithm;
	protected PKCS11Mechanism mechanism;
	protected PKCS11SecretKeySpec template;


	protected PKCS11KeyGenerator ( String algorithm, PKCS11Mechanism mechanism )
	{
		this.algorithm = algorithm;
		this.mechanism = mechanism;
		session = null;
		// This runs before the subclass constructor body, so fields set there still hold their
		// default values inside createTemplate.
		template = createTemplate( -1 );
	}


	protected PKCS11KeyGenerator ( String algorithm, PKCS11Session session, PKCS11Mechanism mechanism )
	{
		this.algorithm = algorithm;
		this.mechanism = mechanism;
		this.session = session;
		givenSession = true;
		template = createTemplate( -1 );
	}


	/**
	 * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	static Class classForName ( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

    /**
     * A key_size of -1 stands for the subclass's default size. Unsupported sizes are reported by
     * throwing.
     */
    protected abstract PKCS11SecretKeySpec createTemplate ( int key_size )
		throws InvalidParameterException;

	protected PKCS11SecretKeySpec createTemplate ( AlgorithmParameterSpec params )
		throws InvalidAlgorithmParameterException
	{
		// Only PKCS11SecretKeySpec parameters are accepted. The error message names that class
		// through the lazily filled secretKeySpecClass cache. A null params never reaches this
		// method from engineInit.
		if( !( params instanceof PKCS11SecretKeySpec ) )
			throw new InvalidAlgorithmParameterException(
				PKCS11JCELogFacility.getString(
					"KG_AlgorithmParameterNotSupported",
					new Object[] { algorithm, params.getClass().getName(), ( ( secretKeySpecClass != null ) ? secretKeySpecClass : ( secretKeySpecClass = classForName( "com.pribenix.pkcs.pkcs11.jce.spec.PKCS11SecretKeySpec" ) ) ).getName() } ) );

		// The value attribute is removed from the copy, not from the caller's spec, because key
		// generation produces the value.
		PKCS11SecretKeySpec template = (PKCS11SecretKeySpec)((PKCS11SecretKeySpec )params).clone();
		// CKA_VALUE
		template.removeAttribute( 17 );
		return template;
	}

	protected SecretKey engineGenerateKey ()
	{
		// Setup template: drop CKA_ALWAYS_SENSITIVE and CKA_NEVER_EXTRACTABLE
		template.removeAttribute( 357 );
		template.removeAttribute( 356 );

		SecretKey secretKey = null;
		StaticLog.write(
			PKCS11JCELogFacility.getFacility(), 6, "P11KG_GenKey", new Object[] { template.toString( 4 ) } );
		try
		{
			if( !givenSession ) session = PribenixCryptokiSlot.getSlotSession();
			PKCS11Object key = session.generateKey( mechanism.getType(), mechanism.getParameter(), template.getTypes(), template.getValues() );

			secretKey = new PKCS11SecretKey( key );
		}
		catch( PKCS11Exception e )
		{
			StaticLog.write(
			PKCS11JCELogFacility.getFacility(), 2, e );
			// engineGenerateKey declares no checked exceptions, so token failures surface as
			// InvalidParameterException after being logged at level 2.
			throw new InvalidParameterException( e.getMessage() );
		}
		finally
		{
			// The session is null here if borrowing it failed. Only a borrowed session is
			// released.
			if( session != null && !givenSession )
			{
				PribenixCryptokiSlot.releaseSlotSession( session );
				session = null;
			}
		}

		return secretKey;
	}


	protected void engineInit ( int key_size, SecureRandom random )
	{
		// In the first constructor the session is still null when this runs.
		template = createTemplate( key_size );
		PribenixCryptokiSlot.seedSlotRNG( session, random );
	}


	protected void engineInit ( SecureRandom random )
	{
		engineInit( -1, random );
	}


	protected void engineInit ( AlgorithmParameterSpec params, SecureRandom random )
		throws InvalidAlgorithmParameterException
	{
		// A null params keeps the current template but still seeds the RNG.
		if( params != null ) template = createTemplate( params );
		PribenixCryptokiSlot.seedSlotRNG( session, random );
	}


	/**
	 * Returns the minimum and maximum key sizes the slot supports for a mechanism,
	 * using the fallbacks where the slot reports none.
	 *
	 * @param type a mechanism type.
	 * @param fallbackMinimum a fallback minimum key size.
	 * @param fallbackMaximum a fallback maximum key size.
	 * @return the minimum and maximum key sizes.
	 */
	protected static final int[] getBounds ( int type, int fallbackMinimum, int fallbackMaximum )
	{
		try
		{
			PKCS11MechanismInfo info =
				PribenixCryptokiSlot.getSlot().getMechanismInfo( type );
			// Non-positive sizes reported by the slot are replaced one by one. For example, min 0
			// and max 256 with fallbacks 8 and 512 give {8, 256}.
			return new int[] { (info.minKeySize() > 0) ? info.minKeySize() : fallbackMinimum,
							   (info.maxKeySize() > 0) ? info.maxKeySize() : fallbackMaximum };
		}
		catch( PKCS11Exception e )
		{
			// CKR_MECHANISM_INVALID
			if( e.getCode() == PKCS11Exception.MECHANISM_INVALID )
				StaticLog.write(
					PKCS11JCELogFacility.getFacility(), 6, e );
			else
				StaticLog.write(
					PKCS11JCELogFacility.getFacility(), 2, e );

			// An unsupported mechanism is only logged at level 6, other failures at level 2. Both
			// cases return the two fallbacks.
			return new int[] { fallbackMinimum, fallbackMaximum };
		}
	}
	/**
	 * Cache for the class object, filled on first use in createTemplate(AlgorithmParameterSpec).
	 */
	static Class secretKeySpecClass;

}
