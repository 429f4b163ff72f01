package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnAnyInterface;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.OIdNotFoundException;
import com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue;
import com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues;

/**
 * <B>Controls ::= SEQUENCE SIZE(1..MAX) OF AttributeTypeAndValue</B>
 * <PRE>
 * AttributeTypeAndValue ::= SEQUENCE
 * {
 *     type     OBJECT IDENTIFIER,
 *     value    ANY DEFINED BY type 
 * }
 *</PRE>
 */
public class Controls extends AttributeTypeAndValues
{
	/**
	 * Enforces SIZE(1..MAX), so an empty Controls sequence is rejected.
	 */
	protected void checkConstraint() throws AsnException
	{
		if (size() < 1)
			throw new AsnException(CRMFLogFacility.getString("Ctrls_NoElements"));
	}

	/**
	 * The type, tag and size arguments are ignored, and every element is built as this
	 * AttributeTypeAndValue subclass.
	 */
	protected AsnObject createMember(Class type, AsnTag tag, int size)
	{
		// values of unknown control types resolve to null instead of failing
		return new AttributeTypeAndValue()
				{
					protected AsnObject resolveAny(AsnAnyInterface asnAnyInterface, int index, AsnObject type, String ffn, int depth)
						throws AsnException
					{
						try
						{
							return super.resolveAny(asnAnyInterface, index, type, ffn, depth);
						}
						catch (OIdNotFoundException e)
						{
							return null;
						}
					}
				};
	}
}
