/*
 * A negative poll response whose body is one zero byte. decode rejects any other length or value
 * with InvalidMessageException. PKIData.getData turns that exception into an error reply for a
 * request, or rethrows it for a response.
 */
package com.pribenix.protocols.pkix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PKINegativePollResponse extends PKIResponse {

	public PKINegativePollResponse() {
		super(NEG_POLL_RESP);
	}

	protected void decode(DataInputStream dec, int len) throws IOException {
		if (len != 1) {
			throw new InvalidMessageException(ProtocolsPKIXLogFacility.getString("PK_WrongLength", new Object[] {
				new Integer(len), new Integer(1), new Integer(type) }));
		}
		int val = dec.readByte();
		if (val != 0)
			throw new InvalidMessageException(ProtocolsPKIXLogFacility.getString("PK_WrongValue",
					new Object[] { new Integer(val), new Integer(0), new Integer(type) }));
	}

	protected void encode(OutputStream os) throws IOException {
		os.write(0x00);
	}

	protected int encodedLength() {
		return 1;
	}

	public boolean equals(PKIData m) {
		// The body carries no data, so once equals(Object) has matched the type, any two are
		// equal.
		return true;
	}
}
