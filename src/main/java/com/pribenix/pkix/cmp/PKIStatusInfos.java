/*
 * Holds a sequence of PKIStatusInfo elements; the element class is loaded by name and cached in
 * pkiStatusInfoClass while info is built, and unlike PKIMessages no size check is defined here.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class PKIStatusInfos extends AsnSequenceOf
{
	public static final String VALUE = "Status Information";

	private static AsnMember info =
		new AsnMember(
				PKIStatusInfos.pkiStatusInfoClass != null ? PKIStatusInfos.pkiStatusInfoClass : (
					pkiStatusInfoClass =
						loadClass("com.pribenix.pkix.cmp.PKIStatusInfo")),
					VALUE, false);

	static Class pkiStatusInfoClass;

	public PKIStatusInfos()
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
