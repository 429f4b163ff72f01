/*
 * Carries a PKIMessage as the final response body. decode builds the message from the body bytes
 * that follow the header. encodedLength and encode share one cached encoding, so PKIData.output
 * can write the length field and then exactly those bytes.
 */
package com.pribenix.protocols.pkix;

import com.pribenix.asn.AsnException;
import com.pribenix.pkix.cmp.PKIMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PKIFinalMessageResponse extends PKIMessageResponse {

	/**
	 * Cached encoding of message. Once it is set it is reused, so changes made to message
	 * afterwards are not sent.
	 */
	private byte[] enc_msg;

	PKIFinalMessageResponse() {
		super(FINAL_RESP);
	}

	public PKIFinalMessageResponse(PKIMessage m) {
		super(FINAL_RESP);
		if (m == null)
			throw new IllegalArgumentException(ProtocolsPKIXLogFacility.getString("PK_MsgNull", null));
		message = m;
	}

	protected void decode(DataInputStream dec, int len) throws IOException {
		message = new PKIMessage();
		message.decode(dec, 2);
	}

	protected void encode(OutputStream os) throws IOException {
		encodeMsg();
		os.write(enc_msg);
	}

	private void encodeMsg() throws AsnException {
		if (enc_msg != null)
			return;
		enc_msg = message.encode(2);
	}

	protected int encodedLength() throws AsnException {
		encodeMsg();
		return enc_msg.length;
	}

	public boolean equals(PKIData m) {
		return message.equals(((PKIFinalMessageResponse) m).message);
	}
}
