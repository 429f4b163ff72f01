package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTableRow;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.Creator;
import com.pribenix.utils.CreatorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The ASN.1 structure:
 *
 * <pre>
 * EncryptedData ::= SEQUENCE
 * {
 * 	version                     Version,			-- always set to 0
 * 	encryptedContentInfo        EncryptedContentInfo
 * }
 *
 * Version ::= INTEGER
 * </pre>
 *
 * @see EncryptedContentInfo
 */

public class EncryptedData extends AsnSequence {

	/** The member name for the version */
	public static final String VERSION = "Version";

	/** The member name for the encrypted content information */
	public static final String CONTENT_INFO = "Encrypted Content Info";

	/**
	 * Unlike EnvelopedData, the content info sits at index 1 here.
	 */
	private static AsnMember[] info = {
		new AsnMember(
			(EncryptedData.asnIntegerClass != null) ? EncryptedData.asnIntegerClass : (EncryptedData.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), 
				VERSION, false),
		new AsnMember(
			(EncryptedData.encryptedContentInfoClass != null) ? EncryptedData.encryptedContentInfoClass : 
				(EncryptedData.encryptedContentInfoClass = classForName("com.pribenix.pkcs.pkcs7.EncryptedContentInfo")),
					CONTENT_INFO, false)
	};

	static Class asnIntegerClass;
	static Class encryptedContentInfoClass;
	/**
	 * Filled on first use by getContent(Key, byte[]), not while building info.
	 */
	static Class cipherClass;

	/** Constructs an empty EncryptedData */
	public EncryptedData() {
		super(info);
	}

	/**
	 * Constructs an EncryptedData. Version is set to 0.
	 *
	 * @param type Content type identifier
	 * @param algorithm Content encryption algorithm
	 * @param parms Content encryption algorithm parameters
	 * @param content The encrypted content
	 */
	public EncryptedData(
			String type, String algorithm, AlgorithmParameters parms, byte[] content) {
		super(info);

		setValue(0, new AsnInteger(0));
		setValue(1, new EncryptedContentInfo(type, algorithm, parms, content));
	}

	/**
	 * Encrypts and encodes an ASN.1 object
	 *
	 * @param cipher Cipher used to encrypt the content
	 * @param content An initialized ASN.1 object to set the content to
	 * @exception NoSuchPaddingException If the cipher does not exist
	 * @exception IllegalBlockSizeException This a bug
	 */
	public EncryptedData(Cipher cipher, AsnObject content) 
			throws NoSuchPaddingException, IllegalBlockSizeException {
		// findCT runs before any encryption, so unknown content types fail with
		// IllegalArgumentException without touching the cipher.
		this(cipher, findCT(content), content);
	}

	private EncryptedData(Cipher cipher, String type, AsnObject content)
			throws NoSuchPaddingException, IllegalBlockSizeException {
		super(info);

		setValue(0, new AsnInteger(0));

		// Only the base algorithm name is stored, e.g. "DES/CBC/PKCS5Padding" becomes "DES". A
		// slash at position 0 leaves the name as it is.
		String algorithm = cipher.getAlgorithm();
		int slash = algorithm.indexOf('/');

		if (slash > 0)
			algorithm = algorithm.substring(0, slash);

		// BadPaddingException should never happen, it's a bug
		try
		{
			// The cipher must already be initialized for encryption. The stored parameters come
			// from the cipher, so they are whatever it was initialized with.
			setValue(1, new EncryptedContentInfo(type, algorithm, cipher.getParameters(), 
				cipher.doFinal(getCipherFood(content))));
		}

		catch (BadPaddingException bpe) {
			PKCS7LogFacility.log(2, bpe);
			throw new Error(bpe.toString());
		}
	}

