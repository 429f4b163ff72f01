package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @brief ASN.1 any object
 *
 * This class handles unknown types that are not known at compile time.  This
 * type is primarily used for storing unknown extension values in X.509 certificates.
 * The value that it stores is a byte array.  If you're going to obtain the actual
 * value, its best done through use of the method convert(AsnObject,String,int).
 */
public class AsnAny extends AsnObject implements AsnAnyInterface
{
	/** number of octets read from a stream at a time when decoding */
	private static final int READ_CHUNK = 2048;

	/** encoded value of this ASN.1 Any object */
	protected byte[] value;

	/**
	 * create a new object with an empty value - this shouldn't be used
	 * unless you're going to call decode next
	 *
	 * @see com.pribenix.asn.AsnAny#AsnAny(byte[]) 
	 */
	public AsnAny()
	{
		// No default tag is set here. decode records the tag it is given.
		super(null);

		value = new byte[0];
	}	// end of public AsnAny()

	/**
	 * create a new object by decoding the given encoded value
	 *
	 * @param byte[] value - array to be decoded
	 * @exception AsnException can throw an AsnException if have problems with decode
	 * @see AsnAny#decode(byte[], int)
	 */
	public AsnAny(byte[] value) throws AsnException
	{
		this();

		// Scheme 1 is always used when decoding from a byte array.
		this.decode(value,1);
	}	// end of public AsnAny(byte[])

	/**
	 * Make a copy of this object
	 *
	 * @return the resultant new object
	 */
	public Object clone()
	{
		AsnAny c = (AsnAny)super.clone();

		// The value array is copied so the clone and the original never share it.
		c.value = (byte[])value.clone();

		return c;
	}	// end of public Object clone()

	/**
	 * method to be implemented by derived classes that can expand
	 * the information that they can take from an Any type.  An example
	 * of this would be parsing the contents using a particular object type.
	 *
	 * @param type the object identifier selecting the type to decode
	 * @param table the table for selecting a class
	 * @param scheme the scheme used to decode the object
	 * @return the resultant convert object that was decoded according to the specified type
	 * @exception AsnException can throw an AsnException if the convert fails
	 * @see AsnObject#create(AsnObjectId, String, InputStream, int)
	 */
	public AsnObject convert(AsnObject type, String table, int scheme) throws AsnException
	{
		// Only an object identifier can select the type to decode into.
		if ((type instanceof AsnObjectId) == false)
		{
			throw new AsnException(AsnLogFacility.getString("Asn_Exception1"));
		}

		try
		{
			// value holds the complete tag, length and contents, so create sees a whole encoding.
			return AsnObject.create((AsnObjectId)type,table,new ByteArrayInputStream(value),scheme);
		}catch(AsnException ae)
		{
			throw ae;
		}catch(IOException ioe)
		{
			StaticLog.write(AsnLogFacility.getFacility(),2,ioe);

			// The stream reads from memory, so an IOException here is turned into an Error rather
			// than declared.
			throw new Error(ioe.toString());
		}
	}	// end of public AsnObject convert(AsnObject,String,int)

