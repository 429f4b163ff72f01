package com.pribenix.asn;

import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * ASN.1 REAL stored either as mantissa * base^exponent or as a signed infinity in type. Values
 * read by decode are always rescaled to base 2, while setValue accepts base 2 or 10. dval caches
 * the double form and is recomputed lazily.
 */
public class AsnReal extends AsnPrimitive
{
	/* Internal Information */
	/* Double Value Information */
	protected double      dval;
	/**
	 * True only while dval matches the current fields. Every setter and decode clears it, and only
	 * calc_dval or setValue(double) sets it.
	 */
	protected boolean     have_dval = false;

	/* Data Elements */
	protected BigInteger  mantissa;
	protected int         base;
	protected BigInteger  exponent;
	protected int         type;

	/**
	 * When type is not NORMAL, mantissa, base and exponent are ignored by equals, hashCode and
	 * encode.
	 */
	protected final static int NORMAL = 0;
	protected final static int POS_INF = 1;
	protected final static int NEG_INF = 2;


	/* Constants */
	protected static final int ENCODED_PLUS_INFINITY  =  0x40;
	protected static final int ENCODED_MINUS_INFINITY =  0x41;

	/**
	 * First content octet of a binary REAL: bit 8 marks binary, bit 7 is the sign, bits 6-5 the
	 * base, bits 4-3 the scale factor F, and bits 2-1 the exponent length format.
	 */
	protected static final int BINARY_MASK =             0x80;
	protected static final int SIGN_MASK   =             0x40;
	protected static final int BASE_MASK   =             0x30;
	protected static final int F_MASK      =             0x0C;
	protected static final int E_MASK      =             0x03;

	protected static final int BASE_2  =                 0x00;
	protected static final int BASE_8  =                 0x10;
	protected static final int BASE_16 =                 0x20;

	protected static final int SCALE_FACT_0 =            0x00;
	protected static final int SCALE_FACT_1 =            0x04;
	protected static final int SCALE_FACT_2 =            0x08;
	protected static final int SCALE_FACT_3 =            0x0C;

	protected static final int E_LEN_1 =                 0x00;
	protected static final int E_LEN_2 =                 0x01;
	protected static final int E_LEN_3 =                 0x02;
	protected static final int E_LEN_LONG =              0x03;



    /**
     * AsnReal constructor.
     * 
     */
	public AsnReal()
	{
		super(AsnTag.TagReal);
	}



    /**
     * AsnReal constructor.
     * 
     * @param	val		double
     */
	public AsnReal(double val)
	{
		this();

		setValue(val);
	}



    /**
     * AsnReal constructor.
     * 
     * @param	mantissa	long
     * @param	base		int
     * @param	exponent	long
     * 
     * @throws	NumberFormatException
     * 	invalid base
     */
	public AsnReal(long mantissa,int base,long exponent)
	   throws NumberFormatException
	{
		this();

		setValue(mantissa,base,exponent);
	}



    /**
     * AsnReal constructor.
     * 
     * @param	mantissa	BigInteger
     * @param	base		int
     * @param	exponent	BigInteger
     * 
     * @throws	NumberFormatException
     * 	invalid base
     */
	public AsnReal(BigInteger mantissa,int base,BigInteger exponent)
	   throws NumberFormatException
	{
		this();

		setValue(mantissa,base,exponent);
	}



