package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * The ASN.1 structure:
 * 
 * <pre>
 * EnvelopedData ::= SEQUENCE
 * {
 * 	version                 Version,
 * 	recipientInfos          RecipientInfos,
 * 	encryptedContentInfo    EncryptedContentInfo
 * }
 *
 * Version ::= INTEGER
 * RecipientInfos ::= SET OF RecipientInfo
 * </pre>
 * 
 * @see RecipientInfo
 * @see EncryptedContentInfo
 */

public class EnvelopedData extends BaseEnvelopedData {

	/** The member name for the version */
	public static final String VERSION = "Version";

	/** The member name for the Recipient infos collection */
	public static final String RECIPIENT_INFOS = "Recipient Infos";

	/** The member name for the encrypted content information */
	public static final String CONTENT_INFO = "Encrypted Content Info";

	/**
	 * Indices: 0 version, 1 recipient infos, 2 encrypted content info. Every accessor below
	 * depends on this order.
	 */
	private static AsnMember[] info = {
		new AsnMember(
			(EnvelopedData.asnIntegerClass != null) ? EnvelopedData.asnIntegerClass : (EnvelopedData.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), 
				VERSION, false),
		new AsnMember(
			(EnvelopedData.recipientInfosClass != null) ? EnvelopedData.recipientInfosClass : 
				(EnvelopedData.recipientInfosClass = classForName("com.pribenix.pkcs.pkcs7.RecipientInfos")), 
					RECIPIENT_INFOS, false),
		new AsnMember(
			(EnvelopedData.encryptedContentInfoClass != null) ? EnvelopedData.encryptedContentInfoClass : 
				(EnvelopedData.encryptedContentInfoClass = classForName("com.pribenix.pkcs.pkcs7.EncryptedContentInfo")),
					CONTENT_INFO, false)
	};

	static Class asnIntegerClass;
	static Class recipientInfosClass;
	static Class encryptedContentInfoClass;

	/** Constructs an empty EnvelopedData */
	public EnvelopedData() {
		super(info);
	}

	/**
	 * Constructs an EnvelopedData
	 * 
	 * @param algorithm Content encryption algorithm identifier
	 * @param keysize Content encryption key size
	 * @param parms Content encryption algorithm parameters (may be null)
	 * @param content The content (may be null)
	 * @exception NoSuchAlgorithmException If the cipher does not exist
	 * @exception NoSuchPaddingException If the cipher does not exist
	 * @exception InvalidAlgorithmParameterException This a bug
	 * @exception IllegalBlockSizeException This a bug
	 * @see RecipientInfo
	 * @see EncryptedContentInfo
	 */
	public EnvelopedData(
			String algorithm, int keysize, AlgorithmParameters parms, AsnObject content)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
			NoSuchPaddingException, IllegalBlockSizeException {
		// The content type is looked up before anything is encrypted.
		this(algorithm, parms, keysize, findCT(content, EncryptedContentInfo.TABLE), content);
	}

	/**
	 * Constructs an EnvelopedData
	 * 
	 * @param algorithm Content encryption algorithm identifier
	 * @param keysize Content encryption key size
	 * @param parms Content encryption algorithm parameters (may be null)
	 * @param content The content (may be null)
	 * @exception NoSuchAlgorithmException If the cipher does not exist
	 * @exception NoSuchPaddingException If the cipher does not exist
	 * @exception InvalidAlgorithmParameterException This a bug
	 * @exception IllegalBlockSizeException This a bug
	 * @see RecipientInfo
	 * @see EncryptedContentInfo
	 */
	public EnvelopedData(
			String algorithm, int keysize, AlgorithmParameters parms, byte[] content)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
				NoSuchPaddingException, IllegalBlockSizeException {
		// Byte content is always typed "Data" and wrapped as an octet string, so it is encrypted
		// as raw bytes.
		this(algorithm, parms, keysize, "Data", new AsnOctetString(content));
	}

