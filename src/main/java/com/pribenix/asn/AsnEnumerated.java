package com.pribenix.asn;

import com.pribenix.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A base class for defining enumerated values within an ASN.1 data structure.
 * An enumerated constant represents an integral value that is limited to the
 * elements defined by the subclass.  A subclass supplies an array of
 * identifiers and an array of matching integral values to the constructor;
 * each identifier is associated with the value at the same position.
 * Unless a starting value is given explicitly, the enumeration starts with
 * the first value supplied.
 */

public abstract class AsnEnumerated extends AsnPrimitive
{
	/**
	 * Maps each value, as an Integer, to its identifier. It is the reverse of vals.
	 */
	protected Hashtable ids;
	/**
	 * The current value. The constructors and both setValue methods only ever store a defined
	 * value here.
	 */
	protected int val;
	/**
	 * Maps each identifier to its value as an Integer. The constructor rejects duplicates on both
	 * sides, so ids and vals always hold the same number of entries.
	 */
	protected Hashtable vals;

	/**
	 * The enumeration constructor initializes the default value to its first
	 * value, regardless of the value itself.  This way, when a value is not
	 * explicitly assigned, the enumeration is always in a valid state.  However,
	 * to override this behavior then a different constructor must be used that
	 * initializes the value explicitly.
	 *
	 * @param identifiers
	 *            an array of identifiers to associate with the identifier values.
	 * @param values
	 *            an array of integral values to associate with the identifier array.
	 *
	 * @exception IllegalArgumentException
	 *                Thrown when a value is being added that already exists.
	 */
	protected AsnEnumerated(String identifiers[], int values[])
	{
		// values[0] is read before the checks in the other constructor run. A null array therefore
		// raises a NullPointerException without the library message, and an empty array raises
		// ArrayIndexOutOfBoundsException.
		this(identifiers, values, values[0]);
	}

