/*
 * Secret key backed by a token object. Its algorithm is always "Generic" and its format is always
 * "RAW". The encoded form is read from the object's value attribute on each call.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.utils.StaticLog;

import javax.crypto.SecretKey;

/**
 * Represents a secret key.
 */
public class PKCS11SecretKey extends PKCS11Key implements SecretKey
{
	protected PKCS11SecretKey ( PKCS11Object key )
	{
		super( key );
	}


	public String getAlgorithm()
	{
		return "Generic";
	}


	/**
	 * Callers must handle null, returned when the token marks the value sensitive.
	 */
	public byte[] getEncoded()
	{
		try
		{
			// CKA_VALUE
			return key.getByteArrayAttributeValue( 17 );
		}
		catch( PKCS11Exception e )
		{
			// CKR_ATTRIBUTE_SENSITIVE: the value may not be revealed
			if( e.getCode() == PKCS11Exception.ATTRIBUTE_SENSITIVE )
				return null;
			else
			{
				StaticLog.write(
					PKCS11JCELogFacility.getFacility(), 3, e );
				// Any other token error is logged at level 3 and rethrown unchecked, because
				// getEncoded declares no checked exceptions.
				throw new RuntimeException( e.toString() );
			}
		}
	}


	public String getFormat()
	{
		return "RAW";
	}
}
