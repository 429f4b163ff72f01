package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @brief ASN.1 BIT STRING object
 */
public class AsnBitString extends AsnPrimitive
{
	/**
	 * maximum length that we will attempt to allow
	 */
	private static final long MAX_LEN = 17179869176L;

	/**
	 * number of octets read from a stream at a time when decoding
	 */
	private static final int READ_CHUNK = 2048;

	/**
	 * mask for the unused bits
	 */
	private static byte[] unUsedMask =
	{
		0x00, // 0x00, filler for this to work with indexing binary lengths (1.....8)
		0x01, // 0x01,
		0x03, // 0x03,
		0x07, // 0x07,
		0x0F, // 0x0F,
		0x1F, // 0x1F,
		0x3F, // 0x3F,
		0x7F, // 0x7F,
		(byte)0xFF, // 0xFF,
	};

	/** octets containing the actual bit string in boolean form */
	protected byte[] rawBits;

	/** actual bit length of this object */
	protected long rawLength;

	/**
	 * constructor which generates a new object with a zero length BIT STRING
	 */
	public AsnBitString()
	{
		super(AsnTag.TagBitString);
		rawBits = new byte[0];
	}	// end of public AsnBitString()

	/**
	 * constructor for creating a BIT STRING object containing the
	 * BIT STRING from val
	 *
	 * @param val byte[] to create BIT STRING of
	 */
	public AsnBitString(byte[] val)
	{
		super(AsnTag.TagBitString);
		rawBits = val;
		// Every bit of every octet counts. For example, 3 octets give 24 bits.
		rawLength = ((long)val.length) << 3;
	}	// end of public AsnBitString(byte[])

	/**
	 * constructor for creating a BIT STRING object containing the
	 * BIT STRING from val
	 *
	 * @param val byte[] octets of the BIT STRING to create
	 * @param length number of bits in val
	 * @exception IllegalArgumentException can throw an IllegalArgumentException if attempting to create too large an object
	 * @exception IllegalArgumentException can throw an IllegalArgumentException if attempting to create a BIT STRING object of negative length
	 */
	public AsnBitString(byte[] val, long length)
	{
		super(AsnTag.TagBitString);

		// The range is checked before length is cast to int below.
		if (length > MAX_LEN)
		{
			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_BitLengthTooLarge", new Object[]{ new Long(length), new Long(MAX_LEN) }));
		}

		if (length < 0)
		{
			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_NegativeBitLength", new Object[]{ new Long(length) }));
		}

		// Rounds bits up to octets. For example, 10 bits need 2 octets and 0 bits need none.
		int byteLen = (((int)length) + 7) >>> 3;
		// A shorter val is padded with zero octets and a longer one is cut to byteLen.
		if (val.length != byteLen)
		{
			rawBits = new byte[byteLen];

			if (val.length < byteLen)
			{
				System.arraycopy(val,0,rawBits,0,val.length);
			}else
			{
				System.arraycopy(val,0,rawBits,0,byteLen);
			}
		}else
		{
			// When the size already fits, the caller's array is kept without a copy.
			rawBits = val;
		}

		rawLength = length;
	}	// end of public AsnBitString(byte[],long)

	/**
	 * clone this object
	 *
	 * @return the resultant cloned object
	 */
	public Object clone()
	{
		AsnBitString	copy = (AsnBitString)super.clone();

		if (rawBits != null)
		{
			copy.rawBits = (byte[])rawBits.clone();
		}

		return copy;
	}	// end of public Object clone()

	/**
	 * decode the object from the DER representation on an input stream
	 *
	 * @param in the input stream to decode the object from
	 * @param tag place to retrieve the tag associated with this object
	 * @param scheme the decoding scheme we're using
	 * @exception java.io.IOException could be thrown if problems with I/O
	 * @see AsnObject#decode(InputStream, int)
	 * @exception AsnException can throw an AsnException if problems with format of data
	 * @see #encode(OutputStream, int)
	 */
	long decode(InputStream in, AsnTag tag, int scheme) throws IOException
	{
		byte[] buffer = null;

		long[]	vars = new long[2];
		// The wrapper lets decodeFormat allocate and grow the buffer across recursive calls.
		// vars[0] counts the data octets collected and vars[1] holds the unused-bit count.
		byte[][] buf = new byte[][]{ buffer };

		long read = decodeFormat(in,tag,scheme,buf,vars);

		long len = vars[0];
		int unusedBits = (int)vars[1];

		// get the buffer
		buffer = buf[0];

		// Under scheme 2 the unused low bits of the last octet must be zero. For example, 3 unused
		// bits give the mask 0x07.
		if ((len > 0) && (scheme == 2) && ((buffer[((int)len) - 1] & unUsedMask[unusedBits]) != 0))
		{
			throw new AsnException(AsnLogFacility.getString("Asn_Exception4"));
		}

		rawBits = ArrayUtils.trim(buffer,(int)len);
		// For example, 3 octets with 4 unused bits give 20 bits.
		rawLength = (len << 3) - unusedBits;

		return read;
	}	// end of long decode(InputStream,AsnTag,int)

