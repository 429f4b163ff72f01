/*
 * Base for public keys that wrap a token object. The reported encoding format is always "X.509".
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Object;

import java.security.PublicKey;

/**
 * Represents a public key.
 */
abstract class PKCS11PublicKey extends PKCS11Key implements PublicKey
{
	protected PKCS11PublicKey( PKCS11Object key )
	{
		super( key );
	}


	public String getFormat()
	{
		return "X.509";
	}
}
