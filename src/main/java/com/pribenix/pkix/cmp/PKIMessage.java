/*
 * Models a four-member ASN.1 sequence of a PKIHeader, a PKIBody and two tagged trailing members,
 * an AsnBitString under tag 0 and Certificates under tag 1. The info table fixes the positions 0
 * to 3 that the full constructor fills. Value classes are loaded by name and cached as in the
 * other sequence types of this package.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class PKIMessage extends AsnSequence
{
	public static final String HEADER = "Header";
	public static final String BODY = "Body";
	public static final String SIGNATURE = "Signature";
	public static final String EXTRA_CERTS = "Extra Certificates";

	public static final AsnTag tagSignature = new AsnTag(0L,true);
	public static final AsnTag tagExtraCerts = new AsnTag(1L,true);

	private static AsnMember[] info =
	{
		new AsnMember(
			PKIMessage.pkiHeaderClass != null ? PKIMessage.pkiHeaderClass : (
				pkiHeaderClass = loadClass("com.pribenix.pkix.cmp.PKIHeader")),
				HEADER, false),
		new AsnMember(
			PKIMessage.pkiBodyClass != null ? PKIMessage.pkiBodyClass : (
				pkiBodyClass = loadClass("com.pribenix.pkix.cmp.PKIBody")),
				BODY, false),
		new AsnMember(
			PKIMessage.asnBitStringClass != null ? PKIMessage.asnBitStringClass : (
				asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")),
				SIGNATURE, tagSignature, true),
		new AsnMember(
			PKIMessage.certificatesClass != null ? PKIMessage.certificatesClass : (
				certificatesClass = loadClass("com.pribenix.pkix.cmp.Certificates")),
				EXTRA_CERTS, tagExtraCerts, true)
	};

	static Class pkiHeaderClass;
	static Class pkiBodyClass;
	static Class asnBitStringClass;
	static Class certificatesClass;

	public PKIMessage()
	{
		super(info);
	}

	/**
	 * Header and body are required and rejected with a NullPointerException carrying a
	 * CMPLogFacility message before anything is stored; a null signature or certificate list means
	 * position 2 or 3 is not set by this constructor.
	 */
	public PKIMessage(
		PKIHeader header,
		PKIBody body,
		AsnBitString signature,
		Certificates certs)
	{
		this();

		if(header == null)
		{
			throw new NullPointerException(CMPLogFacility.getString("CMP_HeaderNull"));
		}

		if(body == null)
		{
			throw new NullPointerException(CMPLogFacility.getString("CMP_BodyNull"));
		}

		setValue(0, header);
		setValue(1, body);

		if(signature != null)
		{
			setValue(2, signature);
		}

		if(certs != null)
		{
			setValue(3, certs);
		}
	}
	
	/**
	 * Wraps ClassNotFoundException in an unchecked error so it can escape the static initializer
	 * of info.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
