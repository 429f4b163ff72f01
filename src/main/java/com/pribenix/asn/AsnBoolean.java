package com.pribenix.asn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @brief ASN.1 BOOLEAN object
 */
public class AsnBoolean extends AsnPrimitive
{
	/**
	 * The octet written for true, and under scheme 2 the only octet accepted for true.
	 */
	static final int BOOLEAN_DER = 0xFF;

	/** the boolean value that this object represents */
	protected boolean val;

	/**
	 * basic constructor to create a BOOLEAN object with the value <code>false</code>
	 */
	public AsnBoolean()
	{
		super(AsnTag.TagBoolean);
	}	// end of public AsnBoolean()

	/**
	 * create a boolean object from the given value
	 *
	 * @param val value to be set in the generated object
	 */
	public AsnBoolean(Boolean val)
	{
		this();
		// A null Boolean throws NullPointerException on unboxing.
		this.val = val.booleanValue();
	}	// end of public AsnBoolean(Boolean)

	/**
	 * create a BOOLEAN object from the <code>boolean</code> value of val
	 *
	 * @param val boolean value to be set in the generated object
	 */
	public AsnBoolean(boolean val)
	{
		this();
		this.val = val;
	}	// end of public AsnBoolean(boolean)

	/**
	 * decode the object from the DER representation on an input stream
	 *
	 * @param in the input stream to decode the object from
	 * @param tag the tag associated with this object
	 * @param scheme the decoding scheme we're using
	 * @exception java.io.IOException could be thrown if problems with I/O
	 * @see AsnObject#decode(InputStream, int)
	 * @exception AsnException can throw an AsnException if problems with length of data
	 * @see AsnObject#decodeFormat(InputStream, int)
	 * @see #encode(OutputStream, int)
	 */
	long decode(InputStream in, AsnTag tag, int scheme) throws IOException
	{

		AsnLen len = new AsnLen(in,scheme);

		// The contents must be exactly one octet under every scheme.
		if (len.length() != 1)
		{
			throw new AsnException(AsnLogFacility.getString("Asn_Exception5"));
		}

		int octet = in.read();
		if (octet == -1)
		{
			throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
		}

		// Any nonzero octet means true.
		this.val = (byte)octet != 0;

		// Under scheme 2, true must be 0xFF. For example, 0x01 is rejected there and accepted
		// otherwise.
		if (val && (octet != BOOLEAN_DER) && (scheme == 2))
		{
			throw new AsnException(AsnLogFacility.getString("Asn_Exception6"));
		}

		// The tag is not counted because the caller read it.
		return len.numRead() + 1;
	}	// end of long decode(InputStream,AsnTag,int)

	/**
	 * encode the object to a DER representation on an output stream
	 *
	 * @param out the output stream to encode to
	 * @param tag the tag to use for encoding this object
	 * @param scheme the scheme to use in encoding the object
	 * @exception java.io.IOException could be thrown if problems with I/O
	 * @see AsnObject#encode(OutputStream, int)
	 * @see #decode(InputStream, int)
	 */
	long encode(OutputStream out, AsnTag tag, int scheme) throws IOException
	{
		long	written = tag.encode(out);

		written += (new AsnLen(1)).encode(out,scheme);

		// True is always written as 0xFF, so a decoded 0x01 re-encodes as 0xFF.
		out.write((byte)(val ? BOOLEAN_DER : 0));

		return written + 1;
	}	// end of long encode(OutputStream,AsnTag,int)

	/**
	 * Returns the length of the encoded binary DER representation of this object
	 *
	 * @param tag the tag we expect to use to encode the object, use defaultTag
	 * if you wish to default it
	 * @param scheme the scheme we're using to encode the data
	 * @return the length of the encoded object representation
	 * @exception AsnException can throw an AsnException if problems with length of data
	 */
	long encodedLength(AsnTag tag, int scheme) throws AsnException
	{
		if (tag == null)
		{
			tag = defaultTag;
		}

		// Always the tag, a one-octet length value and one contents octet.
		return tag.size(scheme) + (new AsnLen(1)).size(scheme) + 1;
	}	// end of long encodedLength(AsnTag,int)

	/**
	 * check for equality of this object with another object
	 *
	 * @param object the object to be tested for equality
	 * @return <code>true</code> if this object and the passed in object are equal
	 * @see #hashCode
	 */
	public boolean equals(AsnBoolean object)
	{
		return (val == object.val);
	}	// end of public boolean equals(AsnBoolean)

	/**
	 * check for equality of this boolean object and another generic object
	 *
	 * @param object the object to check for equality with
	 * @return <code>true</code> if the objects are equal, <code>false</code> if they aren't
	 */
	public boolean equals(Object object)
	{
		if ((object instanceof AsnBoolean) == false)
		{
			return false;
		}

		return equals((AsnBoolean)object);
	}	// end of public boolean equals(Object)

	/**
	 * get the value of this boolean object
	 *
	 * @return <code>true</code> if the object is <code>true</code>
	 */
	public boolean getValue()
	{
		return val;
	}	// end of public boolean getValue()

	/**
	 * get the hash code for this object
	 *
	 * @return the hash value of the object
	 * @see #equals
	 */
	public int hashCode()
	{
		// Consistent with equals, which compares only val.
		return val ? 1 : 0;
	}	// end of public int hashCode()

	/**
	 * set the boolean value of this object
	 *
	 * @param value <code>true</code> if the object should be set, <code>false</code> if it shouldn't be set
	 */
	public void setValue(boolean value)
	{
		val = value;
	}	// end of public void setValue(boolean)

	public String toString(int indentLevel)
	{
		String	s = AsnTag.TagBoolean.toString(indentLevel);

		s += "(" + val + ")";

		return s;
	}	// end of public String toString(int)
}	// end of public class AsnBoolean
