package com.pribenix.smime;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnUTF8String;

/**
 * RFC 2634 puts forward a couple of attributes (ESS) that are extensions to the
 * CMS using PKCS#9 or other.
 * <p>
 * <p>
 * This class is the nested sequence (type SEQUENCE) that resides in one of the
 * attributes.
 */
public class ContentHints extends AsnSequence {

	/**
	 * The encapsulated content that exists in the structured CMS. Like PKCS7,
	 * this can be any object identifiable by an Object Identifier (OID). The
	 * OID's themselves will usually have strings mapped to them - hense the use
	 * of these Strings as opposed to the full ObjectId.
	 */
	public static final String TABLE = "EncapsulatedContentInfos";

	/**
	 * Defines Content description.
	 */
	public static final String DESCRIPTION = "Content Description";

	/**
	 * Defines Content type.
	 */
	public static final String TYPE = "Content Type";

	/**
	 * Stores the static information about the AsnSequence.
	 */
	private static AsnMember info[] = { new AsnMember(ContentHints.asnUTF8StringClass != null ? ContentHints.asnUTF8StringClass
			: (ContentHints.asnUTF8StringClass = classForName("com.pribenix.asn.AsnUTF8String")), DESCRIPTION,
			true, new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),
			new AsnMember(ContentHints.asnObjectIdClass != null ? ContentHints.asnObjectIdClass
					: (ContentHints.asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), TYPE, false) };

	/**
	 * Class objects are resolved on first use by the info initialiser and then reused.
	 */
	static Class asnUTF8StringClass;

	static Class asnObjectIdClass;

	/**
	 * Empty Constructor - generally not used but may be for constructing an
	 * object from a piece of binary data.
	 */
	public ContentHints() {
		// Member 0 is the optional description (length 1 to MAX) and member 1 the mandatory
		// content type; the getters rely on these positions.
		super(info);
	}

	/**
	 * Constructs a ContentHint object that is straight forward to use.
	 *
	 * @param d
	 *            the description (optional - null is permitted)
	 * @param oi
	 *            the encapsulated data type in OID form
	 */
	public ContentHints(String d, AsnObjectId oi) {
		super(info);

		// Content Description OPTIONAL
		if (d != null)
			setValue(0, new AsnUTF8String(d));

		// Content Type
		setValue(1, oi);
	}

	/**
	 * Constructs a ContentHint object that is straight forward to use.
	 *
	 * @param d
	 *            the description (optional - null is permitted)
	 * @param ct
	 *            the encapsulated data type (previously mapped with an Object
	 *            Identifier
	 * @exception IllegalArgumentException
	 *                thrown when content type could not be mapped to a valid
	 *                OID
	 */
	public ContentHints(String d, String ct) {
		// The name is looked up before anything at position 1 is set; an unknown name aborts
		// construction.
		super(info);

		// Content Description OPTIONAL
		if (d != null)
			setValue(0, new AsnUTF8String(d));

		// Content Type
		AsnObjectId ao = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier(
				TABLE, ct);
		// An unmapped name throws IllegalArgumentException rather than leaving the mandatory type
		// empty.
		if (ao == null)
			throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_NoOidFound",
					new Object[]{ct, TABLE}));
		setValue(1, ao);
	}

	/**
	 * Wrapping the checked exception in an Error lets it be called from a static initialiser.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Returns the asnobjectid content type.
	 *
	 * @return the valid ASN.1 Object Identifier for the content
	 */
	public AsnObjectId getContentType() {
		return (AsnObjectId) getValue(1);
	}

	/**
	 * Returns the description (stored as UTF8String).
	 *
	 * @return UTF8 description
	 */
	public String getDescription() {
		// The description is optional, so null means it was never set.
		if (getValue(0) == null)
			return null;

		return ((AsnUTF8String) getValue(0)).getValue();
	}

	/**
	 * Returns the table used to map the OID at the given position.
	 *
	 * @param position
	 *            the OID position that has to be mapped.
	 * @return the name of the mapping table
	 */
	public String getTableName(int position) {
		// The position is ignored; every OID maps through the same table.
		return TABLE;
	}
}