	/**
	 * Constructs an EnvelopedData
	 * 
	 * @param algorithm Content encryption algorithm identifier
	 * @param provider Content encryption algorithm provider (may be null)
	 * @param keysize Content encryption key size
	 * @param padding Content encryption padding type (may be null)
	 * @param parms Content encryption algorithm parameters (may be null)
	 * @param content The content (may be null)
	 * @exception NoSuchAlgorithmException If the cipher does not exist
	 * @exception NoSuchPaddingException If the cipher does not exist
	 * @exception InvalidAlgorithmParameterException This a bug
	 * @exception IllegalBlockSizeException This a bug
	 * @exception NoSuchProviderException This a bug
	 * @see RecipientInfo
	 * @see EncryptedContentInfo
	 */
	public EnvelopedData(
			String algorithm, String provider, int keysize, String padding, 
			AlgorithmParameters parms, AsnObject content)
			throws NoSuchAlgorithmException, NoSuchProviderException, 
				InvalidAlgorithmParameterException, NoSuchPaddingException, 
				IllegalBlockSizeException {
		this(algorithm, provider, parms, keysize, padding, 
			findCT(content, EncryptedContentInfo.TABLE), content);
	}

	/**
	 * Constructs an EnvelopedData
	 * 
	 * @param algorithm Content encryption algorithm identifier
	 * @param provider Content encryption algorithm provider (may be null)
	 * @param keysize Content encryption key size
	 * @param padding Content encryption padding type (may be null)
	 * @param parms Content encryption algorithm parameters (may be null)
	 * @param content The content (may be null)
	 * @exception NoSuchAlgorithmException If the cipher does not exist
	 * @exception NoSuchPaddingException If the cipher does not exist
	 * @exception InvalidAlgorithmParameterException This a bug
	 * @exception IllegalBlockSizeException This a bug
	 * @exception NoSuchProviderException This a bug
	 * @see RecipientInfo
	 * @see EncryptedContentInfo
	 */
	public EnvelopedData(
			String algorithm, String provider, int keysize, String padding, 
			AlgorithmParameters parms, byte[] content)
			throws NoSuchAlgorithmException, NoSuchProviderException, 
			InvalidAlgorithmParameterException, NoSuchPaddingException, 
			IllegalBlockSizeException {
		this(algorithm, provider, parms, keysize, padding, "Data", new AsnOctetString(content));
	}

	/**
	 * The version is always 0 and the recipient set starts empty; recipients are added after
	 * construction.
	 */
	private EnvelopedData(
			String algorithm, String provider, AlgorithmParameters parms, int keysize,
			String padding, String type, AsnObject content)
			throws NoSuchAlgorithmException, NoSuchProviderException, 
			InvalidAlgorithmParameterException, NoSuchPaddingException, 
			IllegalBlockSizeException {
		super(info);

		setValue(0, new AsnInteger(0));
		setValue(1, new RecipientInfos());

		// A null algorithm falls back to "DESede", and that name is what gets stored in the
		// content info.
		if (algorithm == null)
			algorithm = "DESede";

		// encryptContent returns the encrypted bytes at index 0 and the resulting parameters at
		// index 1. The stored parameters are those returned, not the ones passed in.
		Object[] algorithmAndParams = encryptContent(
			content, algorithm, provider, parms, keysize, provider);

		setValue(2, new EncryptedContentInfo(type, algorithm, 
			(AlgorithmParameters)algorithmAndParams[1], (byte[])algorithmAndParams[0]));
	}

	/**
	 * Construct a general EnvelopedData, with encrypted content.
	 * 
	 * @param type content type
	 * @param algorithm content encryption algorithm
	 * @param parms content encryption parameters
	 * @param content encrypted content
	 */
	public EnvelopedData(String type, String algorithm, AlgorithmParameters parms, 
			byte[] content) {
		// Wraps already-encrypted content; this constructor does not set raw_enc_key, so
		// addRecipient(Certificate, ...) on such an object throws IllegalStateException.
		super(info);

		setValue(0, new AsnInteger(0));
		setValue(1, new RecipientInfos());
		setValue(2, new EncryptedContentInfo(type, algorithm, parms, content));
	}

