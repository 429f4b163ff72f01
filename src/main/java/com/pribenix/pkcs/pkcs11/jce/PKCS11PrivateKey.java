/*
 * Base for private keys that wrap a token object. The reported encoding format is always "PKCS#8".
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Object;

import java.security.PrivateKey;

/**
 * Represents a private key.
 */
abstract class PKCS11PrivateKey extends PKCS11Key implements PrivateKey
{
	protected PKCS11PrivateKey ( PKCS11Object key )
	{
		super( key );
	}


	public String getFormat()
	{
		return "PKCS#8";
	}
}
