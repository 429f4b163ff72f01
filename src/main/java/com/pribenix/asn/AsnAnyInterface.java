package com.pribenix.asn;

/**
 * @brief interface to implement for Anys
 *
 * @see AsnAny
 */
public interface AsnAnyInterface
{
	/**
	 * convert a class with an ANY field to type \"type\" according to the given table and decoding scheme
	 *
	 * @param type the current field type the ANY object
	 * @param table the table for selecting a class (may be null)
	 * @param scheme the scheme used to decode the object
	 * @exception AsnException can throw an AsnException if problems with format of data
	 * @return the generated object
	 */
	public AsnObject convert(AsnObject type, String table, int scheme) throws AsnException;
}	// end of public interface AsnAnyInterface