	/**
	 * decode the object from the DER representation on an input stream
	 *
	 * @param in the input stream to decode the object from
	 * @param tag place to retrieve the tag associated with this object
	 * @param scheme the decoding scheme we're using
	 * @return the number of bytes read from the stream
	 * @exception java.io.IOException could be thrown if problems with I/O
	 * @see AsnObject#decode(InputStream, int)
	 * @see #encode(OutputStream, int)
	 */
	long decode(InputStream in, AsnTag tag, int scheme) throws IOException
	{
		int	blen = 0;

		defaultTag = tag;

		int	tagLen = tag.numRead();

		AsnLen	asnLen = new AsnLen(in,scheme);

		// size the buffer for the tag, length and value when the length is known
		if (asnLen.length() < 0)
		{
			// if there's anything there, use it
			if (in.available() > 0)
			{
				// For indefinite length, available() is only an estimate. readValue grows the
				// buffer as needed.
				blen = tagLen + asnLen.numRead() + in.available();
			}else
			{
				// otherwise we don't know how big it is
				// so assume its quite large
				blen = 2048;
			}
		}else
		{
			// Contents are capped at READ_CHUNK, so a large declared length cannot force a large
			// allocation up front. For example, a 1-octet tag and a 3-octet length declaring
			// 100000 start at 1 + 3 + 2048 = 2052 octets.
			blen = tagLen + asnLen.numRead() + (int)Math.min(asnLen.length(), READ_CHUNK);
		}

		byte[][]	buf = new byte[1][blen];
		int[]		len = new int[1];

		// The caller has already consumed the tag from the stream. Writing it back at offset 0
		// keeps value self-contained.
		tag.encode(buf[0],0,scheme);

		len[0] = tagLen;

		// The one-element arrays let readValue replace the buffer when it grows and report how
		// much of it is filled.
		long read = readValue(in,tag,asnLen,scheme,buf,len);

		// Trimmed so that value.length equals the stored encoding's length.
		value = ArrayUtils.trim(buf[0],len[0]);

		// The count excludes the tag octets, which the caller read.
		return read;
	}	// end of long decode(InputStream,AsnTag,int)

	/**
	 * encode the object to a DER representation on an output stream
	 *
	 * @param out the output stream to encode to
	 * @param scheme int
	 * @return the number of bytes written to the stream
	 * @exception java.io.IOException could be thrown if problems with I/O
	 * @see AsnObject#encode(OutputStream, int)
	 * @see #decode(InputStream, int)
	 */
	public long encode(OutputStream out, int scheme) throws IOException
	{
		// The stored encoding is written verbatim, including its own tag, whatever the scheme.
		out.write(value);

		return value.length;
	}	// end of public long encode(OutputStream,int)

	/**
	 * encode the object to a DER representation on an output stream
	 *
	 * @param out the output stream to encode to
	 * @param tag the identifier to use when encoding the object
	 * @param scheme int
	 * @return the number of bytes written to the stream
	 * @exception java.io.IOException could be thrown if problems with I/O
	 * @see AsnObject#encode(OutputStream, int)
	 * @see #decode(InputStream, int)
	 */
	long encode(OutputStream out, AsnTag tag, int scheme) throws IOException
	{
		// The stored tag is read and discarded. Only its length and contents are reused under the
		// given tag.
		ByteArrayInputStream inStr = new ByteArrayInputStream(value);

		// skip the stored tag, the given one replaces it
		new AsnTag(inStr);

		AsnLen len = new AsnLen(inStr,scheme);

		byte[] octets = StreamUtils.readFully(inStr,(int)len.length());

		long written = tag.encode(out);

		// The length is re-encoded under the given scheme, so its octet count may differ from the
		// stored one.
		written += new AsnLen(octets.length).encode(out,scheme);

		out.write(octets);

		return written + octets.length;
	}	// end of long encode(OutputStream,AsnTag,int)

	/**
	 * Returns the length of the encoded binary DER representation of this object
	 *
	 * @param tag the tag we expect to use to encode the object
	 * @param scheme the scheme we're going to use
	 * @see AsnObject#encode(OutputStream, int)
	 * @see #decode(InputStream, int)
	 * @return the length of the encoded object representation
	 */
	long encodedLength(AsnTag tag, int scheme)
	{
		// Matches encode(OutputStream,int), which writes value unchanged.
		return value.length;
	}	// end of long encodedLength(AsnTag,int)

	/**
	 * check for equality of this object with another object
	 *
	 * @param object the object to be tested for equality
	 * @return <code>true</code> if this object and the passed in object are equal
	 * @see #hashCode
	 */
	public boolean equals(AsnAny object)
	{
		// The whole encodings are compared, tag and length included.
		return ArrayUtils.areEqual(value,object.value);
	}	// end of public boolean equals(AsnAny)

