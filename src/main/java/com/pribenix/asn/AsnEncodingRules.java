package com.pribenix.asn;

/**
 * An interface defining the different ASN.1 encoding/decoding formats.
 */

public interface AsnEncodingRules
{
	/**
	 * Basic Encoding Rules for ASN.1.
	 */
	public static final int BER=1;

	/**
	 * Distinguished Encoding Rules for ASN.1.
	 */
	public static final int DER=2;

	/**
	 * Canonical Encoding Rules for ASN.1.
	 */
	public static final int CER=3;
	
	/**
	 * Packed Encoding Rules for ASN.1.
	 */
	public static final int PER=4;
}
