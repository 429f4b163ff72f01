package com.pribenix.pkix;

import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * <code>PollRequestMessage</code> is sent by a client to poll the server,
 * for example when a checkAfter value has expired.
 * It is also used as the base class for <code>TransportPollRequestMessage</code>.
 * In this message, the body is empty.
 */
public class PollRequestMessage extends Message
{
	/**
	 * Retrieves the body containing the poll request.
	 * @return		The corresponding body.
	 */
	public PKIBody getBody() {
		// A fresh body holding an ASN.1 NULL is built on each call, since this message carries no
		// data.
		return new PKIBody(getType(), new AsnNull());
	}

	/**
	 * Returns the message type.
	 * @return		The message type of this poll request message.
	 */
	public AsnTag getType() {
		return PKIBody.tagPollReq;
	}
	
	/**
	 * Sets the body carrying this request.
	 * @param 		body			Body with this poll request
	 */
	public void setBody(PKIBody body) {
		// Only the tag is checked; the body content is never kept, as there is nothing to store.
		if(!body.getTag().equals(getType()))
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_PollRequestMessage"));
	}
}