	/**
	 * Encrypts raw data
	 *
	 * @param cipher Cipher used to encrypt the content
	 * @param content <code>byte[]</code> of content for the EncryptedData to encrypt
	 * @exception NoSuchPaddingException If the cipher does not exist
	 * @exception IllegalBlockSizeException This a bug
	 */
	public EncryptedData(Cipher cipher, byte[] content) 
			throws NoSuchPaddingException, IllegalBlockSizeException {
		// Raw bytes are stored under the "Data" type, and getCipherFood encrypts them without any
		// ASN.1 wrapping.
		this(cipher, "Data", new AsnOctetString(content));
	}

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
	 * Matches on the exact class name, so a subclass of a registered class is not found. The first
	 * matching row wins, and its first name is returned.
	 */
	private static final String findCT(AsnObject content) throws IllegalArgumentException {
		if (content == null)
			throw new IllegalArgumentException(PKCS7LogFacility.format("ED_NoContent"));

		String className = content.getClass().getName();
		AsnTableRow[] rows = AsnIdentifierMap.getTable(EncryptedContentInfo.TABLE).getRows();

		for (int i = 0; i < rows.length; i++) {
			if (rows[i].getClassName().equals(className))
				return rows[i].getName(0);
		}

		throw new IllegalArgumentException(PKCS7LogFacility.format("ED_CantFindCT", content.toString()));
	}

	/**
	 * Rebuilds a full encoding around decrypted contents whose outer tag and length were stripped
	 * before encryption. The tag is always SEQUENCE, so the target class must decode from one.
	 */
	private static final AsnObject genContent(String type, byte[] encoded) 
			throws CreatorException, AsnException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		try
		{
			// SEQUENCE tag followed by the DER length of the contents
			bytes.write(48);

			// Short form: one octet holds lengths 0 to 127.
			if (encoded.length < 128) {
				bytes.write((byte)encoded.length);
			}

			else if (encoded.length < 256) {
				// Long form: 0x81 followed by one length octet; write keeps only the low 8 bits of
				// -127.
				bytes.write(-127);
				bytes.write((byte)encoded.length);
			}

			else if (encoded.length < 65536) {
				// 0x82 and two octets; e.g. 300 bytes gives 30 82 01 2C, then the contents.
				bytes.write(-126);
				bytes.write((byte)(encoded.length >> 8));
				bytes.write((byte)encoded.length);
			}

			else if (encoded.length < 16777216) {
				// 0x83 and three octets, up to 16777215 bytes.
				bytes.write(-125);
				bytes.write((byte)(encoded.length >> 16));
				bytes.write((byte)(encoded.length >> 8));
				bytes.write((byte)encoded.length);
			}

			else {
				// 0x84 and four octets covers every remaining int length.
				bytes.write(-124);
				bytes.write((byte)(encoded.length >> 24));
				bytes.write((byte)(encoded.length >> 16));
				bytes.write((byte)(encoded.length >> 8));
				bytes.write((byte)encoded.length);
			}

			bytes.write(encoded);
		}

		catch (IOException ioe) {
			// If this ever happens it's a bug
			PKCS7LogFacility.log(2, ioe);
			throw new Error(ioe.toString());
		}

		// The class comes from the content type's row in the ContentInfos table.
		AsnObject contentobj = (AsnObject)Creator.create(
			AsnIdentifierMap.getClass(EncryptedContentInfo.TABLE, type), null);

		contentobj.decode(bytes.toByteArray(), 1);

