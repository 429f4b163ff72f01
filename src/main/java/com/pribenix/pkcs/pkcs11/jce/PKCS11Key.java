/*
 * Base for JCE keys that stand for objects held on the token. It keeps the token object and gives
 * subclasses short names for attribute codes and for the error code of a sensitive attribute.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Object;

import java.security.Key;

/**
 * Represents a key kept as an object on the token.
 */
abstract class PKCS11Key implements Key
{
	/**
	 * Each constant only copies the matching PKCS11Attribute value, so the codes come from one
	 * place.
	 */
	protected static final int CKA_VALUE = PKCS11Attribute.VALUE;
	protected static final int CKA_MODULUS = PKCS11Attribute.MODULUS;
	protected static final int CKA_PUBLIC_EXPONENT = PKCS11Attribute.PUBLIC_EXPONENT;
	protected static final int CKA_PRIVATE_EXPONENT = PKCS11Attribute.PRIVATE_EXPONENT;
	protected static final int CKA_PRIME_1 = PKCS11Attribute.PRIME_1;
	protected static final int CKA_PRIME_2 = PKCS11Attribute.PRIME_2;
	protected static final int CKA_EXPONENT_1 = PKCS11Attribute.EXPONENT_1;
	protected static final int CKA_EXPONENT_2 = PKCS11Attribute.EXPONENT_2;
	protected static final int CKA_COEFFICIENT = PKCS11Attribute.COEFFICIENT;
	protected static final int CKA_PRIME = PKCS11Attribute.PRIME;
	protected static final int CKA_SUBPRIME = PKCS11Attribute.SUBPRIME;
	protected static final int CKA_BASE = PKCS11Attribute.BASE;
	/**
	 * The error code PKCS11Exception uses when the token refuses to reveal a sensitive attribute.
	 */
	protected static final int CKR_ATTRIBUTE_SENSITIVE = PKCS11Exception.ATTRIBUTE_SENSITIVE;

	// the key object on the token
	protected PKCS11Object key;


	protected PKCS11Key ( PKCS11Object key )
	{
		// PKCS11Mac and PKCS11Signature read this field directly and pass the object to the
		// token's init calls.
		this.key = key;
	}
}
