/*
 * A PKCS#7 signed-data message whose constructors only forward to the parent, the second passing
 * along the given signed content.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.wml.PKCS7SignedData;
import com.pribenix.wml.SignedContent;

import java.io.IOException;

public class WAPClientCertReqMessage extends PKCS7SignedData {

	public WAPClientCertReqMessage() {
		super();
	}

	public WAPClientCertReqMessage(SignedContent cnt) throws IOException {
		super(cnt);
	}
}
