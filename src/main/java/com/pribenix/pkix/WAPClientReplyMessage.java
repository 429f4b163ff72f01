package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * Wrapper around a <code>WAPClientReply</code> certificate delivery.
 */
public class WAPClientReplyMessage extends CertificateReplyMessage
{
	/**
	 * Returns the reply message type.
	 * @return		The message type of this reply message.
     */
	public AsnTag getType() {
		// Only the body tag differs from CertificateReplyMessage; everything else is inherited.
		return PKIBody.tagWAPClientCertResp;
	}
}
