/*
 * Holds a sequence of AsnInteger elements named Random; the element class is resolved by name
 * through loadClass when info is built and kept in asnIntegerClass, and a missing class raises
 * NoClassDefFoundError.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class POPODecKeyRespContent extends AsnSequenceOf
{
	public static final String VALUE = "Random";

	private static AsnMember info =
		new AsnMember(
				POPODecKeyRespContent.asnIntegerClass != null ? POPODecKeyRespContent.asnIntegerClass : (
					asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),
				VALUE, false);

	static Class asnIntegerClass;

	public POPODecKeyRespContent()
	{
		super(info);
	}
	
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