	/**
	 * The enumeration constructor initializes the current value to the one
	 * given explicitly.  This way, when a value is not explicitly assigned
	 * later, the enumeration is always in a valid state.
	 *
	 * @param identifiers
	 *            an array of identifiers to associate with the integral values.
	 * @param values
	 *            an array of integral values to associate with the identifier array.
	 * @param current
	 *            the enumeration value to which the current value will be set.
	 *
	 * @exception NullPointerException
	 *                Thrown when either array is null.
	 * @exception IllegalArgumentException
	 *                Thrown when the arrays differ in length, when an identifier
	 *                or value is being added that already exists, or when the
	 *                current value is not one of the values.
	 */
	protected AsnEnumerated(String identifiers[], int values[], int current)
	{
		super(AsnTag.TagEnumerated);

		if (identifiers == null)
			throw new NullPointerException(AsnLogFacility.getString("Asn_Exception61"));

		if (values == null)
			throw new NullPointerException(AsnLogFacility.getString("Asn_Exception62"));

		if (identifiers.length != values.length)
			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception63", new Object[]{
						new Integer(identifiers.length), new Integer(values.length)
					}));

		ids = new Hashtable();
		vals = new Hashtable();

		// The identifier at position Lcv is paired with the value at position Lcv. A repeated
		// identifier or repeated value aborts construction.
		for (int Lcv = 0; Lcv < values.length; ++Lcv)
		{
			Integer v = new Integer(values[Lcv]);

			if (vals.put(identifiers[Lcv], v) != null)
				throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception64", new Object[]{
							identifiers[Lcv]
						}));

			if (ids.put(v, identifiers[Lcv]) != null)
				throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception65", new Object[]{
							v
						}));
		}

		// This must run after both maps are filled, because setValue checks current against ids. A
		// current value outside values throws.
		setValue(current);
	}

	/**
	 * Decodes the enumeration value from an <code>InputStream</code>.
	 * The length and the contents are read, and the contents are taken
	 * as a signed integral value.
	 *
	 * @param inStream
	 *            the stream to retrieve the encoding from.
	 * @param type
	 *            the implicit AsnTag value to assume, if any.
	 * @param encodingRule
	 *            the encoding rule to use for decoding the stream.
	 *
	 * @return The number of bytes read for the length and the contents.
	 *
	 * @exception IOException        Thrown if not all bytes could be read from stream.
	 * @exception AsnException       Thrown if the length was decoded with errors
	 *                               or the contents are longer than four bytes.
	 */

	long decode (InputStream inStream, AsnTag type, int encodingRule)
		throws IOException
	{
		AsnLen len = new AsnLen(inStream, encodingRule);

		// Accepts 1 to 4 content bytes, so the result always fits in an int without truncation.
		if ((len.length() > 4) || (len.length() <= 0))
			throw new AsnException(AsnLogFacility.getString("Asn_Exception12"));

		byte[] num = new byte[(int) len.length()];

		StreamUtils.readFully(inStream, num);

		// Reads the bytes as big-endian two's complement. For example, 0x01 0x00 gives 256 and a
		// single 0xFF gives -1.
		BigInteger temp = new BigInteger(num);

		val = temp.intValue();

		// The total counts the length octets plus the contents, not the tag.
		return len.length() + len.numRead();
	}

	/**
	 * Encodes the enumeration value as an integer to an
	 * <code>OutputStream</code>.
	 *
	 * @param outStream
	 *            the stream to write the encoding to.
	 * @param type
	 *            the implicit AsnTag value to use, if any.
	 * @param encodingRule
	 *            the encoding rule to use for encoding the stream.
	 *
	 * @return The encoded length of the object.
	 *
	 * @exception IOException        Thrown if a stream-related error occurs.
	 * @exception AsnException       Thrown if data needed for encoding
	 *                               is bad or missing.
	 */

	long encode(OutputStream outStream, AsnTag type, int encodingRule)
		throws IOException
	{
		// Encodes the value exactly as INTEGER contents, with the tag supplied by the caller.
		AsnInteger num = new AsnInteger(BigInteger.valueOf(val));

		return num.checkedEncode(outStream, type, encodingRule);
	}

	/**
	 * Returns the size of an object should it be encoded.
	 *
	 * @param type    the implicit AsnTag value to assume, if any.
	 * @param encodingRule
	 *                The encoding rule to use for encoding.
	 *
	 * @return The size of the object, should it be encoded.
	 *
	 * @exception AsnException   Thrown if content length cannot be calculated.
	 */
	 
	long encodedLength(AsnTag type, int encodingRule) throws AsnException
	{
		// A null tag falls back to defaultTag before the size is computed.
		if (type == null)
			type = defaultTag;

		AsnInteger num = new AsnInteger(BigInteger.valueOf(val));

		return num.encodedLength(type, encodingRule);
	}

	/**
	 * Compares two enumerated values.  This method returns true only if
	 * both objects are of the same class and have the same value.
	 *
	 * @param object
	 *            the enumerated to compare against.
	 *
	 * @return Boolean indication.
	 *
	 * @see #hashCode
	 */
	public boolean equals(AsnEnumerated object)
	{
		// The classes must match, so two different enumeration subclasses holding the same number
		// are not equal.
		return (getClass() == object.getClass() && val == object.val);
	}

	/**
	 * Compares two enumerated values.  This method returns false if the
	 * object is not an enumeration, otherwise true only if both objects
	 * are of the same class and have the same value.
	 *
	 * @param object
	 *            the enumerated to compare against.
	 *
	 * @return Boolean indication.
	 *
	 * @see #hashCode
	 */
	public boolean equals(Object object)
	{
		if (object instanceof AsnEnumerated == false)
			return false;

		return equals((AsnEnumerated) object);
	}

	/**
	 * Returns the valid option identifiers of the enumeration.
	 *
	 * @return  An array of strings representing the option identifiers for the enumerals.
	 */
	public String[] getIdentifiers()
	{
		// The order follows Hashtable enumeration of vals, not the constructor's array order.
		int idx = 0;
		String[] list = new String[vals.size()];

		for (Enumeration e = vals.keys(); e.hasMoreElements();)
			list[idx++] = (String) e.nextElement();

		return list;
	}

	/**
	 * Returns the current value of the enumeration.
	 *
	 * @return  The current integral value of the enumeration instance.
	 */
	public int getValue()
	{
		return val;
	}

	/**
	 * Returns the value identifier corresponding to the current enumeration.
	 *
	 * @return  The value identifier of the enumeration corresponding to the current value.
	 */
	public String getValueIdentifier()
	{
		return (String) ids.get(new Integer(val));
	}

	/**
	 * Returns the valid option values of the enumeration.
	 *
	 * @return  An array of the integral values of the enumerals.
	 */
	public int[] getValues()
	{
		int idx = 0;
		int[] list = new int[ids.size()];

		// This iterates the same vals keys as getIdentifiers, so while both maps stay unchanged,
		// index i here is the value of identifier i there. The array is sized from ids, which
		// always matches vals in size.
		for (Enumeration e = vals.keys(); e.hasMoreElements();)
			list[idx++] = ((Integer) vals.get(e.nextElement())).intValue();

		return list;
	}

	/**
	 * An enumeration's hash code is made up of its class and its numeric
	 * value. As such, if both of these match then two enumerations have the
	 * same hash code.
	 *
	 * @return  A numeric representation of the enumeration type.
	 *
	 * @see #equals
	 */
	public int hashCode()
	{
		// Combines the class and the value the same way equals does, so equal enumerations always
		// hash alike. The int arithmetic may wrap around.
		return getClass().hashCode() * 71 + val;
	}

	/**
	 * Sets the value of the enumeration based on its defined values.
	 *
	 * @param value
	 *            a valid defined value to set.
	 * 
	 * @exception IllegalArgumentException
	 *                Thrown if the value is not part of the enumeration.
	 */
	public void setValue(int value)
	{
		if (ids.containsKey(new Integer(value)) == false)
			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception67", new Object[]{
						new Integer(value)
					}));

		val = value;
	}

	/**
	 * Sets the value of the enumeration based on its defined identifier.
	 *
	 * @param identifier  a valid defined identifier to set.
	 * 
	 * @exception IllegalArgumentException
	 *                           Thrown if the identifier is not part of the enumeration.
	 */
	public void setValue(String identifier)
	{
		Integer v = (Integer) vals.get(identifier);
		if (v == null)
			throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception68", new Object[]{
						identifier
					}));

		val = v.intValue();
	}

	/**
	 * Returns a printable form of the ASN.1 object in human-readable form.
	 *
	 * @param indentLevel
	 *            the indent level to use.
	 *
	 * @return  The printable string form of the object.
	 */
	public String toString(int indentLevel)
	{
		String s = AsnTag.TagEnumerated.toString(indentLevel);
		// For a current value 3 named "red", this appends "(red(3))" to the tag's own text.
		s += "(" + getValueIdentifier() + "(" + val + "))";
		return s;
	}
}