	/**
	 * Same steps as the provider variant, without a provider or padding.
	 */
	private EnvelopedData(
			String algorithm, AlgorithmParameters parms, int keysize, String type, 
			AsnObject content)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, 
			NoSuchPaddingException, IllegalBlockSizeException {
		super(info);

		setValue(0, new AsnInteger(0));
		setValue(1, new RecipientInfos());

		if (algorithm == null)
			algorithm = "DESede";

		Object[] algorithmAndParams = encryptContent(content, algorithm, parms, keysize);

		setValue(2, 
			new EncryptedContentInfo(type, algorithm, 
				(AlgorithmParameters)algorithmAndParams[1], (byte[])algorithmAndParams[0]));
	}

	/**
	 * Adds a recipient to the RecipientInfos
	 * 
	 * @param recipient The recipient
	 */
	public void addRecipient(RecipientInfo recipient) {
		((RecipientInfos)getValue(1)).addValue(recipient);
	}

	/**
	 * Adds a recipient to the RecipientInfos. Convenience routine.
	 * 
	 * @param certificate The recipient's X509Certificate
	 * @param provider Crypto provider for encrypting the key (may be null)
	 * @param parms Key encryption parameters (may be null)
	 * @exception NoSuchAlgorithmException Invalid algorithm
	 * @exception NoSuchPaddingException Invalid padding
	 * @exception IllegalBlockSizeException Invalid block size
	 * @exception InvalidKeyException Invalid key
	 * @exception InvalidAlgorithmParameterException Invalid parameters
	 */
	public void addRecipient(Certificate certificate, String provider, AlgorithmParameters parms)
			throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, 
			InvalidKeyException, InvalidAlgorithmParameterException {
		// A recipient needs the raw content key to encrypt it for the certificate, so without one
		// nothing is added.
		if (raw_enc_key == null)
			throw new IllegalStateException(PKCS7LogFacility.format("ED_NoEncKey"));

		addRecipient(new RecipientInfo(certificate, raw_enc_key, provider, parms));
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
	 * Searches through the RecipientInfos in an attempt to find an RecipientInfo which contains 
	 * an IssuerAndSerialNumber object whose Issuer matches the DNIssuer of the provided 
	 * X509Certificate, and whose SerialNumber matches the X509Certificate's SerialNumber.
	 * 
	 * @param certificate Certificate to search for
	 * @return RecipientInfo of matching recipient, null if there isn't one
	 * @see RecipientInfo
	 */
	public RecipientInfo findRecipInfo(Certificate certificate) {
		// Index 1 of the TBS certificate is read as the serial number.
		Name issuer = certificate.getIssuerName();
		AsnInteger serialNumber =
			(AsnInteger)certificate.getTBSCertificate().getValue(1);

		RecipientInfos recipInfos = (RecipientInfos)getValue(1);

		// Linear scan; the first recipient matching both serial and issuer is returned, and an
		// empty set gives null.
		for (int i = 0; i < recipInfos.size(); i++) {
			RecipientInfo recipientInfo = (RecipientInfo)recipInfos.getValue(i);

			// Each RecipientInfo holds its IssuerAndSerialNumber at index 1.
			IssuerAndSerialNumber issuerAndSerialNumber = 
				(IssuerAndSerialNumber)recipientInfo.getValue(1);

			// Serial numbers are compared before issuer names, so the name comparison only runs on
			// a serial match.
			if (((AsnInteger)issuerAndSerialNumber.getValue(1)).equals(serialNumber) 
					&& recipientInfo.getIssuer().equals(issuer))
				return recipientInfo;
		}

		return null;
	}

	/**
	 * Same stripping as EncryptedData: octet strings give raw bytes, other objects lose their
	 * outer tag and length octets so genContent can restore them.
	 */
	protected byte[] getCipherFood(AsnObject content) throws IllegalArgumentException {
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

		// For e.g. 30 81 C8 the length octet 0x81 adds one more, so the contents start at index 3.
		if (encodedObject[index++] < 0) {
			index += (encodedObject[index - 1] & 0x7f);
		}

		byte[] cipherFood = new byte[encodedObject.length - index];
		System.arraycopy(encodedObject, index, cipherFood, 0, cipherFood.length);

		return cipherFood;
	}

	/**
	 * Extracts the content from the EnvelopedData
	 * 
	 * @param contentKey Content encryption key
	 * @param decryptedContent <code>byte[]</code> of decrypted contents
	 * @param provider Content encryption algorithm crypto provider (may be null)
	 * @return Content
	 * @exception NoSuchProviderException Invalid content encryption algorithm crypto provider
	 * @exception NoSuchAlgorithmException Invalid content encryption algorithm identifier
	 * @exception IllegalBlockSizeException Impossible
	 * @exception NoSuchPaddingException Invalid content encryption padding
	 * @exception InvalidKeyException Invalid key or parameters
	 * @exception IllegalArgumentException If the content fails a security check
	 * @exception InvalidAlgorithmParameterException Invalid key or parameters
	 * @exception BadPaddingException This a bug
	 * @see EncryptedContentInfo
	 */
	public AsnObject getContent(SecretKey contentKey, byte[] decryptedContent, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
			BadPaddingException, IllegalBlockSizeException, InvalidKeyException, 
			IllegalArgumentException, InvalidAlgorithmParameterException {
		// The content info is read from index 2 here, not index 1 as in EncryptedData.
		byte[] encodedObject = decryptContent((EncryptedContentInfo)getValue(2), 
			decryptedContent, contentKey, provider);

		// Case-insensitive "Data" gives raw bytes; any failure rebuilding another type is rethrown
		// as IllegalArgumentException.
		if (getContentType().equalsIgnoreCase("Data")) {
			return new AsnOctetString(encodedObject);
		}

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
	 * Gets the content type of the content
	 * 
	 * @return The content type
	 * @see EncryptedContentInfo
	 */
	public String getContentType() {
		return ((EncryptedContentInfo)getValue(2)).getContentType();
	}

	/**
	 * Gets content encryption key from the EnvelopedData. Not checked for security.
	 * 
	 * @param certificate Recipient's X509Certificate
	 * @param privateKey Recipient's PrivateKey
	 * @param provider Recipient key decryption crypto provider (may be null)
	 * @return Content encryption key
	 * @exception NoSuchProviderException Invalid recipient key decryption crypto provider
	 * @exception NoSuchAlgorithmException Invalid content encryption algorithm identifier
	 * @exception NoSuchPaddingException Invalid content encryption padding
	 * @exception InvalidKeyException Invalid key or parameters
	 * @exception IllegalArgumentException Recipient not in EnvelopedData
	 * @exception InvalidAlgorithmParameterException Invalid key or parameters
	 * @exception IllegalBlockSizeException Impossible
	 * @exception BadPaddingException If the key decryption padding is wrong
	 * @see EncryptedContentInfo
	 */
	public SecretKey getKey(Certificate certificate, PrivateKey privateKey, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
			BadPaddingException, IllegalBlockSizeException, InvalidKeyException, 
			IllegalArgumentException, InvalidAlgorithmParameterException {
		// An unknown recipient fails with IllegalArgumentException before the private key is used.
		RecipientInfo recipientInfo = findRecipInfo(certificate);

		if (recipientInfo == null)
			throw new IllegalArgumentException(
				PKCS7LogFacility.format("ED_RecNotFound", certificate.toString()));

		// The stored content encryption algorithm name is mapped to a secret key algorithm name,
		// so the returned key carries a key algorithm rather than a cipher name.
		return recipientInfo.getKey(privateKey, com.pribenix.asn.AsnAlgorithmMap.getName("ContentEncryptionAlgorithms",
			"SecretKeyAlgorithms", ((EncryptedContentInfo)getValue(2)).getAlgorithm()), provider);
	}

	/**
	 * Gets the IssuerAndSerialNumbers of the RecipientInfos
	 * 
	 * @return <code>IssuerAndSerialNumber[]</code> of the recipients
	 * @see RecipientInfo
	 */
	public IssuerAndSerialNumber[] getRecipientList() {
		// The array has one slot per recipient, so an empty set gives an empty array, never null.
		RecipientInfos recipInfos = (RecipientInfos)getValue(1);
		IssuerAndSerialNumber[] IssuerAndSerialNumbers = 
			new IssuerAndSerialNumber[recipInfos.size()];

		for (int i = 0; i < IssuerAndSerialNumbers.length; i++) {
			IssuerAndSerialNumbers[i] = 
				(IssuerAndSerialNumber)((RecipientInfo)recipInfos.getValue(i)).getValue(1);
		}

		return IssuerAndSerialNumbers;
	}

}