    /**
     * Internal: calculate double value
     */
	protected void calc_dval()
	{
		// The cache stays valid until a setter or decode clears it.
		if (have_dval)
			return;

		if (type == POS_INF)
			dval = Double.POSITIVE_INFINITY;
		else if (type == NEG_INF)
			dval = Double.NEGATIVE_INFINITY;
		else if (base == 10)
			dval = new Double(mantissa + "E" + exponent).doubleValue();
		else if (base == 2)
		{
			// Convert a BigInteger to a double using bit-operations

			int s, m_ovfl;
			// Keeps the top 54 bits of |mantissa|, rounds half up to 53 and assembles IEEE 754
			// bits directly. For mantissa 3 and exponent 0: m_ovfl = -51, so m = 3<<51, e = 0 - 51
			// + 1023 + 52 = 1024, and the fraction 0x8000000000000 gives 1.5 * 2^1 = 3.0.
			long m, dbits;
			int e;
			s=mantissa.signum();
			if (s == 0)
				dval = 0;
			else 
			{
				// Number of bits beyond the 53 that a double's
				// significand can hold
				m_ovfl = mantissa.abs().bitLength() - 53;

				// Shift out all but 54 bits we need
				m = mantissa.abs().shiftRight(m_ovfl - 1).longValue();
				// And round to 53 bits
				m = (m + 1)>>1;

				// If there was an overflow, move to the right place
				if((m & 0x20000000000000L) > 0)
				{
					// Rounding carried into bit 53 (all 53 kept bits were ones), so drop one bit
					// and raise the exponent to keep the value.
					m >>= 1;
					m_ovfl++;
				}

				// Beware of (biased) exponent overflow or underflow
				e = exponent.intValue() + m_ovfl + 1023 + 52;
				// The bitLength tests catch exponents whose intValue() would wrap before e could
				// be trusted. Biased exponents from 0x7fe upward give a signed infinity.
				if( (exponent.signum() > 0 && exponent.bitLength() > 11) || e >= 0x7fe )
				{
					if(s > 0)
						dval = Double.POSITIVE_INFINITY;
					else
						dval = Double.NEGATIVE_INFINITY;
				} 
				else if((exponent.signum() < 0 && exponent.bitLength() > 11) || e < -52)
				{
					// Too small even for a subnormal, so the result becomes zero.
					dval = 0.0;
				}
				else 
				{
					// If we're denormalized, fix that
					if(e <= 0)
					{
						// A subnormal has exponent field 0 and no implicit one, so the shift keeps
						// the leading bit inside the 52-bit fraction.
						m >>= (-e) + 1;
						e = 0;
					}
					else 
					{
						// Remove the leading '1' bit, as that's implicit
						m &= 0xfffffffffffffL;
					}
					// Place everything in their proper places
					dbits = m;
					// The biased exponent occupies bits 52-62, and bit 63 carries the sign.
					dbits |= ((long)e)<<52;  // exponent
					if(s < 0)
						dbits |= 0x8000000000000000L;

					// Convert to a double
					dval = Double.longBitsToDouble(dbits);
				}
			}
		}
		else
			throw new Error(AsnLogFacility.getString("Asn_Exception39",new Object[] {new Integer(base)}));

		// Reached only on success; the Error path for an unknown base leaves the cache unset.
		have_dval = true;
	}



    /**
     * Internal: decodes BER-encoded AsnReal value.
     * 
     * @param	in			InputStream to read from
     * @param	tag			AsnTag to decode a value for
     * @param	berEncoding	BER type (one of AsnEncoding.BER_*)
     * 
     * @return	long	number of bytes read from given stream
     * 
     * @exception	AsnException	BER encoding error
     * @exception	IOException		read error
     */
	long decode(InputStream in,AsnTag tag,int berEncoding)
		throws IOException
	{
		AsnLen len = new AsnLen(in,berEncoding);

		if (len.length() == 0)
		{
			// Empty content encodes the value zero.
			setValue(0l,2,0l);
			return 1l;
		}

		long read = len.numRead();

		// Read first octet and handle special infinity values

		int octet = in.read();
		read += 1l;

		// An octet with bit 8 clear is accepted only as a lone special value, so decimal encodings
		// longer than one octet are refused.
		if (octet == -1)
			throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
		else if (((octet & BINARY_MASK) == 0) && (len.length() != 1))
			throw new AsnException(AsnLogFacility.getString("Asn_Exception33"));

		// Reset before the special-value check, so an infinity decode leaves a fresh type.
		have_dval = false;
		type = NORMAL;
		if (len.length() == 1)
		{
			if (octet == ENCODED_PLUS_INFINITY)
				type = POS_INF;
			else if (octet == ENCODED_MINUS_INFINITY)
				type = NEG_INF;
			else
				throw new AsnException(AsnLogFacility.getString("Asn_Exception34"));

			return read;
		}

		base = getBase(octet);
		// Counts the content octets left after the first one. getExponent reduces it, and
		// getMantissa consumes the rest.
		long[] pLen={len.length() - 1L};
		exponent = getExponent(octet,pLen,in);
		mantissa = getMantissa(octet&SIGN_MASK,getScaleFact(octet),pLen,in);

		// scale the exponent so the value is held in base 2

		switch (base)
		{
		// 8^e = 2^(3e) and 16^e = 2^(4e). For example, base 16 with exponent 2 becomes base 2 with
		// exponent 8.
		case 8:
			exponent = exponent.multiply(BigInteger.valueOf(3l));
			break;

		case 16:
			exponent = exponent.multiply(BigInteger.valueOf(4l));
			break;
		}

		// From here the stored base is always 2, which is what encode requires.
		base = 2;
		return len.numRead() + len.length();
	}



