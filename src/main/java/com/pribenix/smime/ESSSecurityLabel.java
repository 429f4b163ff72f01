package com.pribenix.smime;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSet;
import com.pribenix.asn.AsnTag;

/**
 * RFC 2634 puts forward a couple of attributes (ESS) that are extensions to the
 * CMS using PKCS#9 or other.
 * <p>
 * <p>
 * This class is the nested set (type SET) that resides in one of the
 * attributes.
 */
public class ESSSecurityLabel extends AsnSet {

	/**
	 * Defines the security policy identifier.
	 */
	public static final String ID = "Security Policy Identifier";
	/**
	 * Defines the security classification.
	 */
	public static final String CLASSIFICATION = "Security Classification";
	/**
	 * Defines the security privacy mark.
	 */
	public static final String PRIVACY = "Privacy Mark";

	/**
	 * defines the security category
	 */
	public static final String CATEGORIES = "Security Categories";

	/**
	 * Defines the classification for undefined.
	 */
	// Classifications
	public static final int UNMARKED = 0;

	/**
	 * Defines the classification to be unclassified.
	 */
	public static final int UNCLASSIFIED = 1;

	/**
	 * Defines the classification to be restricted.
	 */
	public static final int RESTRICTED = 2;

	/**
	 * Defines the classification to be confidential.
	 */
	public static final int CONFIDENTIAL = 3;

	/**
	 * Defines the classification to be secret.
	 */
	public static final int SECRET = 4;

	/**
	 * Defines the classification to be topsecret.
	 */
	public static final int TOPSECRET = 5;

	/**
	 * Defines the maximum.
	 */
	public static final int MAX = 256;

	/**
	 * Defines the ASN tag for Object Id.
	 */
	public static final AsnTag tagId = AsnTag.TagObjectId;

	/**
	 * Defines the ASN tag for Integer.
	 */
	public static final AsnTag tagClassification = AsnTag.TagInteger;

	/**
	 * Defines the ASN static tag privacy.
	 */
	public static AsnTag tagPrivacy = null;

	/**
	 * Defines the ASN SET tag.
	 */
	public static final AsnTag tagCategories = AsnTag.TagSet;

	/**
	 * Members of a SET are addressed by tag; only the policy identifier is mandatory.
	 */
	protected static AsnMember[] info = {
			new AsnMember(ESSSecurityLabel.asnObjectIdClass != null ? ESSSecurityLabel.asnObjectIdClass
					: (ESSSecurityLabel.asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), ID, false),
			new AsnMember(ESSSecurityLabel.asnIntegerClass != null ? ESSSecurityLabel.asnIntegerClass
					: (ESSSecurityLabel.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), CLASSIFICATION, true),
			new AsnMember(ESSSecurityLabel.essPrivacyMarkClass != null ? ESSSecurityLabel.essPrivacyMarkClass
					: (ESSSecurityLabel.essPrivacyMarkClass = classForName("com.pribenix.smime.ESSPrivacyMark")), PRIVACY,
					true),
			new AsnMember(
					ESSSecurityLabel.securityCategoriesClass != null ? ESSSecurityLabel.securityCategoriesClass
							: (ESSSecurityLabel.securityCategoriesClass = classForName("com.pribenix.smime.SecurityCategories")),
					CATEGORIES, true) };

	static Class asnObjectIdClass;

	static Class asnIntegerClass;

	static Class essPrivacyMarkClass;

	static Class securityCategoriesClass;

	/**
	 * Constructs an Empty SecurityLabel with only the Object Identifier
	 * required.
	 */
	public ESSSecurityLabel() {
		// Only the member table is set; the mandatory identifier must be set or decoded
		// afterwards.
		super(info);
	}

