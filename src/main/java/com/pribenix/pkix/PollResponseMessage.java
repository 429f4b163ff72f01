package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.PollRepContent;

/**
 * <code>PollResponseMessage</code> holds how long the server is asking
 * the client to wait before sending a new poll request, and the optional
 * reasons explaining this value.
 * It is also used as the base class for <code>TransportPollResponseMessage</code>.
 */
public class PollResponseMessage extends Message
{
	// Attributes
	private PollRepContent pollRep = new PollRepContent();

	/**
	 * Empty constructor
	 */
	public PollResponseMessage() {}

	/**
	 * Simple constructor which sets the <code>checkAfter</code> field.
	 * @param checkAfterTime The numbers of seconds the client should wait.
	 */
	public PollResponseMessage(int checkAfterTime) {
		// This works because pollRep is created at its declaration, before the constructor body
		// runs.
		setCheckAfterTime(checkAfterTime);
	}

	/**
	 * Adds a new human readable text used to explain the reason
	 * why this checkAfter value is chosen.
	 * @param 		reason		The corresponding reason appended at the end of the list
	 */
	public void addReason(String reason) {
		// Reasons keep their insertion order, so getReason(i) returns the i-th one added.
		pollRep.addReason(reason);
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
	 * @return		The number of seconds.
	 */
	public int getCheckAfterTime() {
		return pollRep.getCheckAfterTime();
	}

	/**
	 * Gets one of the human readable text used to explain the reason
	 * why this checkAfter value is chosen.
	 * @param 		i			Index of the corresponding reason in the list
	 * @return		The desired reason.
	 */
	public String getReason(int i) {
		return pollRep.getText(i);
	}

	/**
	 * Gets the number of human readable texts used to explain the reason
	 * why this checkAfter value is chosen.
	 * @return		The desired number.
	 */
	public int getReasonCount() {
		return pollRep.getReasonCount();
	}

	/**
	 * Returns the message type.
	 * @return		The message type of this poll response message.
	 */
	public AsnTag getType() {
		return PKIBody.tagPollResp;
	}
	
	/**
	 * Sets the body carrying this response.
	 * @param 		body			Body with this poll response
	 */
	public void setBody(PKIBody body) {
		if(!body.getTag().equals(getType()))
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_PollResponseMessage"));
		// The tag is checked first, so a body of another type leaves this message unchanged.
		// Otherwise the received content replaces the current one whole, dropping reasons and
		// checkAfter set earlier.
		pollRep = (PollRepContent) body.getChoice();
	}

	/**
	 * Sets the numbers of seconds the client should wait. 
	 * @param 		checkAfterTime			Corresponding number of seconds
	 */
	public void setCheckAfterTime(int checkAfterTime) {
		pollRep.setCheckAfterTime(checkAfterTime);
	}
}
