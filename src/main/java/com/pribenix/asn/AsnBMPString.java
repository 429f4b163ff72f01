package com.pribenix.asn;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * @brief ASN.1 AsnBMPString object
 */
public class AsnBMPString extends AsnString
{
	/**
	 * constructor which creates the object with an empty value
	 */
	public AsnBMPString()
	{
		super(AsnTag.TagBMPString);
	}

	/**
	 * constructor which creates the string with the given value
	 *
	 * @param value the value to use for the string object
	 */
	public AsnBMPString(String value)
	{
		super(AsnTag.TagBMPString,value);
	}

	/**
	 * convert the {@link String} object to a byte array
	 *
	 * @param string the string to convert
	 * @return the resultant byte array
	 * @exception IllegalArgumentException can throw an IllegalArgumentException if try to create string with invalid characters
	 * @see #convert(byte[],int,int)
	 */
	protected byte[] convert(String string) throws IllegalArgumentException
	{
		// Every char must be defined in Character, on encode and decode alike.
		for(int idx=0; idx<string.length(); idx++)
		{
			if (Character.isDefined(string.charAt(idx)) == false)
			{
				throw new IllegalArgumentException(AsnLogFacility.getString("Asn_InvBMPChar", new Object[]{ "\\u"+Integer.toHexString(string.charAt(idx)) }));
			}
		}

		try
		{
			// Big-endian 16-bit units with no byte-order mark, two octets per char. For example,
			// "A" becomes 00 41.
			return string.getBytes("UnicodeBigUnmarked");
		}catch(UnsupportedEncodingException usee)
		{
			// should never happen
			throw new Error(usee.toString());
		}
	}	// end of protected byte[] convert(String)

	/**
	 * convert the encoded octets to a {@link String} representation
	 *
	 * @param octets the encoded octets
	 * @param off the offset of the first octet to use
	 * @param len the number of octets to use
	 * @return results of the conversion
	 * @exception java.io.IOException can throw an IOException if a problem occurs with I/O
	 * @see #convert(String)
	 */
	protected String convert(byte[] octets, int off, int len) throws IOException
	{
		// Decodes big-endian, honouring a leading byte-order mark if one is present.
		String	string = new String(octets,off,len,"UnicodeBig");

		// Applies the same check as convert(String), so decoded strings obey the same rule as
		// encoded ones.
		for(int idx=0; idx<string.length(); idx++)
		{
			if (Character.isDefined(string.charAt(idx)) == false)
			{
				throw new AsnException(AsnLogFacility.getString("Asn_InvBMPChar", new Object[]{ "\\u"+Integer.toHexString(string.charAt(idx)) }));
			}
		}

		return string;
	}	// end of protected String convert(byte[],int,int)
}	// end of public class AsnBMPString