	/**
	 * decode the object from the DER representation on an input stream
	 *
	 * @param in the input stream to decode the object from
	 * @param tag place to retrieve the tag associated with this object
	 * @param scheme the decoding scheme we're using
	 * @param buffer the buffer to expand and return
	 * @param len array for storing the length of the buffer
	 * @exception java.io.IOException could be thrown if problems with I/O
	 * @see AsnObject#decodeFormat(InputStream, int)
	 * @exception AsnException can throw an AsnException if problems with format of data
	 * @see AsnObject#encodeFormat(OutputStream, int, int)
	 */
	protected static final long decodeFormat(InputStream in, AsnTag tag, int scheme, byte[][] buffer, long[] len) throws IOException
	{
		AsnLen asnLen = new AsnLen(in,scheme);

		// End-of-contents returns -1, which the constructed loop treats as its end marker.
		if (tag.equals(AsnTag.TagEOC))
		{
			if (asnLen.length() != 0)
			{
				throw new AsnException(AsnLogFacility.getString("Asn_InvLenEOC", new Object[]{ new Long(asnLen.length()) }));
			}

			return -1;
		}else if (tag.isConstructed())	// BER encoding only
		{
			// Scheme 2 rejects the constructed form.
			if (scheme == 2)
			{
				throw new AsnException(AsnLogFacility.getString("Asn_Exception2"));
			}

			long	tot = 0;
			long	left = asnLen.length();
			boolean	indef = (asnLen.length() < 0);

			// Only the outermost call allocates. Nested calls reuse the buffer and grow it.
			if (buffer[0] == null)
			{
				int	blen = 0;

				if (indef == true)
				{
					if (in.available() > 0)
					{
						blen = in.available();
					}else
					{
						blen = 2048;
					}
				}else
				{
					blen = (int)Math.min(asnLen.length(), READ_CHUNK);
				}

				buffer[0] = new byte[blen];
			}

			while(true)
			{
				AsnTag	nextTag = new AsnTag(in);

				// read the next object
				long	got = decodeFormat(in,nextTag,scheme,buffer,len);
				if (got < 0)
				{
					if (indef == false)
					{
						throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
					}else
					{
						// Counts the end-of-contents tag plus one length octet.
						tot += nextTag.numRead() + 1;	// the end-of-contents octets
						break;
					}
				}

				tot += got + nextTag.numRead();
				left -= got + nextTag.numRead();

				if (indef == false)
				{
					if (left == 0)
					{
						break;
					}

					if (left < 0)
					{
						throw new AsnException(AsnLogFacility.getString("Asn_DecodeOverrun"));
					}
				}
			}

			return (tot + asnLen.numRead());
		}else
		{
			// Zero length is invalid because the unused-bits octet must always be present.
			if (asnLen.length() == 0)
			{
				throw new AsnException(AsnLogFacility.getString("Asn_InvLen"));
			}

			if (asnLen.length() < 0)
			{
				throw new AsnException(AsnLogFacility.getString("Asn_PrimCantUseIndef"));
			}

			// The first contents octet holds the unused-bit count. This check allows values up to
			// 8.
			int unusedBits = in.read();
			if (unusedBits == -1)
			{
				throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
			}else if (unusedBits > 8)
			{
				throw new AsnException(AsnLogFacility.getString("Asn_Exception3"));
			}
			// Each primitive segment overwrites this, so only the last segment's count survives.
			len[1] = unusedBits;

			// The unused-bits octet is excluded. A length of 1 runs the loop once with a zero
			// chunk.
			long remaining = asnLen.length() - 1;
			do
			{
				int chunk = (int)Math.min(remaining, READ_CHUNK);
				buffer[0] = ensureCapacity(buffer[0],len[0],chunk);
				StreamUtils.readFully(in,buffer[0],(int)len[0],chunk);
				len[0] += chunk;
				remaining -= chunk;
			}while(remaining > 0);

			// The count includes the unused-bits octet.
			return asnLen.numRead() + asnLen.length();
		}
	}	// end of protected static final long decodeFormat(InputStream,AsnTag,int,byte[][],long[])

	/**
	 * make sure a buffer can hold the given number of additional octets
	 *
	 * @param buf the buffer to grow, may be null
	 * @param used the number of octets already in the buffer
	 * @param extra the number of octets to be added
	 * @return a buffer large enough for the octets
	 * @exception AsnException if the resulting size is too large
	 */
	private static byte[] ensureCapacity(byte[] buf, long used, int extra) throws AsnException
	{
		long needed = used + extra;
		if (needed > Integer.MAX_VALUE)
		{
			throw new AsnException(AsnLogFacility.getString("Asn_InvLen"));
		}
		if ((buf != null) && (needed <= buf.length))
		{
			return buf;
		}
		long size = (buf == null) ? needed : Math.max(needed, Math.min((long)buf.length * 2, Integer.MAX_VALUE));
		return ArrayUtils.expand(buf,(int)size);
	}	// end of private static byte[] ensureCapacity(byte[],long,int)

