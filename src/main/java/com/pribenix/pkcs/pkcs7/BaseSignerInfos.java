package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;

/**
 * The BaseSignerInfos simply defines any class that extends the AsnObject to have the
 * personality as a setOfSignerInfo.
 *
 * @see AsnSetOf
 */

public abstract class BaseSignerInfos
extends AsnSetOf {
	public static final String VALUE = "Signer Information";

	/**
	 * The single member describes the type of every element in the set.
	 */
	protected BaseSignerInfos(AsnMember member) {
		super(member);
	}
}
