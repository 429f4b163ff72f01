package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This class represents a <code>KeyTransRecipientInfo</code> object.
 * <pre>
 *	KeyTransRecipientInfo ::= SEQUENCE {
 *		version CMSVersion,  -- always set to 0 or 2
 *		rid RecipientIdentifier,
 *		keyEncryptionAlgorithm AlgorithmIdentifier,
 *		encryptedKey EncryptedKey }
 *</pre>
 */
public class KeyTransRecipientInfo extends com.pribenix.pkcs.pkcs7.RecipientInfo {
	/**
	 * Element name of the recipient identifier in the member table.
	 */
	public static final String RID = "Recipient Identifier";

	/**
	 * Null while the info table is built; filled once by loadClass.
	 */
	static Class asnIntegerClass, recipientIdentifierClass,
		keyEncryptionAlgorithmIdentifierClass, asnOctetStringClass;

	/**
	 * Member order fixes the indices 0 version, 1 rid, 2 key encryption algorithm, 3 encrypted
	 * key. getRecipId relies on index 1.
	 */
	private static AsnMember[] info = {
		new AsnMember(
			asnIntegerClass != null
				? asnIntegerClass
				: (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")), 
			"Version",
			false),
		new AsnMember(
			recipientIdentifierClass != null
				? recipientIdentifierClass
				: (recipientIdentifierClass = loadClass("com.pribenix.cms.RecipientIdentifier")),
			RID,
			false),
		new AsnMember(
			keyEncryptionAlgorithmIdentifierClass != null
				? keyEncryptionAlgorithmIdentifierClass
				: (keyEncryptionAlgorithmIdentifierClass = loadClass("com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier")),
			"Key Encryption Algorithm",
			false),
		new AsnMember(
			asnOctetStringClass != null
				? asnOctetStringClass
				: (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")),
			"Encrypted Key",
			false)
	};

	/**
	 * Constructs an empty <code>KeyTransRecipientInfo</code> instance.
	 */
	public KeyTransRecipientInfo() {
		super(info);
	}

	/**
	 * Constructs a <code>KeyTransRecipientInfo</code> instance with the
	 * specified recipient ID, key encryption algorithm, and encrypted key.
	 *
	 * @param rid The recipient identifier.
	 * @param algID The key encryption algorithm.
	 * @param encryptedKey The encrypted key.
	 */
	public KeyTransRecipientInfo(
		RecipientIdentifier rid,
		KeyEncryptionAlgorithmIdentifier algID,
		byte[] encryptedKey) {
		super(info);
		// The version depends on the identifier form: 0 for issuer and serial number, 2 otherwise.
		setValue(
				0,
				new AsnInteger(rid.isCertId() ? 0 : 2));
		setValue(1, rid);
		setValue(2, algID);
		setValue(3, new AsnOctetString(encryptedKey));			
	}

	/**
	 * Constructs a <code>KeyTransRecipientInfo</code> instance with the
	 * specified content encryption key and the intended recipient's certificate.
	 *
	 * @param cert   The recipient certificate.
	 * @param includeIssAndSer Passed on when building the recipient identifier from the certificate.
	 * @param contentKey The content encryption key.
	 * @exception NoSuchAlgorithmException
	 *	Thrown if the key encryption algorithm is not available from any provider.
	 * @exception NoSuchPaddingException
	 *	Thrown if the recommended padding stream cipher is not available from any provider.
	 * @exception IllegalBlockSizeException
	 *	Thrown if the content-encryption key cannot be encrypted with one encryption call.
	 * @exception AsnException
	 *	Thrown if there is a problem encountered formatting the recipient identifier.
	 */
	public KeyTransRecipientInfo(
		Certificate cert,
		boolean includeIssAndSer,
		byte[] contentKey)
		throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, AsnException {
		// Version and identifier are fixed from the certificate here. The algorithm starts null
		// and the encrypted key empty until init runs.
		this(new RecipientIdentifier(cert, includeIssAndSer), null, new byte[0]);
		try {
			init(cert, contentKey, null, null);
		}
		catch(InvalidKeyException e) {
			// Neither exception is declared by this constructor, so both become an unchecked
			// Error.
			throw new Error(e.toString());
		}
		catch(InvalidAlgorithmParameterException e) {
			throw new Error(e.toString());
		}
	}

	/**
	 * Constructs a <code>KeyTransRecipientInfo</code> instance with the
	 * specified content encryption key, the intended recipient's
	 * certificate, and the content encryption algorithm which is used to derive
	 * the key encryption algorithm.
	 *
	 * @param cert   The recipient certificate.
	 * @param includeIssAndSer Passed on when building the recipient identifier from the certificate.
	 * @param contentKey The content encryption key.
	 * @param contentAlg The content encryption algorithm of the message.
	 * @param params The algorithm parameters.
	 * @exception NoSuchAlgorithmException
	 *	Thrown if algorithm with the specified name is not available from any provider.
	 * @exception NoSuchPaddingException
	 *	Thrown if the wrapping cipher is not available from any provider.
	 * @exception IllegalBlockSizeException
	 *	Thrown if the public key is too small to encrypt the content-encryption key.
	 * @exception AsnException
	 *	Thrown if there is a problem formatting the recipient identifier.
	 * @exception InvalidKeyException
	 *	Thrown if there is a problem initializing the wrapping cipher with the key.
	 * @exception InvalidAlgorithmParameterException
	 *	Thrown if there is a problem with the algorithm parameters
	 */
	public KeyTransRecipientInfo(
		Certificate cert,
		boolean includeIssAndSer,
		byte[] contentKey,
		String contentAlg,
		AlgorithmParameters params)
		throws
			NoSuchAlgorithmException,
			NoSuchPaddingException,
			IllegalBlockSizeException,
			InvalidKeyException,
			InvalidAlgorithmParameterException,
			AsnException {
		// Same starting state as the shorter constructor. Here init's checked exceptions reach the
		// caller.
		this(new RecipientIdentifier(cert, includeIssAndSer), null, new byte[0]);
		init(cert, contentKey, contentAlg, params);
	}

	/** Class$ emulation */
	static Class loadClass(String className) {
		// A missing class becomes an unchecked NoClassDefFoundError so the static member table can
		// be built.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	public Name getIssuer() {
		EntityIdentifier id = getRecipId();
		// Only the issuer-and-serial form has an issuer; the key identifier form returns null.
		return id.isCertId() ? id.getCertId().getIssuer() : null;
	}

	/**
	 * Return the identifier of the intended recipient.
	 *
	 * @return	The identifier of the intended recipient.
	 */
	public RecipientIdentifier getRecipId() {
		return (RecipientIdentifier) getValue(1);
	}

	public BigInteger getSerialNum() {
		EntityIdentifier id = getRecipId();
		// Null when the recipient is identified by key identifier rather than issuer and serial
		// number.
		return id.isCertId() ? id.getCertId().getSerialNum() : null;
	}
}
