/*
 * Describes a twelve-member ASN.1 sequence of header fields on top of AsnSequence and gives typed
 * access to its sender and recipient. The static info table fixes each member's position, value
 * class, name constant, optional tag and trailing flag. Both constructors hand that table to the
 * base class, and every setValue and getValue index here is a position in it. Value classes are
 * resolved by name through loadClass while the table is built, then cached in package-private
 * static fields.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1implicit.GeneralName;

public class PKIHeader extends AsnSequence
{
	public static final String VERSION = "Version";
	public static final String SENDER = "Sender";
	public static final String RECIPIENT = "Recipient";
	public static final String TIME = "Time";
	public static final String PROTECTION_ALG = "Protection Algorithm";
	public static final String SENDER_KID = "Sender Key Identifier";
	public static final String RECIPIENT_KID = "Recipient Key Identifier";
	public static final String TRANSACTION_ID = "Transaction Identifier";
	public static final String SENDER_NONCE = "Sender Nonce";
	public static final String RECIPIENT_NONCE = "Recipient Nonce";
	public static final String TEXT = "Text";
	public static final String INFO = "Information";

	/**
	 * Version values for member 0; the two-argument constructor stores the shared IETF_V2 instance
	 * itself rather than a new AsnInteger.
	 */
	public static final AsnInteger IETF_V1 = new AsnInteger(1);
	public static final AsnInteger IETF_V2 = new AsnInteger(2);

	/**
	 * Tag numbers 0 through 8 belong in order to the members at positions 3 through 11 of info, so
	 * a member's tag number is its position minus 3, e.g. tagInfo with 8 sits at position 11.
	 */
	public static final AsnTag tagTime = new AsnTag(0L,true);
	public static final AsnTag tagProtectionAlg = new AsnTag(1L,true);
	public static final AsnTag tagSenderKId = new AsnTag(2L,true);
	public static final AsnTag tagRecipientKId = new AsnTag(3L,true);
	public static final AsnTag tagTransactionId = new AsnTag(4L,true);
	public static final AsnTag tagSenderNonce = new AsnTag(5L,true);
	public static final AsnTag tagRecipientNonce = new AsnTag(6L,true);
	public static final AsnTag tagText = new AsnTag(7L,true);
	public static final AsnTag tagInfo = new AsnTag(8L,true);

	/**
	 * Positions 0 to 2 carry no tag and a false trailing flag, and they are exactly the positions
	 * the two-argument constructor fills; the nine tagged members after them all pass true. Each
	 * entry either reuses a cached Class field or loads and stores it, so the four AsnOctetString
	 * members cause a single Class.forName call.
	 */
	private static AsnMember[] info =
	{
		new AsnMember(
			PKIHeader.asnIntegerClass != null ? PKIHeader.asnIntegerClass : (
				asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),
				VERSION, false),
		new AsnMember(
			PKIHeader.generalNameClass != null ? PKIHeader.generalNameClass : (
				generalNameClass = 
					loadClass("com.pribenix.pkix.pkix1implicit.GeneralName")),
					SENDER, null, false),
		new AsnMember(
			PKIHeader.generalNameClass != null ? PKIHeader.generalNameClass : (
				generalNameClass = 
					loadClass("com.pribenix.pkix.pkix1implicit.GeneralName")),
					RECIPIENT, null, false),
		new AsnMember(
			PKIHeader.pkixGeneralizedTimeClass != null ? PKIHeader.pkixGeneralizedTimeClass : (
				pkixGeneralizedTimeClass = loadClass(
					"com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")),
					TIME, tagTime, true),
		new AsnMember(
			PKIHeader.protectionAlgorithmIdentifierClass != null ? 
				PKIHeader.protectionAlgorithmIdentifierClass : (
				protectionAlgorithmIdentifierClass = loadClass(
					"com.pribenix.pkix.crmf.ProtectionAlgorithmIdentifier")),
					PROTECTION_ALG, tagProtectionAlg, true),
		new AsnMember(
			PKIHeader.asnOctetStringClass != null ? PKIHeader.asnOctetStringClass : (
				asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")),
				SENDER_KID, tagSenderKId, true),
		new AsnMember(
			PKIHeader.asnOctetStringClass != null ? PKIHeader.asnOctetStringClass : (
				asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")),
				RECIPIENT_KID, tagRecipientKId, true),
		new AsnMember(
			PKIHeader.asnOctetStringClass != null ? PKIHeader.asnOctetStringClass : (
				asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")),
				TRANSACTION_ID, tagTransactionId, true),
		new AsnMember(
			PKIHeader.asnOctetStringClass != null ? PKIHeader.asnOctetStringClass : (
				asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")),
				SENDER_NONCE, tagSenderNonce, true),
		new AsnMember(
			PKIHeader.asnOctetStringClass != null ? PKIHeader.asnOctetStringClass : (
				asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")),
				RECIPIENT_NONCE, tagRecipientNonce, true),
		new AsnMember(
			PKIHeader.pkiFreeTextClass != null ? PKIHeader.pkiFreeTextClass : (
				pkiFreeTextClass = loadClass("com.pribenix.pkix.cmp.PKIFreeText")),
				TEXT, tagText, true),
		new AsnMember(
			PKIHeader.generalInfoClass != null ? PKIHeader.generalInfoClass : (
				generalInfoClass = loadClass("com.pribenix.pkix.cmp.GeneralInfo")),
				INFO, tagInfo, true)
	};

	/**
	 * These fields have no initializer, so they are still null when info is built during class
	 * initialization and are filled by the first entry that needs each class; being declared after
	 * info does not reset them.
	 */
	static Class asnIntegerClass;
	static Class generalNameClass;
	static Class pkixGeneralizedTimeClass;
	static Class protectionAlgorithmIdentifierClass;
	static Class asnOctetStringClass;
	static Class pkiFreeTextClass;
	static Class generalInfoClass;

	public PKIHeader()
	{
		super(info);
	}

	/**
	 * Sets positions 0, 1 and 2 in that order; none of the tagged members is set here.
	 */
	public PKIHeader(GeneralName sender, GeneralName recipient)
	{
		super(info);
		setValue(0, IETF_V2);
		setValue(1, sender);
		setValue(2, recipient);
	}

	/**
	 * Turns a missing class into the unchecked NoClassDefFoundError, which may be thrown from the
	 * static array initializer where a checked ClassNotFoundException could not be.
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

	/**
	 * Recipient is position 2 of info and sender position 1; both getters cast whatever the base
	 * class holds there to GeneralName.
	 */
	public GeneralName getRecipient()
	{
		return (GeneralName) getValue(2);
	}

	public GeneralName getSender()
	{
		return (GeneralName) getValue(1);
	}
}
