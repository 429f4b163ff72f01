package com.pribenix.asn;

import java.io.Serializable;

/**
 * An interface for implementing user-defined constraints on ASN.1 data types.
 */

public interface AsnConstraint extends Serializable, Cloneable
{
	/**
	 * Compares the current value of an ASN.1 object against the constraint
	 * restrictions. If the object satisfies the constraint then no action
	 * is taken. If the object fails the restrictions then an exception
	 * describing the failure is thrown.
	*
	 * @param object An ASN.1 object to check.
	 *
	 * @throws AsnException
	 *         Thrown if the object fails the constraint's bounds or if the object cannot be constrained.
	 */
	void check(AsnObject object) throws AsnException;

	/**
	 * Returns a copy of the constraint with the same state as the original
	 * at the moment the copy was made.
	 *
	 * @return A clone of the constraint.
	 */
	Object clone();
}
