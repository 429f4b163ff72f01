/*
 * Represents a type-2 request whose body is only a 4-byte reference: decode accepts a length of
 * exactly 4, and encode writes that int back.
 */
package com.pribenix.protocols.pkix;

import com.pribenix.utils.ArrayUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PKIPollRequest extends PKIRequest
{
	PKIPollRequest()
	{
		super(2);
	}

	public PKIPollRequest(int reference)
	{
		super(2);
		this.reference = reference;
	}

	protected void decode(DataInputStream input, int length) throws IOException
	{
		if (length != 4)
			throw new InvalidMessageException(ProtocolsPKIXLogFacility.getString("PK_WrongLength", new Object[] { new Integer(length), new Integer(4), new Integer(type) }));

		reference = input.readInt();
	}

	protected void encode(OutputStream output) throws IOException
	{
		output.write(ArrayUtils.toBytes(reference));
	}

	protected int encodedLength()
	{
		return 4;
	}

	public boolean equals(PKIData data)
	{
		// The cast requires data to be a PKIPollRequest; any other type throws ClassCastException.
		return (this.reference == ((PKIPollRequest)data).reference);
	}

	public int getReference()
	{
		return reference;
	}

	private int reference;
}
