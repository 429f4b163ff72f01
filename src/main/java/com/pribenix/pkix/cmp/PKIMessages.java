/*
 * Holds a sequence of PKIMessage elements, whose class is loaded by name into pkiMessageClass when
 * info is built, and requires at least one element.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class PKIMessages extends AsnSequenceOf
{
	public static final String VALUE = "PKI Messages";

	private static AsnMember info =
		new AsnMember(
				PKIMessages.pkiMessageClass != null ? PKIMessages.pkiMessageClass : (
					pkiMessageClass = loadClass("com.pribenix.pkix.cmp.PKIMessage")),
					VALUE, false);

	static Class pkiMessageClass;

	public PKIMessages()
	{
		super(info);
	}

	/**
	 * The message goes in at index 0, so this instance passes checkConstraint straight away.
	 */
	public PKIMessages(PKIMessage message)
	{
		super(info);
		setValue(0, message);
	}

	/**
	 * Fails with an AsnException for a size of 0, so an empty sequence never passes the check.
	 */
	protected void checkConstraint() throws AsnException
	{
		if(size() < 1)
		{
			throw new AsnException(CMPLogFacility.getString("CMP_NoMessages"));
		}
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

	public PKIMessage getMessage(int index)
	{
		return (PKIMessage) getValue(index);
	}
}
