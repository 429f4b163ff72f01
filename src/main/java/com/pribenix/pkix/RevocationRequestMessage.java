package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.RevDetails;
import com.pribenix.pkix.cmp.RevReqContent;

/**
 * This class implements the revocation request message.
 * This message carries a list of <code>RevocationDetail</code>
 * describing the certificates to be revoked.
 */
public class RevocationRequestMessage extends Message
{

	// Attribute
	protected RevReqContent revMsg = null;

	/**
	 * Default constructor.
	 */
	public RevocationRequestMessage() {
		// The list starts empty; size() is 0 until addRevocation is called.
		revMsg = new RevReqContent();	
	}

	/**
	 * Adds a new revocation detail to the revocation chain.
	 * @param	detail					RevocationDetail object to insert
	 *			into the <code>RevocationDetail</code> chain.
	 */
	public void addRevocation(RevocationDetail detail) {
		// Writing at index size() appends; the RevDetails is stored, not its wrapper.
		revMsg.setValue(revMsg.size(), detail.getDetail());
	}

	/**
	 * Retrieves the body containing the revocation request.
	 * @return		The corresponding body.
	 */
	public PKIBody getBody() {
		return new PKIBody(getType(), revMsg);
	}

	/**
	 * Gets the desired revocation detail using its position in
	 * the chain. 
	 * If there is no revocation at the given index, null will be returned.
	 * @param 		index					The position of the revocation detail.
	 * @return		The desired detail.
	 */
	public RevocationDetail getRevocation(int index) {
		RevDetails detail = (RevDetails) revMsg.getValue(index);
		if (detail == null)
			return null;

		// A new wrapper is built on each call around the RevDetails found at that index.
		return new RevocationDetail(detail);
	}

	/**
	 * Returns the message type.
	 * @return		The message type of this revocation request message.
	 */
	public AsnTag getType() {
		return PKIBody.tagRevReq;
	}
	
	/**
	 * Sets the body carrying this request.
	 * @param 		body			Body with this revocation request
	 */
	public void setBody(PKIBody body) {
		// Unlike the poll messages, this checks the content type rather than the tag.
		if(!(body.getChoice() instanceof RevReqContent))
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_RevReqMessages"));

		revMsg = (RevReqContent) body.getChoice();
	}

	/**
	 * Gets the number of revocation details.
	 * @return 		The desired number.
	 */
	public int size() {
		return revMsg.size();
	}
}
