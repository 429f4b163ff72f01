/*
 * Holds a key in one of two encrypted forms as an ASN.1 CHOICE. The first alternative is an
 * untagged EncryptedValue; the second is EnvelopedData under context tag [0]. Each constructor
 * picks the alternative by the tag it passes along with the value.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;
import com.pribenix.cms.EnvelopedData;

/**
 * EncryptedKey ::= CHOICE
 * {
 *    encryptedValue        EncryptedValue,
 *    envelopedData     [0] EnvelopedData
 * }
 */
public class EncryptedKey extends AsnChoice 
{
	public static final String ENCRYPTED_VALUE = "Encrypted Value";
	public static final String ENVELOPED_DATA  = "Enveloped Data";

	/**
	 * Context tag [0], the only one that marks the EnvelopedData alternative.
	 */
	public static final  AsnTag tagData = new AsnTag(0L, false);

	static Class encryptedValueClass;
	static Class envelopedDataClass;

	protected static AsnMember[] info = 
	{ 
		new AsnMember((encryptedValueClass != null) ? encryptedValueClass : (encryptedValueClass = loadClass("com.pribenix.pkix.crmf.EncryptedValue")), ENCRYPTED_VALUE, false), 
		new AsnMember((envelopedDataClass != null) ? envelopedDataClass : (envelopedDataClass = loadClass("com.pribenix.cms.EnvelopedData")), ENVELOPED_DATA, tagData, false)
	};

	public EncryptedKey()
	{
		super(info);
	}

	public EncryptedKey(AsnTag tag, AsnObject value)
	{
		super(info, tag, value);
	}

	public EncryptedKey(EnvelopedData encryptedValue)
	{
		super(info, tagData, encryptedValue);
	}

	/**
	 * EncryptedValue has no context tag in the CHOICE, so the value's own tag selects it. A null
	 * argument throws NullPointerException before super runs.
	 */
	public EncryptedKey(EncryptedValue encryptedValue)
	{
		super(info, encryptedValue.getTag(), encryptedValue);
	}

	/**
	 * Loads a class by its name.
	 */
	static Class loadClass(String className)
	{
		// Same lazy loading as in CertTemplate, with ClassNotFoundException rethrown as
		// NoClassDefFoundError.
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException exception)
		{
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
}