    /**
     * Internal: encodes AsnReal value to output stream.
     * 
     * @param	out			OutputStream to encode into
     * @param	tag			AsnTag to encode
     * @param	berEncoding	BER type (one of AsnEncoding.BER_*)
     * 
     * @return	long	number of bytes written to the stream
     * 
     * @exception	AsnException	invalid encoding
     * @exception	IOException		write error
     */
	long encode(OutputStream out,AsnTag tag,int berEncoding)
		throws IOException
	{
		byte[] octets;
		int i,octet;
		byte[] exp;
		ByteArrayOutputStream outStr = new ByteArrayOutputStream();

		// Zero writes no content octets, giving the empty content that decode reads back as zero.
		if (type == POS_INF)
			outStr.write(ENCODED_PLUS_INFINITY);
		else if (type == NEG_INF)
			outStr.write(ENCODED_MINUS_INFINITY);
		else if (mantissa.signum() == 0)
		;
		else if (base != 2)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception35",new Object[] {new Integer(base)}));
		else
		{
			// Moves trailing zero bits into the exponent, e.g. mantissa 12, exponent 0 becomes 3,
			// 2. This rewrites this object's fields without changing the value, so the cached dval
			// stays correct.
			i = mantissa.getLowestSetBit();

			if (i > 0)
			{
				mantissa = mantissa.shiftRight(i);
				exponent = exponent.add(BigInteger.valueOf(i));
			}

			// Minimal two's-complement octets, so negative exponents keep their sign.
			exp = exponent.toByteArray();

			// Cheap-out here -- only handle small exponents : up to 255 octets

			if (exp.length > 255)
				throw new AsnException(AsnLogFacility.getString("Asn_Exception36",new Object[] {new Integer(exp.length)}));

			// Always base 2 with scale factor 0, so only the sign and the exponent format vary.
			octet = BINARY_MASK | ((mantissa.signum() > 0) ? 0 : SIGN_MASK);

			// One to three exponent octets are coded as formats 0-2. Longer exponents use format 3
			// plus a count octet, which limits them to 255 octets.
			switch (exp.length)
			{
			case 1:
				octet |= 0;
				break;

			case 2:
				octet |= 1;
				break;

			case 3:
				octet |= 2;
				break;

			default:
				octet |= 3;
			}

			outStr.write(octet);

			// Adding the exponent length if it is > 3

			if (exp.length > 3)
				outStr.write(exp.length);

			outStr.write(exp);
			// toByteArray may prepend 0x00 (255 becomes 00 FF). getMantissa reads the magnitude
			// unsigned, so the value is unchanged.
			outStr.write(mantissa.abs().toByteArray());
		}

		// Content is buffered first because its length must be written before it.
		octets = outStr.toByteArray();
		long written = tag.encode(out);
		written += new AsnLen(octets.length).encode(out,berEncoding);
		out.write(octets);
		return written + octets.length;

	}



    /**
     * Internal: calculates number of bytes required for encoding.
     * 
     * @param	aTag		AsnTag to encode or null (use default)
     * @param	berEncoding	encoding type (one of AsnEncoding.BER_*)
     * 
     * @return	long	number of bytes
     * 
     * @exception	AsnException	invalid encoding
     */
	long encodedLength(AsnTag aTag,int berEncoding)
		throws AsnException
	{
		AsnTag tag;

		if ((tag = aTag) == null)
			tag = defaultTag;

		// Measures by encoding in full, so the same normalisation and base checks as encode apply.
		// Write failures are not expected from an in-memory stream and surface as Error.
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try
		{
			encode(out,tag,berEncoding);
		}
		catch (AsnException ae)
		{
			throw ae;
		}
		catch (IOException ioe)
		{
			StaticLog.write(AsnLogFacility.getFacility(),2,ioe);
			throw new Error(ioe.toString());
		}

		return out.toByteArray().length;
	}



    /**
     * Determines if this object is equal to the passed object.
     * 
     * @param	object	AsnReal object to compare
     */
	public boolean equals(AsnReal object)
	{
		// Infinities compare by type alone. Finite values match only with identical mantissa, base
		// and exponent, so 2*2^0 differs from 1*2^1.
		if (type != NORMAL || object.type != NORMAL)
			return type == object.type;
		return mantissa.equals(object.mantissa)
			   && base == object.base
			   && exponent.equals(object.exponent);
	}



    /**
     * Determines if this object is equal to the passed object.
     * 
     * @param	object	Object to compare
     */
	public boolean equals(Object object)
	{
		if (!(object instanceof AsnReal))
			return false;
		else
			return equals((AsnReal)object);
	}