	/**
	 * check for equality of this object and another generic object
	 *
	 * @param object the object to check for equality with
	 * @return <code>true</code> if the objects are equal, <code>false</code> if they aren't
	 */
	public boolean equals(Object object)
	{
		if ((object instanceof AsnAny) == false)
		{
			return false;
		}

		return equals((AsnAny)object);
	}	// end of public boolean equals(Object)

	/**
	 * Returns the unexpanded value of the object - automatic expansion will
	 * occur if this object is used as a container for some other object
	 *
	 * @return the encoded value that this object holds
	 */
	public byte[] getValue()
	{
		return value;
	}	// end of public byte[] getValue()

	/**
	 * Returns the hash code for this object.
	 *
	 * @return hash value of this object
	 */
	public int hashCode()
	{
		int	hash = 0;

		for(int i=0; i<value.length; i++)
		{
			// Sum of signed octets. Equal arrays give equal sums, as equals requires.
			hash += value[i];
		}

		return hash;
	}	// end of public int hashCode()

	/**
	 * reads the content of this object from the InputStream in - a special read method
	 * is needed to support expanding of the encoding buffer
	 *
	 * @param in the source to read from
	 * @param tag the tag last read from the stream
	 * @param len the length last read from the stream
	 * @param scheme the scheme we're reading
	 * @param buffer the buffer to use, input parameter, may be expanded
	 * @param idx the number of bytes in the buffer, input parameter
	 * @return the number of bytes read from the stream
	 * @exception AsnException can throw an AsnException if problems with structure of data
	 * @exception java.io.IOException can throw an IOException if an I/O problem occurs
	 * @see #decode
	 * @see #encode
	 */
	private static final long readValue(InputStream in, AsnTag tag, AsnLen len, int scheme, byte[][] buffer, int[] idx) throws IOException
	{
		writeLen(len,scheme,buffer,idx); // length of object

		// Constructed form: every nested tag and length is copied into the buffer, and recursion
		// handles deeper nesting.
		if (tag.isConstructed())	// BER encoding only
		{
			long	tot = len.numRead();
			long	left = len.length();
			boolean indef = len.length() < 0;

			while(true)
			{
				// Definite form stops only when the declared length is used up exactly. Going
				// below zero means a nested element ran past its parent.
				if ((indef == false) && (left == 0))
				{
					return tot;
				}else if ((indef == false) && (left < 0))
				{
					throw new AsnException(AsnLogFacility.getString("Asn_DecodeOverrun"));
				}

				AsnTag	nextTag = new AsnTag(in);
				tot += nextTag.numRead();
				left -= nextTag.numRead();
				writeTag(nextTag,scheme,buffer,idx);

				// The length is read before the end-of-contents test because end-of-contents also
				// carries a length octet, which is written after the loop.
				len = new AsnLen(in,scheme);

				if (nextTag.equals(AsnTag.TagEOC))
				{
					break;
				}

				// read the next object
				long	got = readValue(in,nextTag,len,scheme,buffer,idx);
				// A nested element that reports nothing read is treated as the stream ending
				// early.
				if (got <= 0)
				{
					throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
				}
				tot += got;
				left -= got;

			}

			// Adds the end-of-contents length octets. Its tag was counted inside the loop.
			tot += len.numRead();

			if (len.length() != 0)
			{
				throw new AsnException(AsnLogFacility.getString("Asn_InvLenEOC", new Object[]{ new Long(len.length()) }));
			}

			writeLen(len,scheme,buffer,idx);

			return tot;
		}

		// A primitive element must have a definite length.
		if (len.length() < 0)
		{
			throw new AsnException(AsnLogFacility.getString("Asn_PrimCantUseIndef"));
		}

		long remaining = len.length();
		// Reads at most READ_CHUNK octets at a time, so the buffer grows only as data arrives
		// rather than to the declared size at once. A zero length runs once with a zero chunk.
		do
		{
			int chunk = (int)Math.min(remaining, READ_CHUNK);
			buffer[0] = ensureCapacity(buffer[0],idx[0],chunk);
			StreamUtils.readFully(in,buffer[0],idx[0],chunk);
			idx[0] += chunk;
			remaining -= chunk;
		}while(remaining > 0);

		// Length octets plus contents. The caller counts the tag.
		return len.numRead() + len.length();
	}	// end of private static final long readValue(InputStream,AsnTag,AsnLen,int,byte[][],int[])

