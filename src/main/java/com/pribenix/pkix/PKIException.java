package com.pribenix.pkix;

import com.pribenix.asn.AsnInteger;
import com.pribenix.pkix.cmp.ErrorMsgContent;
import com.pribenix.pkix.cmp.PKIFreeText;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.utils.Bits;

/**
 * <code>PKIException</code> is an exception thrown when a 
 * non approved status is received. It can be built from a status and
 * failure information, or from an <code>ErrorMsgContent</code>.
 * It is also built from a plain text when a CMP message can't even be
 * decoded or checked.
 */
public class PKIException extends Exception {

	// Attributes
	private int status;
	/**
	 * Null means no failure information; isFailure then answers false and toString leaves the
	 * failure list out.
	 */
	private Bits failure;
	private String text;
	private int vendorCode = -1;
	private String vendorText;

	/**
	 * Creates a <code>PKIException</code> from a status and failure type.
	 * 
	 * @param	status		The status: should not be ACCEPTED or GRANTEDWITHMODS
	 * @param	failure		The failure bit string: each bit being a failure type
	 * @param	text		A human readable text result
	 * @param	vendorCode	A numeric, vendor-specific, error code. If undefined, set to -1
	 * @param	vendorText	A human readable vendor-specific text error
	 */
	public PKIException(int status, Bits failure, String text, int vendorCode, String vendorText) {
		this.status = status;
		// The bit string is kept as passed, not copied.
		this.failure = failure;
		this.text = text;
		this.vendorCode = vendorCode;
		this.vendorText = vendorText;
	}
	
	/**
	 * Creates a <code>PKIException</code> from a status and failure type.
	 * @param	status		The status: should not be ACCEPTED or GRANTEDWITHMODS
	 * @param	failure		The failure types: indexes in a bit string, could be null.
	 * @param	text		A human readable text result
	 * @param	vendorCode	A numeric, vendor-specific, error code, 
	 * @param	vendorText	A human readable vendor-specific text error
	 */
	public PKIException(int status, int[] failure, String text, int vendorCode, String vendorText) {
		this.status = status;
		// A null array leaves the mask null rather than an empty bit string.
		if(failure!= null)this.failure = new Bits(failure);
		this.text = text;
		this.vendorCode = vendorCode;
		this.vendorText = vendorText;
	}

	/**
	 * Creates a <code>PKIException</code> from an error message.
	 * @param 	msg		The non approved <code>ErrorMsgContent</code>.
	 */
	public PKIException(ErrorMsgContent msg) {
		// build the status
		com.pribenix.pkix.cmp.PKIStatusInfo info = 
			(com.pribenix.pkix.cmp.PKIStatusInfo) msg.getValue(0);
		// Value 0 of the error message is the status info; only its first free text line is kept,
		// and a missing or empty text list gives a null text.
		status = info.getStatus();
		text = (info.getTextInfo() == null) || (info.getTextInfo().size()<=0)
			? null : info.getTextInfo().getText(0);
		// build the failure bit string
		failure = info.getFailureInfo();
		// Store vendor error code
		if(msg.getValue(1) != null)
			vendorCode = ((AsnInteger) msg.getValue(1)).getInt();
		// Store vendor error text
		if(msg.getValue(2) != null)
			vendorText = ((PKIFreeText) msg.getValue(2)).getText(0);
	}

	/**
	 * Creates a <code>PKIException</code> from a human readable text. 
	 * The status is set to 2.
	 * @param 	vendorText			A human readable CMP session failure result.
	 */
	public PKIException(String vendorText) {
		// Status is fixed at 2 and no failure bits or vendor code are set, so isFailure always
		// answers false and getVendorCode returns -1.
		status = 2;
		this.vendorText = vendorText;
	}

	/**
	 * Gets the status
	 * @return		The status, as defined in the <code>PKIStatusInfo</code>.
	 * @see com.pribenix.pkix.cmp.PKIStatusInfo
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Gets the vendor error code.
	 * @return		The vendor error code, -1 if none.
	 */
	public int getVendorCode() {
		return vendorCode;
	}

	/**
	 * Checks if the failure mask has a failure set at the given position.
	 * @param	failure		The failure bit index, as defined in the <code>PKIStatusInfo</code>.
	 * @return		True if the failure bit is set, false else.
	 * @see com.pribenix.pkix.cmp.PKIStatusInfo
	 */
	public boolean isFailure(int failure) {
		if(this.failure == null)return false;
		return this.failure.get(failure);
	}

	//--------------------------------------------------------------------------
	// Formatting
	//--------------------------------------------------------------------------

	/**
	 * Returns a human readable text that describe this <code>PKIException</code>.
	 * First the status text, then all failure text, a human readable CMP session
	 * failure reason text if any, and finally a vendor error text if any.
	 * @return		The formatted description. 
	 */
	public String toString() {
		StringBuffer strFailures = new StringBuffer();
		if(failure != null) {
			strFailures.append('{');
			for(int i=0; i<failure.size(); i++) {
				if(failure.get(i))
					strFailures.append(PKIStatusInfo.getFailureString(i)).append(", ");
			}
			// A length above 1 means at least one name follows the opening brace, so the trailing
			// ", " is dropped. Bits 0 and 2 set give "{a, b}"; no bit set gives "{}".
			if(strFailures.length() > 1)strFailures.setLength(strFailures.length() - 2);
			strFailures.append('}');
		}
		// When the mask is null, the failure argument is an empty string rather than "{}".
		return PKIXLogFacility.getFacility().getString("PKIX_Exception", 
			new Object [] {
				PKIStatusInfo.getStatusString(status),
				strFailures,
				text == null ? "" : text,
				vendorCode == -1 ? "<none>" : Integer.toString(vendorCode),
				vendorText == null ? "" : vendorText});
	}
}
