/*
 * Holds a sequence of Challenge elements named Challenge; the element class is resolved by name
 * through loadClass when info is built and kept in challengeClass, and a missing class raises
 * NoClassDefFoundError.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class POPODecKeyChallContent extends AsnSequenceOf
{
	public static final String VALUE = "Challenge";

	private static AsnMember info =
		new AsnMember(
				POPODecKeyChallContent.challengeClass != null ? POPODecKeyChallContent.challengeClass : (
					challengeClass = loadClass("com.pribenix.pkix.cmp.Challenge")),
					VALUE, false);

	static Class challengeClass;

	public POPODecKeyChallContent()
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