		return contentobj;
	}

	/**
	 * Octet strings give their raw value. Any other object is encoded and only its contents are
	 * kept, which genContent later rewraps.
	 */
	private byte[] getCipherFood(AsnObject content) throws IllegalArgumentException {
		if (content instanceof AsnOctetString) {
			return ((AsnOctetString)content).getValue();
		}

		byte[] encodedObject;

		try
		{
			encodedObject = content.encode(2);
		}

		catch (IOException ioe) {
			PKCS7LogFacility.log(5, ioe);
			throw new IllegalArgumentException(ioe.toString());
		}

		int index = 0;

		// Skip the tag (including high tag number form) and the length octets
		if ((encodedObject[index++] & 0x1f) == 31) {
			while (encodedObject[index++] < 0);
		}

		// A length octet with the top bit set gives, in its low seven bits, how many more length
		// octets follow. E.g. 30 82 01 2C leaves index at 4.
		if (encodedObject[index++] < 0) {
			index += (encodedObject[index - 1] & 0x7f);
		}

		byte[] cipherFood = new byte[encodedObject.length - index];
		System.arraycopy(encodedObject, index, cipherFood, 0, cipherFood.length);

		return cipherFood;
	}

	/**
	 * Decrypts and decodes an EncryptedData's encrypted content. The EncryptedContentInfo's content
	 * is used automatically.
	 *
	 * @param key Key to decrypt the content
	 * @exception NoSuchAlgorithmException If the cipher does not exist
	 * @exception NoSuchPaddingException If any padding is incorrect
	 * @exception BadPaddingException If any padding is incorrect
	 * @exception InvalidKeyException If the key is incorrect
	 * @exception IllegalArgumentException If the content fails a security check
	 * @exception IllegalBlockSizeException This a bug
	 * @exception InvalidAlgorithmParameterException This a bug
	 */
	public AsnObject getContent(Key key)
			throws NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, 
			IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException {
		return getContent(key, null);
	}

	/**
	 * Decrypts and decodes encrypted content. If no content is given, the
	 * EncryptedContentInfo's content is used.
	 *
	 * @param key Key to decrypt the content
	 * @param decryptedContent <code>byte[]</code> of encrypted content (may be null)
	 * @exception NoSuchAlgorithmException If the cipher does not exist
	 * @exception NoSuchPaddingException If any padding is incorrect
	 * @exception BadPaddingException If any padding is incorrect
	 * @exception InvalidKeyException If the key is incorrect
	 * @exception IllegalArgumentException If the content fails a security check
	 * @exception IllegalStateException If there is no content to decrypt
	 * @exception IllegalBlockSizeException If the content has an invalid block size
	 * @exception InvalidAlgorithmParameterException If the parameters are invalid
	 */
	public AsnObject getContent(Key key, byte[] decryptedContent)
			throws NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, 
			IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException {
		// The byte[] argument, when given, overrides the stored encrypted content; with neither
		// present an IllegalStateException is thrown before any cipher is created.
		EncryptedContentInfo contentInfo = (EncryptedContentInfo)getValue(1);

		if (decryptedContent == null) {
			decryptedContent = contentInfo.getContent();	
		}

		if (decryptedContent == null) {
			throw new IllegalStateException(PKCS7LogFacility.format("ED_NoContentFound"));
		}

		Cipher cipher = (Cipher)SecurityUtils.getPreferredInstance(
			(cipherClass != null) ? cipherClass : (cipherClass = classForName("javax.crypto.Cipher")), 
			contentInfo.getAlgorithm());

		// Decryption reuses the algorithm name and parameters stored in the content info, so the
		// key must match that algorithm.
		cipher.init(Cipher.DECRYPT_MODE, key, contentInfo.getParameters());

		byte[] encodedObject = cipher.doFinal(decryptedContent);

		// "Data" is compared ignoring case and returned as raw bytes. Other types are rebuilt, and
		// any failure there surfaces as IllegalArgumentException.
		if (getContentType().equalsIgnoreCase("Data"))
			return new AsnOctetString(encodedObject);

		try
		{
			return genContent(getContentType(), encodedObject);
		}

		catch (Exception ae) {
			PKCS7LogFacility.log(5, ae);
			throw new IllegalArgumentException(ae.toString());
		}
	}

	/**
	 * Gets the content type of the encrypted content.
	 *
	 * @return The content type as a <code>String</code>
	 * @see EncryptedContentInfo
	 */
	public String getContentType() {
		return ((EncryptedContentInfo)getValue(1)).getContentType();
	}

	/**
	 * A convenience method to handle raw (non-asn.1) encrypted data. Decrypts the contained
	 * encrypted content (assumed to be raw data) using the provided key. If the content type
	 * is not set to "Data" this method will throw an exception.
	 *
	 * @param key <code>Key</code> to use to decrypt the content
	 * @return Decrypted raw <code>byte[]</code> content, may be null
	 * @exception NoSuchAlgorithmException Invalid algorithm
	 * @exception NoSuchPaddingException If any padding is incorrect
	 * @exception BadPaddingException If any padding is incorrect
	 * @exception InvalidKeyException Invalid key
	 * @exception IllegalStateException If the ContentType is not set to "data"
	 * @exception IllegalBlockSizeException Impossible
	 * @exception InvalidAlgorithmParameterException Impossible
	 * @see EncryptedContentInfo
	 */
	public byte[] getData(Key key)
			throws NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, 
			IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException {
		// The type is checked before decrypting, so non-Data content is never decrypted here.
		if (!getContentType().equalsIgnoreCase("Data"))
			throw new IllegalStateException(PKCS7LogFacility.format("ED_CTNotData", getContentType()));

		// getContent returns an AsnOctetString for the "Data" type, which is what this cast relies
		// on.
		AsnOctetString rawData = (AsnOctetString)getContent(key);

		return ((rawData != null) ? rawData.getValue() : null);
	}

}