	/**
	 * encode the object to a DER representation on an output stream
	 *
	 * @param out the output stream to encode to
	 * @param tag the tag to use for encoding this object
	 * @param scheme the encoding scheme we're to use
	 * @exception java.io.IOException could be thrown if problems with I/O
	 * @see AsnObject#encode(OutputStream, int)
	 * @see AsnObject#decode(InputStream, int)
	 */
	long encode(OutputStream out, AsnTag tag, int scheme) throws IOException
	{
		long	written = tag.encode(out);

		// Data octets plus one for the unused-bits octet. For example, 10 bits give 2 + 1 = 3.
		AsnLen len = new AsnLen(((rawLength + 7) >> 3)+1);

		written += len.encode(out,scheme);

		// For example, 10 bits give 6 unused and 16 bits give 0.
		int	unUsedBits = (8 - ((int)(rawLength & 7))) & 7;
		int	n = (int)((rawLength + 7) >> 3);

		if (((scheme == 2) || (scheme == 3)) && (rawLength > 0))
		{
			// The unused bits are cleared in place, so the change also shows in any array shared
			// through the constructor or setValue.
			rawBits[n - 1] = (byte)(rawBits[n - 1] & ~((1 << unUsedBits) - 1));
		}

		out.write((byte)(unUsedBits));

		out.write(rawBits, 0, n);

		return written + 1 + n;
	}	// end of long encode(OutputStream,AsnTag,int)

	/**
	 * Returns the length of the encoded binary DER representation of this object
	 *
	 * @param tag the tag we expect to use to encode the object, use defaultTag
	 * if you wish to default it
	 * @param scheme the scheme we're going to use
	 * @see AsnObject#encode(OutputStream, int)
	 * @see #decode(InputStream, int)
	 * @exception AsnException can throw an AsnException if problems with length of data
	 * @return the length of the encoded object representation
	 */
	long encodedLength(AsnTag tag, int scheme) throws AsnException
	{
		if (tag == null)
		{
			tag = defaultTag;
		}

		// Uses the same arithmetic as encode, so the two sizes agree.
		long	rawBytes = ((rawLength + 7) >> 3) + 1;

		return tag.size(scheme) + (new AsnLen(rawBytes)).size(scheme) + rawBytes;
	}	// end of long encodedLength(AsnTag,int)

	/**
	 * check for equality of this object with another object
	 *
	 * @param object the object to be tested for equality
	 * @return <code>true</code> if this object and the passed in object are equal
	 * @see #hashCode
	 */
	public boolean equals(AsnBitString object)
	{
		// A named bit string never equals a plain one through this method.
		if (object instanceof AsnNamedBitString)
		{
			return false;
		}

		return ((rawLength == object.rawLength) && (ArrayUtils.areEqual(rawBits,object.rawBits)));
	}	// end of public boolean equals(AsnBitString)

	/**
	 * check for equality of this bit string object and another generic object
	 *
	 * @param object the object to check for equality with
	 * @return <code>true</code> if the objects are equal, <code>false</code> if they aren't
	 */
	public boolean equals(Object object)
	{
		if ((object instanceof AsnBitString) == false)
		{
			return false;
		}

		return equals((AsnBitString)object);
	}	// end of public boolean equals(Object)

	/**
	 * get the bit length of the object
	 *
	 * @return the number of bits in this BIT STRING
	 */
	public long getLength()
	{
		return rawLength;
	}	// end of public long getLength()

	/**
	 * get the raw byte value of the object.
	 * Note: No error checking is done to ensure that all unused
	 * bits are zero.  This method should grab the byte array
	 * and return it immediately without causing much of a memory
	 * burden.
	 *
	 * @return resultant byte value
	 */
	public byte[] getRawValue()
	{
		return rawBits;
	}	// end of public byte[] getRawValue()

	/**
	 * get the hash code for this object
	 *
	 * @return the hash value of the object
	 * @see #equals
	 */
	public int hashCode()
	{
		int h = 1234;

		// The XOR is weighted by octet position. Equal arrays give equal hashes, consistent with
		// equals.
		for(int i=rawBits.length; --i >= 0; )
		{
			h ^= rawBits[i] * (i + 1);
		}

		return h;
	}	// end of public int hashCode()

	/**
	 * set the value of this object
	 *
	 * @param bits the data linked with this BIT STRING, may not be null
	 * @param length number of active bits in the data
	 */
	public void setValue(byte[] bits, long length)
	{
		// The array is stored without a copy, and length is not checked against its size.
		rawBits = bits;
		rawLength = length;
	}	// end of public void setValue(byte[], long)

	/**
	 * get the base string representation of this object
	 *
	 * @param indentLevel the indent level to use for the new string
	 * @return the object's string representation
	 */
	public String toString(int indentLevel)
	{
		String	s = AsnTag.TagBitString.toString(indentLevel) + "(";

		s += ArrayUtils.toHex(indentLevel + 2,rawBits) + AsnObject.lineSeparator;

		s += Indent.indent(indentLevel) + ")";

		return s;
	}	// end of public String toString(int)
}	// end of public class AsnBitString