    /**
     * Returns the current base value: 2 or 10
     * 
     * @return	current base value
     */
	public int getBase()
	{
		return base;
	}



    /**
     * Internal: calculates base value from byte value.
     * 
     * @param	octet	octet to determine base of
     * 
     * @return	integer base value
     * 
     * @exception	AsnException	unknown AsnReal base value
     * 
     * @see	getScaleFact
     */
	protected int getBase(int octet)
		throws AsnException
	{
		// Base bits 0x30 have no mapping and are rejected.
		switch (octet & BASE_MASK)
		{
		case BASE_2:
			return 2;

		case BASE_8:
			return 8;

		case BASE_16:
			return 16;
		}

		throw new AsnException(AsnLogFacility.getString("Asn_Exception32"));
	}



    /**
     * Returns the REAL as a double value, possibly approximating the true value.
     * 
     * @return	double value
     */
	public double getDouble()
	{
		calc_dval();
		return dval;
	}



    /**
     * Returns the exponent value unscaled.
     * 
     * @return	BigInteger exponent
     */
	public BigInteger getExponent()
	{
		return exponent;
	}



    /**
     * Internal: returns BigInteger exponent value from the input stream and position.
     * 
     * @param	firstOctet	first content octet, giving the exponent length format
     * @param	pLen		remaining content length in pLen[0]; reduced by the octets read
     *  (including the extra length octet of a long exponent)
     * @param	in			InputStream to continue reading in
     * 
     * @return	BigInteger Exponent
     * 
     * @exception	EOFException	Premature end of file
     * @exception	IOException		read error
     */
	protected BigInteger getExponent(int firstOctet,long[] pLen,InputStream in)
		throws IOException
	{
		int x;
		switch (firstOctet & E_MASK)
		{
		case E_LEN_1:
			x=1;
			break;

		case E_LEN_2:
			x=2;
			break;

		case E_LEN_3:
			x=3;
			break;

		default:
			x=in.read();

			if (x == -1)
				throw new EOFException(AsnLogFacility.getString("Asn_PrematureEOF"));
			// The count octet of a long-form exponent is itself content, so it is subtracted as
			// well.
			pLen[0]--;
		}
		byte[] exp=new byte[x];
		StreamUtils.readFully(in,exp);
		pLen[0]-=x;
		return new BigInteger(exp);
	}



    /**
     * Returns mantissa value.
     * 
     * @return	mantissa value.
     */
	public BigInteger getMantissa()
	{
		return mantissa;
	}



    /**
     * Internal: returns BigInteger mantissa value from the input stream and position.
     * 
     * @param	sign		bit value nonzero means a negative mantissa
     * @param	scale_f		scale value, the number of bits to shift the mantissa left.
     * @param	pLen		remaining content length in pLen[0]; that many octets are read
     * @param	in			InputStream to read from
     * 
     * @return	BigInteger mantissa
     * 
     * @exception	IOException		read error
     */
	protected BigInteger getMantissa(int sign,int scale_f,long[] pLen,InputStream in)
		throws IOException
	{
		long remaining = pLen[0];

		// A negative count means the exponent ran past the declared length. Counts above
		// Integer.MAX_VALUE cannot be buffered.
		if (remaining < 0l || remaining > Integer.MAX_VALUE)
			throw new AsnException(AsnLogFacility.getString("Asn_DecodeOverrun"));

		byte[] mant = readContent(in,(int)remaining);
		// The content holds the unsigned magnitude; the sign comes only from the first octet's bit
		// 7.
		BigInteger mantissa=new BigInteger(sign > 0 ? -1 : 1,mant);
		return mantissa.shiftLeft(scale_f);
	}



    /**
     * Internal: reads the given number of octets, growing the buffer only as data arrives.
     */
	private static byte[] readContent(InputStream in,int count)
		throws IOException
	{
		// Capped at 4096 so a large declared length does not allocate before data arrives; a short
		// stream fails with EOFException.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(count,4096));
		byte[] chunk = new byte[Math.min(count,4096)];

		while (count > 0)
		{
			int n = in.read(chunk,0,Math.min(count,chunk.length));

			if (n == -1)
				throw new EOFException(AsnLogFacility.getString("Asn_PrematureEOF"));

			buf.write(chunk,0,n);
			count -= n;
		}

		return buf.toByteArray();
	}



