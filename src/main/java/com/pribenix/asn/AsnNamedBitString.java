package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Bits;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A BIT STRING with named bits (for example KeyUsage or PKIFailureInfo). Bit n of the value is the ASN.1 named bit n
 * (the most significant bit of the first octet is bit 0). Trailing zero bits are not encoded.
 */
public class AsnNamedBitString extends AsnBitString
{
	public AsnNamedBitString()
	{
		super(new byte[0], 0);
	}

	/**
	 * @param bits the named bits that are set
	 */
	public AsnNamedBitString(Bits bits)
	{
		super(bits.toArray(), bits.length());
		dropTrailingZeros();
	}

	/**
	 * @return the named bits of this value
	 */
	public Bits getValue()
	{
		return new Bits(rawBits, (int)rawLength);
	}

	/**
	 * drops the zero bits after the last one bit
	 */
	private void dropTrailingZeros()
	{
		long n = rawLength;

		while ((n > 0) && ((rawBits[(int)((n - 1) >> 3)] & (0x80 >> ((n - 1) & 7))) == 0))
		{
			n--;
		}

		rawBits = ArrayUtils.trim(rawBits, (int)((n + 7) >> 3));
		rawLength = n;
	}

	long encode(OutputStream out, AsnTag tag, int scheme) throws IOException
	{
		dropTrailingZeros();
		return super.encode(out, tag, scheme);
	}

	long encodedLength(AsnTag tag, int scheme) throws AsnException
	{
		dropTrailingZeros();
		return super.encodedLength(tag, scheme);
	}

	public boolean equals(Object object)
	{
		return (object instanceof AsnNamedBitString)
			&& ArrayUtils.areEqual(getValue().getSetBits(), ((AsnNamedBitString)object).getValue().getSetBits());
	}

	public int hashCode()
	{
		return getValue().hashCode();
	}
}	// end of public class AsnNamedBitString
