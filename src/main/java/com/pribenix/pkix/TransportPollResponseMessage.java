package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.TransportPollRepContent;

/**
 * Transport poll response message, carrying a <code>TransportPollRepContent</code>.
 */
public class TransportPollResponseMessage extends PollResponseMessage {

	// Attributes
	private TransportPollRepContent pollRep;

	/**
	 * Empty constructor
	 */
	public TransportPollResponseMessage() {}

	/**
	 * Creates a <code>TransportPollResponseMessage</code> from a checkAfter value and a
	 * polling id.
	 */
	public TransportPollResponseMessage(int checkAfterTime, int pollingId) {
		// This pollRep is separate from the parent's; the overridden accessors here use only this
		// one. The polling id comes first in this call, then checkAfter.
		pollRep = new TransportPollRepContent(pollingId, checkAfterTime);
	}

	/**
	 * Retrieves the body containing the poll response.
	 * @return		The corresponding body.
	 */
	public PKIBody getBody() {
		return new PKIBody(getType(), pollRep);
	}

	/**
	 * Gets the number of seconds recommended to wait before polling again.
	 * @return		The number of seconds
	 */
	public int getCheckAfterTime() {
		return pollRep.getCheckAfterTime();
	}

	/**
	 * Gets the polling id of this response.
	 * @return		The polling Id
	 */
	public int getPollingId() {
		return pollRep.getPollingId();
	}

	/**
	 * Returns the message type.
	 * @return		The message type of this transport poll response message.
	 */
	public AsnTag getType() {
		return PKIBody.tagTransPollRsp;
	}
	
	/**
	 * Sets the body carrying this response.
	 * @param 		body			Body with this poll response
	 */
	public void setBody(PKIBody body) {
		if(!body.getTag().equals(getType()))
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_TransPollResponseMessage"));
		// Only this class's content is replaced; the parent's PollRepContent is left as it was.
		pollRep = (TransportPollRepContent) body.getChoice();
	}

	/**
	 * Sets the numbers of seconds the client should wait. 
	 * @param 		checkAfterTime			Corresponding number of seconds
	 */
	public void setCheckAfterTime(int checkAfterTime) {
		pollRep.setCheckAfterTime(checkAfterTime);
	}
}
