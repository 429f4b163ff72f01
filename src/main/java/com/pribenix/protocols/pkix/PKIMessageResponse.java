package com.pribenix.protocols.pkix;

import com.pribenix.pkix.cmp.PKIMessage;

/**
 * Represents a response that is a PKI message.
 *
 * <p>Note that the type must be passed in the constructor so that
 * it is fixed.
 *
 */

public abstract class PKIMessageResponse extends PKIResponse {

	/**
	 * Set by the subclass constructor or by decode; the type passed to super is fixed per
	 * subclass.
	 */
	protected PKIMessage message;

	PKIMessageResponse(int typ) {
		super(typ);
	}

	/**
	 * Returns the PKI message.
	 */
	public PKIMessage getMessage() { return message; }
}
