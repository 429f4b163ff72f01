/*
 * Represents a type-4 response that carries a 4-byte reference, a 4-byte time and an embedded
 * PKIMessage. decode reads the two ints and then the message, and encode writes them in the same
 * order. encodedLength and encode share one cached message encoding. For protocol versions below
 * 10 the wire carries absolute seconds, so decode turns the field into a delay from the current
 * clock and encode turns it back.
 */
package com.pribenix.protocols.pkix;

import com.pribenix.asn.AsnException;
import com.pribenix.pkix.cmp.PKIMessage;
import com.pribenix.utils.ArrayUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PKIPartialMessageResponse extends PKIMessageResponse
{
	PKIPartialMessageResponse()
	{
		super(4);
	}

	public PKIPartialMessageResponse(int reference, int time, PKIMessage message)
	{
		super(4);

		if (message == null)
			throw new IllegalArgumentException(ProtocolsPKIXLogFacility.getString("PK_MsgNull", null));

		this.message = message;
		this.reference = reference;
		this.time = time;
	}

	protected void decode(DataInputStream input, int length) throws IOException
	{
		// At least 10 bytes are needed: 8 for the two ints and at least 2 for the message.
		if (length < 10)
			throw new InvalidMessageException(ProtocolsPKIXLogFacility.getString("PK_WrongMinLength", new Object[] { new Integer(length), new Integer(10), new Integer(type) }));

		reference = input.readInt();
		time = input.readInt();

		// older protocol versions carry an absolute time in seconds
		if (version < 10)
			time -= (int)(System.currentTimeMillis()/1000);

		message = new PKIMessage();
		message.decode(input, 2);
	}

	protected void encode(OutputStream output) throws IOException
	{
		output.write(ArrayUtils.toBytes(reference));
		// For example, a time of 30 with the clock at 1000 seconds is written as 1030.
		if (version < 10)
			output.write(ArrayUtils.toBytes(time+(int)(System.currentTimeMillis()/1000)));
		else
			output.write(ArrayUtils.toBytes(time));

		encodeMsg();

		output.write(enc_msg);
	}

	private void encodeMsg() throws AsnException
	{
		// The encoding is cached, so calling encodedLength and then encode encodes the message
		// only once.
		if (enc_msg != null)
			return;

		enc_msg = message.encode(2);
	}

	protected int encodedLength() throws AsnException
	{
		encodeMsg();

		return 4+4+enc_msg.length;
	}

	public boolean equals(PKIData data)
	{
		PKIPartialMessageResponse pmr = (PKIPartialMessageResponse)data;

		return (this.reference == pmr.reference &&
			this.time == pmr.time &&
			this.message.equals(pmr.message));
	}

	public int getReference()
	{
		return reference;
	}

	public int getTime()
	{
		return time;
	}

	private int reference;
	private int time;

	private byte[] enc_msg;
}
