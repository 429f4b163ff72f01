package com.pribenix.smime;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnUTF8String;

/**
 * RFC 2634 puts forward a couple of attributes (ESS) that are extensions to the
 * CMS using PKCS#9 or other.
 * <p>
 * <p>
 * This class is the nested choice (type CHOICE) that resides in one of the
 * attributes.
 */
public class ESSPrivacyMark extends AsnChoice {

	/**
	 * Defines the length of the privacy mark.
	 */
	public static final int PRIVACY_MARK_LEN = 128;

	/**
	 * PrintableString marks are limited to 1..128 characters; UTF8String marks allow 1 to MAX.
	 */
	private static AsnMember[] info = { new AsnMember(ESSPrivacyMark.asnPrintableStringClass != null ? ESSPrivacyMark.asnPrintableStringClass
			: (ESSPrivacyMark.asnPrintableStringClass = classForName("com.pribenix.asn.AsnPrintableString")), "Printable String", false,
			new AsnSizeConstraint(1, PRIVACY_MARK_LEN)),
			new AsnMember(ESSPrivacyMark.asnUTF8StringClass != null ? ESSPrivacyMark.asnUTF8StringClass
					: (ESSPrivacyMark.asnUTF8StringClass = classForName("com.pribenix.asn.AsnUTF8String")), "UTF8 String", false,
					new AsnSizeConstraint(1, AsnSizeConstraint.MAX)) };

	static Class asnPrintableStringClass;

	static Class asnUTF8StringClass;

	/**
	 * Default Empty Constructor that can be used for Decode
	 */
	public ESSPrivacyMark() {
		super(info);
	}

	/**
	 * Constructs a PrivacyMark object with the specific AsnObject - this allows
	 * the use of any type of String (namely UTF8String and Printable String).
	 *
	 * @param mark
	 *            the AsnUTF8String or AsnPrintableString - up to CHOICE
	 */
	public ESSPrivacyMark(AsnObject mark) {
		super(info);

		// Only these two string types are accepted; anything else, including null, throws
		// IllegalArgumentException.
		if (mark instanceof AsnPrintableString)
			setChoice(AsnTag.TagPrintableString, mark);
		else if (mark instanceof AsnUTF8String)
			setChoice(AsnTag.TagUTF8, mark);
		else
			throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_UnrecognizedObject", new Object[]{mark}));
	}

	/**
	 * Constructs a PrivacyMark object with a new array structure. If the AsnMember[]
	 * given is incorrect this will fail ...
	 *
	 * @param array
	 *            the information array about the privacy mark.
	 */
	public ESSPrivacyMark(AsnMember[] array) {
		// The caller's member table replaces the default one, so the two-alternative layout no
		// longer applies.
		super(array);
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Returns the privacy mark - regardless of the type of String.
	 *
	 * @return the String mark whether it was UTF8 or Printable String
	 */
	public String getPrivacyMark() {
		// Any tag other than PrintableString is treated as UTF8String, so a choice of another type
		// fails the cast.
		if (defaultTag.equals(AsnTag.TagPrintableString)) {
			return ((AsnPrintableString) getChoice()).getValue();
		} else {
			return ((AsnUTF8String) getChoice()).getValue();
		}
	}
}