	/**
	 * Constructs the ESSSecuritLabel object using the members of the
	 * sequence. A classification outside UNMARKED..MAX (e.g. -1) leaves this
	 * entry out.
	 *
	 * @param id
	 *            the name for the security policy (mandatory)
	 * @param c
	 *            the sensitivity of the data (optional)
	 * @param a
	 *            the privacy mark for the data (optional)
	 * @param de
	 *            the security category (optional)
	 */
	public ESSSecurityLabel(AsnObjectId id, int c, ESSPrivacyMark a,
							SecurityCategories de) {
		// Classifications outside 0..256 (UNMARKED..MAX), e.g. -1, are left out without an error.
		super(info);

		// Mandatory Object Identifier for the Security Policy
		setValue(tagId, id);

		// Security Classification OPTIONAL
		if (c >= UNMARKED && c <= MAX)
			setValue(tagClassification, new AsnInteger((int) c));

		// ESSPrivacyMark OPTIONAL, tagged by its chosen string type
		if (a != null) {
			// tagPrivacy is static, so it holds the tag of the most recently built label's mark.
			// The mark is stored under its chosen string tag, which is why getPrivacyMark looks
			// under both tags.
			tagPrivacy = a.getTag();
			setValue(tagPrivacy, a);
		}

		// Security Categories OPTIONAL
		if (de != null)
			setValue(tagCategories, de);
	}

	/**
	 * Constructs the ESSSecuritLabel object using the members of the
	 * sequence. A classification outside UNMARKED..MAX leaves this entry out.
	 *
	 * @param id
	 *            the name for the security policy (mandatory)
	 * @param c
	 *            the sensitivity of the data (optional can be null)
	 * @param a
	 *            the privacy mark for the data (optional can be null)
	 * @param de
	 *            the security category (optional can be null)
	 */
	public ESSSecurityLabel(AsnObjectId id, AsnInteger c, ESSPrivacyMark a,
							SecurityCategories de) {
		// A null classification, or one outside 0..256, is left out without an error.
		super(info);

		// Mandatory Object Identifier for the Security Policy
		setValue(tagId, id);

		// Security Classification OPTIONAL
		if (c != null && c.getInt() >= UNMARKED && c.getInt() <= MAX)
			setValue(tagClassification, c);

		// ESSPrivacyMark OPTIONAL, tagged by its chosen string type
		if (a != null) {
			// This updates the shared static tagPrivacy, as in the int constructor.
			tagPrivacy = a.getTag();
			setValue(tagPrivacy, a);
		}

		// Security Categories OPTIONAL
		if (de != null)
			setValue(tagCategories, de);
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Returns the security classification held in this object if it has been
	 * set.
	 *
	 * @return -1 if the value was not set otherwise the integer
	 */
	public int getClassification() {
		// -1 marks absence; values set through the constructors lie in 0..256.
		if (getValue(tagClassification) != null)
			return ((AsnInteger) getValue(tagClassification)).getInt();

		return -1;
	}

	/**
	 * Used to return the ObjectIdentifier that defines the Security policy.
	 *
	 * @return the ASN Object Identifier that is the policy
	 */
	public AsnObjectId getId() {
		return (AsnObjectId) getValue(tagId);
	}

	/**
	 * Gets the privacymark from the label. Permitted to be any String type.
	 *
	 * @return the String value (if there is one) otherwise null
	 */
	public String getPrivacyMark() {
		// The mark is keyed by its string type's tag, so both tags are tried, UTF8 first.
		if (getValue(AsnTag.TagUTF8) != null)
			return ((ESSPrivacyMark) getValue(AsnTag.TagUTF8))
					.getPrivacyMark();

		if (getValue(AsnTag.TagPrintableString) != null)
			return ((ESSPrivacyMark) getValue(AsnTag.TagPrintableString))
					.getPrivacyMark();

		return null;
	}

	/**
	 * Returns the security categories in the security label.
	 *
	 * @return the SecurityCategories Object or null if not set
	 */
	public SecurityCategories getSecurityCategories() {
		// Null when the optional categories were never set.
		if (getValue(tagCategories) != null)
			return (SecurityCategories) getValue(tagCategories);

		return null;
	}
}