    /**
     * Internal: calculates scaling factor as an integer from an octet BER encoding.
     * 
     * @param	octet	firstOctet of Real to determine scale factor of
     * 
     * @return	integer scale factor
     * 
     * @see	getBase
     */
	protected int getScaleFact(int octet)
	{
		// Gives 0-3, e.g. first octet 0x88 yields F = 2, meaning the mantissa is shifted left by
		// two.
		return (octet & F_MASK) >> 2;
	}



    /**
     * Returns a hash code for this object.
     */
	public int hashCode()
	{
		// Kept consistent with equals: infinities hash by type, finite values by mantissa and
		// exponent.
		if (type != NORMAL)
			return type;
		return mantissa.hashCode() * 31 + exponent.hashCode();
	}



    /**
     * Sets REAL value.
     * 
     * @param	value	floating-point value to represent
     * 
     * @throws	NumberFormatException
     * 	not a number
     */
	public void setValue(double value)
		throws	NumberFormatException
	{
		// NaN has no representation here and is rejected.
		if (value == Double.POSITIVE_INFINITY)
			type = POS_INF;
		else if (value == Double.NEGATIVE_INFINITY)
			type = NEG_INF;
		else if (Double.isNaN(value))
			throw new NumberFormatException(AsnLogFacility.getString("Asn_Exception37"));
		else // convert to a mantissa,exponent pair
		{
			int s;
			long m,e;

			// Get as a raw set of bits
			long bits = Double.doubleToLongBits(value);

			// Get the sign of it
			s = ((bits & 0x8000000000000000L) == 0) ? 1:-1;

			// Get things ready
			e = ((bits>>52) & 0x7ff);
			// For 1.0 the raw exponent 0x3ff gives e = -52 and m = 2^52. The loop below shifts 52
			// times to reach m = 1, e = 0.
			e -= 1075; // exponent bias (1023) plus 52 fraction bits
			// A raw exponent of 0 means a subnormal or zero. Subnormals scale by 2^-1074, so
			// shifting the fraction left once offsets e = -1075.
			m = (e == -1075) ?
			    // Denormilised number
				(bits & 0xfffffffffffffL) << 1 :
				// Normalized number
				(bits & 0xfffffffffffffL) | 0x10000000000000L;

			// Normalize, if we can
			while( m != 0 && (m&1) == 0 )
			{
				// At least a multiple of two, shift
				m >>>= 1;
				e++;
			}

			// Zero, including -0.0, is stored as mantissa 0 with exponent 0.
			setValue(s * m,2,(m == 0) ? 0 : e);
		}

		// Must follow setValue, which clears the cache; this restores the exact input, so
		// getDouble returns it unchanged.
		dval = value;
		have_dval = true;
	}



    /**
     * Sets value of REAL.
     * 
     * @param	mantissa	mantissa value
     * @param	base		base for the REAL, must be 2 or 10.
     * @param	exponent	exponent value
     * 
     * @throws	NumberFormatException	invalid base
     */
	public void setValue(long mantissa,int base,long exponent)
		throws NumberFormatException
	{
		setValue(BigInteger.valueOf(mantissa),base,BigInteger.valueOf(exponent));
	}



    /**
     * Sets value of REAL.
     * 
     * @param	mantissa	mantissa value
     * @param	base		base for the REAL, must be 2 or 10.
     * @param	exponent	exponent value
     * 
     * @throws	NumberFormatException
     * 	invalid base
     */
	public void setValue(BigInteger mantissa,int base,BigInteger exponent)
		throws NumberFormatException
	{
		// Base 10 is stored as given and calc_dval handles it, but encode accepts only base 2,
		// zero or infinities.
		if (base != 2 && base != 10)
			throw new NumberFormatException(AsnLogFacility.getString("Asn_Exception38",new Object[] {new Integer(base)}));

		this.mantissa = mantissa;
		this.base = base;
		this.exponent = exponent;

		// Any change of fields invalidates the cached double.
		have_dval = false;
		type = NORMAL;
	}



    /**
     * Returns String representation of this object.
     * 
     * @param	indentLevel	indentation level
     * 
     * @return	String representation
     * 
     * @see	Indent
     */
	public String toString(int indentLevel)
	{
		String s = AsnTag.TagReal.toString(indentLevel);

		calc_dval();

		// Finite values too large for a double also print as infinite here.
		if (Double.isInfinite(dval))
			s += "(" + dval + ")";
		else if (type == POS_INF)
			s += "(+" + AsnLogFacility.getString("Asn_Infinity") + ")";
		else if (type == NEG_INF)
			s += "(-" + AsnLogFacility.getString("Asn_Infinity") + ")";
		else
			s += "(" + mantissa + "*" + base + "^" + exponent + ")";

		return s;
	}
}
