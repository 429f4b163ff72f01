/*
 * Generates HMAC keys on the token as generic secret keys of one fixed length, set per instance.
 * The template always asks for a key of exactly that length that may sign and verify; any other
 * requested size is rejected.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11GenericSecretKeySpec;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11SecretKeySpec;

import java.security.InvalidParameterException;

/**
 * Represents a generator for HMAC keys.
 */
abstract class PKCS11HMacKeyGenerator extends PKCS11KeyGenerator
{
	// CKM_GENERIC_SECRET_KEY_GEN
	static final int[] MECHANISM_TYPE = { 848 };
	// CKF_GENERATE
	static final int MECHANISM_FLAG = 32768;
	private static final PKCS11Mechanism MECHANISM = new PKCS11Mechanism( MECHANISM_TYPE[0], null );
	/**
	 * The only key length this generator accepts. Requests for -1 are resolved to it.
	 */
	private int key_size;


	protected PKCS11HMacKeyGenerator ( String algorithm, int key_size )
	{
		super( algorithm, MECHANISM );
		this.key_size = key_size;
		// The superclass constructor has already called createTemplate(-1) while key_size was
		// still 0, so that template had length 0. This call rebuilds it with the real length.
		engineInit( -1, null );
	}


	protected PKCS11HMacKeyGenerator ( String algorithm, int key_size, PKCS11Session given )
	{
		super( algorithm, given, MECHANISM );
		this.key_size = key_size;
		engineInit( -1, null );
	}


	protected PKCS11SecretKeySpec createTemplate ( int key_size )
		throws InvalidParameterException
	{
		// With key_size 32, a request for -1 or 32 builds a template, while a request for 64
		// throws with the arguments algorithm, 64, 32.
		if( key_size == -1 ) key_size = this.key_size;
		if( key_size == this.key_size )
		{
			PKCS11GenericSecretKeySpec keySpec = new PKCS11GenericSecretKeySpec();
			keySpec.setValueLen( key_size );
			keySpec.setSign( true );
			keySpec.setVerify( true );
			return keySpec;
		}

		throw new InvalidParameterException(
			PKCS11JCELogFacility.getString(
				"KG_InvalidKeySize", new Object[] { algorithm, new Integer( key_size ), new Integer( this.key_size ) } ) );
	}
}
