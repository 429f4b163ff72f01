package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

import java.security.AlgorithmParameters;

/**
 * The ASN.1 structure:
 *
 * <pre>
 * EncryptedContentInfo ::= SEQUENCE
 * {
 * 	contentType                     ContentType,
 * 	contentEncryptionAlgorithm      ContentEncryptionAlgorithmIdentifier,
 * 	encryptedContent                [0] IMPLICIT EncryptedContent OPTIONAL
 * }
 *
 * ContentType ::= OBJECT IDENTIFIER
 *
 * EncryptedContent    ::= OCTET STRING
 * </pre>
 *
 * @see ContentEncryptionAlgorithmIdentifier
 */

public class EncryptedContentInfo extends AsnSequence {

	/** The table to get acceptable types of data */
	public static final String TABLE = "ContentInfos";

	/** The member name for the content type */
	public static final String TYPE = "Content Type";

	/** The member name for the content encryption algorithm */
	public static final String ALG = "Content Encryption Algorithm";

	/** The member name for the encrypted content */
	public static final String CONTENT = "Encrypted Content";

	/** The tag used for the encrypted content member */
	public static final AsnTag tagContent = new AsnTag(0L, false);

	/**
	 * Member order fixes the indices used by setValue and getValue: 0 is the content type, 1 the
	 * algorithm, 2 the optional content under implicit tag [0].
	 */
	private static AsnMember[] info = {
		new AsnMember(
			(EncryptedContentInfo.asnObjectIdClass != null) ? EncryptedContentInfo.asnObjectIdClass : (EncryptedContentInfo.asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), 
				TYPE, false),
		new AsnMember(
			(EncryptedContentInfo.contentEncryptionAlgorithmIdentifierClass != null) ? EncryptedContentInfo.contentEncryptionAlgorithmIdentifierClass : 
				(EncryptedContentInfo.contentEncryptionAlgorithmIdentifierClass = classForName("com.pribenix.pkcs.pkcs7.ContentEncryptionAlgorithmIdentifier")),
					ALG, false),
		new AsnMember(
			(EncryptedContentInfo.asnOctetStringClass != null) ? EncryptedContentInfo.asnOctetStringClass : 
				(EncryptedContentInfo.asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")), 
					CONTENT, tagContent, true)
	};

	/**
	 * No initializers here, so the values assigned while building info above are kept; an explicit
	 * "= null" would reset them after info is built.
	 */
	static Class asnObjectIdClass;
	static Class contentEncryptionAlgorithmIdentifierClass;
	static Class asnOctetStringClass;

	/** Constructs an empty EncryptedContentInfo */
	public EncryptedContentInfo() {
		super(info);
	}

	/**
	 * Constructs an EncryptedContentInfo
	 *
	 * @param type Content type object identifier
	 * @param algorithm Content encryption algorithm
	 * @param content The encrypted content (may be null)
	 */
	public EncryptedContentInfo(
			AsnObjectId type, ContentEncryptionAlgorithmIdentifier algorithm, byte[] content) {
		// Only the content member is optional, so type and algorithm are always set by this
		// constructor.
		super(info);

		setValue(0, type);
		setValue(1, algorithm);

		// A null content leaves member 2 unset, and getContent then returns null.
		if (content != null)
			setValue(2, new AsnOctetString(content));
	}

	/**
	 * Constructs an EncryptedContentInfo
	 *
	 * @param type Content type identifier
	 * @param algorithm Content encryption algorithm
	 * @param parms Content encryption algorithm parameters
	 * @param content The encrypted content (may be null)
	 */
	public EncryptedContentInfo(String type, String algorithm, AlgorithmParameters parms, 
			byte[] content) {
		// The type name is resolved through TABLE; the cast assumes that lookup yields an
		// AsnObjectId.
		this(
			(AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, type), 
			new ContentEncryptionAlgorithmIdentifier(algorithm, parms), content);
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so the lookup can run inside static
	 * field initializers, which cannot throw checked exceptions.
	 */
	static Class classForName(String className) {
		Class classType = null;

		try {
			classType = Class.forName(className);
		}

		catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}

		return classType;
	}

	/**
	 * Gets the algorithm of the EncryptedContentInfo.
	 *
	 * @return Algorithm <code>String</code> of the EncryptedContentInfo
	 */
	public String getAlgorithm() {
		return ((ContentEncryptionAlgorithmIdentifier)getValue(1)).getAlgorithm();
	}

	/**
	 * Gets the encrypted content of the EncryptedContentInfo, if any.
	 *
	 * @return <code>byte[]</code> containing the encrypted content, null if none is present
	 */
	public byte[] getContent() {
		// Absent content gives null rather than an empty array.
		return ((getValue(2) != null) ? ((AsnOctetString)getValue(2)).getValue() : null);
	}

	/**
	 * Gets the content type of the EncryptedContentInfo.
	 *
	 * @return Content type <code>String</code> of the EncryptedContentInfo
	 */
	public String getContentType() {
		// Uses getTableName rather than TABLE, so a subclass that overrides it changes how the
		// identifier is named.
		return AsnIdentifierMap.getName(getTableName(), getValue(0));
	}

	/**
	 * Gets the algorithm parameters of the EncryptedContentInfo, if any.
	 *
	 * @return Algorithm <code>AlgorithmParameters</code> of the EncryptedContentInfo, null if none
	 */
	public AlgorithmParameters getParameters() {
		return ((ContentEncryptionAlgorithmIdentifier)getValue(1)).getParameters();
	}

	protected String getTableName() {
		return TABLE;
	}

}
