/*
 * Represents a type-1 response with a fixed 8-byte body: a reference followed by a time. decode
 * rejects any other length. For versions below 10 the time on the wire is absolute seconds, so
 * decode converts it to a delay from now and encode adds the current seconds back before writing.
 */
package com.pribenix.protocols.pkix;

import com.pribenix.utils.ArrayUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PKIPollResponse extends PKIResponse
{
	PKIPollResponse()
	{
		super(1);
	}

	public PKIPollResponse(int reference, int time)
	{
		super(1);

		this.reference = reference;
		this.time = time;
	}

	protected void decode(DataInputStream input, int length) throws IOException
	{
		if (length != 8)
			throw new InvalidMessageException(ProtocolsPKIXLogFacility.getString("PK_WrongLength", new Object[] { new Integer(length), new Integer(8), new Integer(type) }));

		reference = input.readInt();
		time = input.readInt();

		// older protocol versions carry an absolute time in seconds
		if (version < 10)
			time -= (int)(System.currentTimeMillis()/1000);
	}

	protected void encode(OutputStream output) throws IOException
	{
		output.write(ArrayUtils.toBytes(reference));

		if (version < 10)
			output.write(ArrayUtils.toBytes(time+(int)(System.currentTimeMillis()/1000)));
		else
			output.write(ArrayUtils.toBytes(time));
	}

	/**
	 * The 4 bytes of reference plus 4 of time match the length decode insists on.
	 */
	protected int encodedLength()
	{
		return 8;
	}

	public boolean equals(PKIData data)
	{
		PKIPollResponse pr = (PKIPollResponse)data;

		return (this.reference == pr.reference &&
			this.time == pr.time);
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
}
