/*
 * Defines an abstract ASN.1 sequence made of a required key identifier octet string, an optional
 * generalized time and an optional other-key attribute. The no-argument constructor leaves the
 * sequence empty so it can be filled by decoding. The value constructor fills it for encoding.
 * Each getter reads its member by position, so the positions in the member table must stay in step
 * with the indexes used below.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnGeneralizedTime;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

import java.util.Calendar;

abstract class ExtendedKeyIdentifier extends AsnSequence
{
	// field names
	public static final String KEY_ID = "Key Identifier";
	public static final String DATE = "Date";
	public static final String OTHER = "Other";

	/**
	 * The order here fixes the indexes used throughout: 0 is the key id (required), 1 the date and
	 * 2 the other attribute, both optional.
	 */
	private static AsnMember[] info = {
		new AsnMember(ExtendedKeyIdentifier.asnOctetStringClass != null ? ExtendedKeyIdentifier.asnOctetStringClass : (ExtendedKeyIdentifier.asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")), KEY_ID, false),
		new AsnMember(ExtendedKeyIdentifier.asnGeneralizedTimeClass != null ? ExtendedKeyIdentifier.asnGeneralizedTimeClass : (ExtendedKeyIdentifier.asnGeneralizedTimeClass = loadClass("com.pribenix.asn.AsnGeneralizedTime")), DATE, true),
		new AsnMember(ExtendedKeyIdentifier.otherKeyAttributeClass != null ? ExtendedKeyIdentifier.otherKeyAttributeClass : (ExtendedKeyIdentifier.otherKeyAttributeClass = loadClass("com.pribenix.cms.OtherKeyAttribute")), OTHER, true)
	};

	/**
	 * Declared without an initializer, so the value assigned lazily inside the member table during
	 * static initialization is kept.
	 */
	static Class asnOctetStringClass;
	static Class asnGeneralizedTimeClass;
	static Class otherKeyAttributeClass;

	protected ExtendedKeyIdentifier()
	{
		super(info);
	}

	protected ExtendedKeyIdentifier(byte[] keyId, Calendar genTime, OtherKeyAttribute other)
	{
		super(info);

		setValue(0, new AsnOctetString(keyId));
		// A null date or attribute leaves that optional member unset, and the matching getter then
		// returns null.
		if (genTime != null)
		{
			setValue(1, new AsnGeneralizedTime(genTime));
		}

		if (other != null)
		{
			setValue(2, other);
		}
	}

    static Class loadClass(String name)
    {
		try {
			return  Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Rethrown as an unchecked error because a missing class here cannot be recovered from
			// at run time.
			throw new NoClassDefFoundError(e.getMessage());
		}
    }

    /**
     * Return optional date value.
     */
    public Calendar getDate()
    {
    	AsnGeneralizedTime date = (AsnGeneralizedTime)getValue(1);
    	// An absent date yields null rather than an exception.
    	return date != null ? date.getValue() : null;
    }

	/**
	 * Return the raw bytes the key ID this object represents.
	 *
	 * @return the KeyID represented by this object.
	 */
	public byte[] getKeyId()
	{
		return ((AsnOctetString)getValue(0)).getValue();
	}

    /**
     * Return optional other key attribute.
     */
    public OtherKeyAttribute getOtherAttr()
    {
    	return (OtherKeyAttribute)getValue(2);
    }
}
