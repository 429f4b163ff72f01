package com.pribenix.smime;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

/**
 * The ESS signed receipt (RFC 2634 2.7), the content of a signed-receipt
 * message:
 * <pre>
 * Receipt ::= SEQUENCE {
 *    version ESSVersion,  -- 1
 *    contentType ContentType,
 *    signedContentIdentifier ContentIdentifier,
 *    originatorSignatureValue OCTET STRING }
 * </pre>
 */
public class Receipt extends AsnSequence {

	/**
	 * The table the content type is named in.
	 */
	public static final String TABLE = "EncapsulatedContentInfos";

	private static AsnMember info[] = {
			new AsnMember(Receipt.asnIntegerClass != null ? Receipt.asnIntegerClass
					: (Receipt.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), "Version", false),
			new AsnMember(Receipt.asnObjectIdClass != null ? Receipt.asnObjectIdClass
					: (Receipt.asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), "Content Type", false),
			new AsnMember(Receipt.asnOctetStringClass != null ? Receipt.asnOctetStringClass
					: (Receipt.asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")),
					"Signed Content Identifier", false),
			new AsnMember(Receipt.asnOctetStringClass, "Originator Signature Value", false) };

	static Class asnIntegerClass;

	static Class asnObjectIdClass;

	static Class asnOctetStringClass;

	/**
	 * Empty Constructor, for decoding.
	 */
	public Receipt() {
		super(info);
	}

	/**
	 * Builds the receipt of a signed message.
	 *
	 * @param contentType
	 *            the content type of the signed message, as named in TABLE
	 * @param signedContentIdentifier
	 *            the content identifier of the receipt request
	 * @param originatorSignatureValue
	 *            the signature value of the signer info that asked for it
	 */
	public Receipt(String contentType, byte[] signedContentIdentifier, byte[] originatorSignatureValue) {
		super(info);

		AsnObjectId ao = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier(TABLE, contentType);
		if (ao == null)
			throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_NoOidFound",
					new Object[]{contentType, TABLE}));
		setValue(0, new AsnInteger(1));
		setValue(1, ao);
		setValue(2, new AsnOctetString(signedContentIdentifier));
		setValue(3, new AsnOctetString(originatorSignatureValue));
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