	/**
	 * make sure a buffer can hold the given number of additional octets
	 *
	 * @param buf the buffer to grow, may be null
	 * @param used the number of octets already in the buffer
	 * @param extra the number of octets to be added
	 * @return a buffer large enough for the octets
	 * @exception AsnException if the resulting size is too large
	 */
	private static byte[] ensureCapacity(byte[] buf, int used, int extra) throws AsnException
	{
		// Done in long so that used + extra cannot wrap around.
		long needed = (long)used + extra;
		if (needed > Integer.MAX_VALUE)
		{
			throw new AsnException(AsnLogFacility.getString("Asn_InvLen"));
		}
		if ((buf != null) && (needed <= buf.length))
		{
			return buf;
		}
		// Grows to at least double, capped at Integer.MAX_VALUE. For example, a 4096-octet buffer
		// with 4000 used and 2048 to add grows to 8192.
		long size = (buf == null) ? needed : Math.max(needed, Math.min((long)buf.length * 2, Integer.MAX_VALUE));
		return ArrayUtils.expand(buf,(int)size);
	}	// end of private static byte[] ensureCapacity(byte[],int,int)

	/**
	 * set the value of this object
	 *
	 * @param value the value to be stored in the object
	 */
	public void setValue(byte[] value)
	{
		// Copied so that later changes to the caller's array do not alter this object.
		this.value = (byte[])value.clone();
	}	// end of public void setValue(byte[])

	/**
	 * get the base string representation of this object
	 *
	 * @param indentLevel the indent level to use for the new string
	 * @return the object's string representation
	 */
	public String toString(int indentLevel)
	{
		String s = new StringBuffer().append(Indent.indent(indentLevel)).append(AsnLogFacility.getString("Asn_Any")).append(" ").append(getClassString()).append("{").toString();

		s += new StringBuffer().append(ArrayUtils.toHex(indentLevel + 2,value)).append(this.lineSeparator).toString();

		s += new StringBuffer().append(Indent.indent(indentLevel)).append("}").toString();

		return s;
	}	// end of public String toString(int)

	/**
	 * write a length to a buffer
	 *
	 * @param len the length to write
	 * @param scheme the scheme to use for writing the length
	 * @param buffer the buffer to expand/write to, buffer[0].length is the size of the buffer
	 * @param idx the index to write at
	 * @exception AsnException can throw an AsnException if can't decode length
	 */
	private static final void writeLen(AsnLen len, int scheme, byte[][] buffer, int[] idx) throws AsnException
	{
		int	size = len.size(scheme);

		// Grows to exactly the size needed, with no doubling.
		if (size > (buffer[0].length - idx[0]))
		{
			buffer[0] = ArrayUtils.expand(buffer[0],idx[0]+size);
		}

		len.encode(buffer[0],idx[0],scheme);

		idx[0] += size;
	}	// end of private static final void writeLen(AsnLen,int,byte[][],int[])

	/**
	 * write a tag to the buffer for a read value function
	 *
	 * @param tag the tag to write
	 * @param scheme the encoding scheme to use
	 * @param buffer the buffer to write to
	 * @param idx the index to write at
	 */
	private static final void writeTag(AsnTag tag, int scheme, byte[][] buffer, int[] idx)
	{
		int	size = tag.size(scheme);

		if (size > (buffer[0].length - idx[0]))
		{
			buffer[0] = ArrayUtils.expand(buffer[0],idx[0]+size);
		}

		tag.encode(buffer[0],idx[0],scheme);

		idx[0] += size;
	}	// end of private static final void writeTag(AsnTag,int,byte[][],int[])
}	// end of public class AsnAny
