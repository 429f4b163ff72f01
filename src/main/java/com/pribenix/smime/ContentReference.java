package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.cms.SignerInfo;
import com.pribenix.pkcs.pkcs6.Attributes;

/**
 * RFC 2634 puts forward a couple of attributes (ESS) that are extensions to the
 * CMS using PKCS#9 or other.
 * <p>
 * <p>
 * This class is the nested sequence (type SEQUENCE) that resides in one of the
 * attributes.
 */
public class ContentReference extends AsnSequence {

	/**
	 * Defines the content type.
	 */
	public static final String TYPE = "Content Type";

	/**
	 * Defines the content identifier.
	 */
	public static final String ID = "Content Identifier";

	/**
	 * Defines the signature value.
	 */
	public static final String VALUE = "Signature Value";

	/**
	 * Stores the static info about the AsnSequence.
	 */
	private static AsnMember info[] = { new AsnMember(ContentReference.asnObjectIdClass != null ? ContentReference.asnObjectIdClass
			: (ContentReference.asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), TYPE, false),
			new AsnMember(ContentReference.asnOctetStringClass != null ? ContentReference.asnOctetStringClass
					: (ContentReference.asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")),
					ID, false),
			new AsnMember(ContentReference.asnOctetStringClass != null ? ContentReference.asnOctetStringClass
					: (ContentReference.asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")),
					VALUE, false) };

	/**
	 * Both classes are resolved on first use; the octet string class is shared by members 1 and 2.
	 */
	static Class asnObjectIdClass;

	static Class asnOctetStringClass;

	/**
	 * Empty Constructor that can be used to constract an object from a piece of
	 * binary data.
	 */
	public ContentReference() {
		// All three members are mandatory and ordered type, identifier, signature; the getters
		// read positions 0, 1 and 2.
		super(info);
	}

	/**
	 * Constructs a ContentReference object using the relevant members of the
	 * Sequence.
	 *
	 * @param ot
	 *            is the  Attribute Object identifier for the content type of
	 *            the signed data
	 * @param oos
	 *            is the existing Octet String that uniquely identifies the
	 *            signed data being referenced
	 * @param signature
	 *            is the asn octet string that is used in the ContentReference
	 *            creation
	 */
	public ContentReference(AsnObjectId ot, AsnOctetString oos, AsnOctetString signature) {
		super(info);

		// Positions must follow the info order: 0 type, 1 identifier, 2 signature.
		setValue(0, ot);
		// ContentIdentifier
		setValue(1, oos);
		// Signature
		setValue(2, signature);
	}

	/**
	 * This constructor is used to automatically construct a content reference
	 * of the SignerInfo. Requires ContentIdentifier and ContentType attribute
	 * in the SignerInfo for it to be successful.
	 *
	 * @param si
	 *            the SignerInfo object that contains the data to uniquely
	 *            identify the signer.
	 */
	public ContentReference(SignerInfo si) {
		super(info);

		// Get the content Type from the attributes
		Attributes at = si.getAuthAttributes();

		// The authenticated attributes must hold ContentType and ContentIdentifier; only the first
		// value of each is taken.
		AsnObjectId ot = (AsnObjectId) at
				.getAttribute(at.find("ContentType", 0)).getValue(0);

		// Get the Content Identifier from the attributes

		AsnOctetString aos = (AsnOctetString) at
				.getAttribute(at.find("ContentIdentifier", 0)).getValue(0);

		// The signer's raw signature bytes are wrapped in a new octet string at position 2.
		byte si_sig[] = si.getSignature();

		setValue(0, ot);
		setValue(1, aos);
		setValue(2, new AsnOctetString(si_sig));
	}

	/**
	 * Converts the checked exception into an Error so it can be used inside the static
	 * initialiser.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Returns the content identifier.
	 *
	 * @return the AsnOctetString object in this sequence
	 */
	public AsnOctetString getContentIdentifier() {
		return (AsnOctetString) getValue(1);
	}

	/**
	 * Returns the content type.
	 *
	 * @return the AsnObjectId object in this sequence
	 */
	public AsnObjectId getContentType() {
		return (AsnObjectId) getValue(0);
	}

	/**
	 * Returns the signature value.
	 *
	 * @return the AsnOctetString object in this sequence
	 */
	public AsnOctetString getSignatureValue() {
		return (AsnOctetString) getValue(2);
	}
}
