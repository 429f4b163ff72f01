package com.pribenix.pkix;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * Transport poll request message, whose body carries a polling id.
 */
public class TransportPollRequestMessage extends PollRequestMessage
{
	// Attributes
	private int pollingId;

	/**
	 * Empty constructor
	 */
	public TransportPollRequestMessage() {}

	/**
	 * Creates a <code>TransportPollRequestMessage</code> from a polling ID
	 */
	public TransportPollRequestMessage(int pollingId) {
		// The empty constructor leaves pollingId at 0 until setBody is called.
		this.pollingId = pollingId;
	}

	/**
	 * Retrieves the body containing the poll request.
	 * @return		The corresponding body.
	 */
	public PKIBody getBody() {
		// Unlike the parent, whose body is NULL, this body carries the polling id as an INTEGER.
		return new PKIBody(getType(), new AsnInteger(pollingId));
	}

	/**
	 * Gets the polling id of this request.
	 * @return		The polling Id
	 */
	public int getPollingId() {
		return pollingId;
	}

	/**
	 * Returns the message type.
	 * @return		The message type of this transport poll request message.
	 */
	public AsnTag getType() {
		return PKIBody.tagTransPollReq;
	}
	
	/**
	 * Sets the body carrying this request.
	 * @param 		body			Body with this poll request
	 */
	public void setBody(PKIBody body) {
		if(!body.getTag().equals(getType()))
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_TransPollRequestMessage"));
		// The tag is checked first, so the cast only runs on a transport poll request body.
		pollingId = ((AsnInteger) body.getChoice()).getInt();
	}
}
