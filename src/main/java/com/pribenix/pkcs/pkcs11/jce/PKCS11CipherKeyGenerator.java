/*
 * Builds the secret-key template that a token key generator uses, within a fixed range of key
 * sizes in bits. The constructors hand the algorithm and mechanism to PKCS11KeyGenerator, then
 * setup records the size range, the default size and the spec class and builds the default
 * template. createTemplate checks a requested size, instantiates the spec class by reflection,
 * sets the value length in bytes when the spec supports one, and marks the key for encrypt,
 * decrypt, wrap and unwrap. Subclasses fix the range, the default and the spec class.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11MechanismInfo;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11SecretKeySpec;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11ValueLenSecretKeySpec;

import java.security.InvalidParameterException;

/**
 * Represents a generator of cipher keys of a key size range.
 */
abstract class PKCS11CipherKeyGenerator extends PKCS11KeyGenerator
{
	// CKF_GENERATE
	static final int MECHANISM_FLAG = PKCS11MechanismInfo.GENERATE;

	/**
	 * Inclusive bounds on key sizes in bits that createTemplate accepts, together with the size
	 * used when -1 is requested.
	 */
	private int minBits;
	private int maxBits;
	private int defaultBits;
	private Class specClass;


	protected PKCS11CipherKeyGenerator ( String algorithm, PKCS11Mechanism mechanism,
		int minBits, int maxBits, int defaultBits, Class specClass )
	{
		super( algorithm, mechanism );
		setup( minBits, maxBits, defaultBits, specClass );
	}


	protected PKCS11CipherKeyGenerator ( String algorithm, PKCS11Session session, PKCS11Mechanism mechanism,
		int minBits, int maxBits, int defaultBits, Class specClass )
	{
		super( algorithm, session, mechanism );
		setup( minBits, maxBits, defaultBits, specClass );
	}


	private void setup ( int minBits, int maxBits, int defaultBits, Class specClass )
	{
		this.minBits = minBits;
		this.maxBits = maxBits;
		this.defaultBits = defaultBits;
		this.specClass = specClass;
		// Fills the inherited template field with the default-size template. This must come after
		// the field assignments, because createTemplate returns null while specClass is unset.
		template = createTemplate( -1 );
	}


	protected PKCS11SecretKeySpec createTemplate ( int keyBits ) throws InvalidParameterException
	{
		// called by PKCS11KeyGenerator's constructors before the fields are set
		if( specClass == null ) return null;

		// -1 selects the default size, so setup gets a template without naming a size. Any other
		// value must lie in minBits..maxBits, or InvalidParameterException is thrown.
		if( keyBits == -1 ) keyBits = defaultBits;
		if( keyBits < minBits || keyBits > maxBits )
			throw new InvalidParameterException(
				PKCS11JCELogFacility.getString(
					"KG_InvalidKeySize", new Object[] { algorithm, new Integer( keyBits ), minBits + ".." + maxBits } ) );

		PKCS11SecretKeySpec template;
		try
		{
			template = (PKCS11SecretKeySpec)specClass.newInstance();
		}
		catch( Exception e )
		{
			// A reflective failure becomes an Error, not the declared InvalidParameterException,
			// so callers catching only that exception will not see it.
			throw new InstantiationError( e.toString() );
		}
		// Integer division turns bits into bytes: 128 bits gives 16 and 60 bits gives 7.
		// setValueLen throws IllegalArgumentException when the byte count lies outside the spec's
		// own bounds.
		if( template instanceof PKCS11ValueLenSecretKeySpec ) ( (PKCS11ValueLenSecretKeySpec)template ).setValueLen( keyBits / 8 );
		template.setEncrypt( true );
		template.setDecrypt( true );
		template.setWrap( true );
		template.setUnwrap( true );
		return template;
	}
}
