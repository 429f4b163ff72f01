package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTableRow;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.Creator;
import com.pribenix.utils.CreatorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * The <code>EnvelopedData</code> type consists of an encrypted content of
 * any type and encrypted content encryption keys for one or more recipients.
 * This base class generates the content encryption key, encrypts and
 * decrypts the content, and leaves the handling of the recipients to
 * its subclasses.
 *
 * @see Certificate
 * @see Cipher
 * @see AsnSequence
 * @see AsnIdentifierMap
 */

public abstract class BaseEnvelopedData
extends AsnSequence {
	/**
	 * Set by encryptContent. Each call replaces it, so any recipient added earlier holds a key
	 * that no longer matches the content.
	 */
	protected SecretKey enc_key = null;
	/**
	 * Encoded bytes of enc_key, which recipients encipher with their public keys.
	 * clearEncryptionKey zeroes and drops only this copy.
	 */
	protected byte[] raw_enc_key = null;
	/**
	 * Algorithm name reported by enc_key, recorded together with the raw key bytes.
	 */
	protected String enc_key_alg = null;
	/**
	 * Filled on first use by classForName and reused afterwards.
	 */
	static Class keyGeneratorClass;
	static Class cipherClass;

	protected BaseEnvelopedData(AsnMember[] members) {
		super(members);
	}

	/**
	 * Adds a recipient for encrypting this EnvelopedData object with given
	 * certificate: the current randomly generated content encryption key is
	 * enciphered with the recipient's public key, which is retrieved from the
	 * given certificate. This method simply calls the method with exactly the
	 * same parameters except the last two, which are given as null, so that
	 * the implementation's default cipher is used.
	 *
	 * @param cert the certificate of the proposed recipient
	 * @exception NoSuchAlgorithmException if the default algorithm for
	 *										 encrypting the content encryption key does not exist
	 * @exception NoSuchPaddingException if the default padding mechanism
	 *									   for encrypting the content encryption key does not
	 *									   exist
	 * @exception IllegalBlockSizeException if the content encryption key
	 *										does not fit the block size of the cipher
	 * @see Certificate
	 * @see Cipher
	 */

	public void addRecipient(Certificate cert)
		throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException {
		// Passes null for the cipher name and its parameters, so the subclass picks its default
		// key-encryption cipher.
		try {
			addRecipient(cert, null, null);
		} catch (InvalidKeyException e) {
			// This overload does not declare the checked exception, so it is logged and rethrown
			// as an Error.
			PKCS7LogFacility.log(2, e);
			throw new Error(e.toString());
		} catch (InvalidAlgorithmParameterException e) {
			// Same conversion as above, for parameter failures of the default cipher.
			PKCS7LogFacility.log(2, e);
			throw new Error(e.toString());
		}
	}

	/**
	 * Adds a recipient for encrypting this EnvelopedData object with the given
	 * certificate: the current randomly generated content encryption key is
	 * enciphered with the recipient's public key, which is retrieved from the
	 * given certificate.
	 *
	 * @param cert the certificate of the proposed recipient
	 * @param cE the cipher name which allows the content encryption key to be
	 * enciphered using the recipient's public key, or <b>null</b> for the
	 * implementation's default
	 * @param cEP the parameters with which the cipher is supposed to be
	 * initialized
	 * @exception NoSuchAlgorithmException if the algorithm for encrypting
	 *										 the content encryption key does not exist
	 * @exception NoSuchPaddingException if the padding mechanism for
	 *										encrypting the content encryption key does not exist
	 * @exception IllegalBlockSizeException if the content encryption key
	 *										does not fit the block size of the cipher
	 * @exception InvalidKeyException if the public key retrieved from the
	 * recipient's certificate is invalid
	 * @exception InvalidAlgorithmParameterException if the given parameters
	 * are invalid for the cipher
	 * @see Certificate
	 * @see Cipher
	 */

	public abstract void addRecipient(
		Certificate cert, String cE, AlgorithmParameters cEP)
		throws
		NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException;

	/**
	 * A missing platform class is turned into an unchecked NoClassDefFoundError, so the lazy class
	 * caches need no checked handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	/**
	 * Overwrites the raw content encryption key with zeros and drops it.
	 */
	 
	public void clearEncryptionKey() {
		// Does nothing when there is no raw key or it was already cleared. enc_key itself is left
		// as it is.
		if (raw_enc_key != null) {
			for (int i = 0; i < raw_enc_key.length; i++) {
				raw_enc_key[i] = (byte) 0;
			}
			raw_enc_key = null;
		}
	}

	/**
	 * Decrypts the content with the given key, using the algorithm and
	 * parameters of the given encrypted content info.
	 *
	 * @param encryption_algorithm the object containing the algorithm and the
	 * parameters for the decryption cipher, and the default content
	 * @param encrypted_content the content to decrypt, or <b>null</b> to use
	 * the content of <code>encryption_algorithm</code>
	 * @exception NoSuchAlgorithmException if the
	 *									   <code>Cipher.getInstance</code> does not
	 *									   find a suitable algorithm
	 * @exception NoSuchPaddingException if the <code>Cipher.getInstance</code>
	 *									   does not find a suitable padding
	 * @see Cipher
	 */

	protected byte[] decryptContent(EncryptedContentInfo encryption_algorithm,
		byte[] encrypted_content,
		SecretKey decryption_key, String provider)
		throws
		NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException {
		Cipher cipher = null;

		// Explicitly passed content takes precedence. Only when it is null is the content stored
		// in the encrypted content info used.
		if (encrypted_content == null)
			encrypted_content = encryption_algorithm.getContent();
		// Both sources empty means there is nothing to decrypt, which is reported as a state
		// error, not an argument error.
		if (encrypted_content == null)
			throw new IllegalStateException(PKCS7LogFacility.format("ED_NoContentFound"));

		// A named provider is asked directly and may raise NoSuchProviderException. Otherwise the
		// preferred provider from SecurityUtils is used.
		if (provider != null) {
			cipher =
				Cipher.getInstance(encryption_algorithm.getAlgorithm(), provider);
		} else {
			cipher =
				(Cipher) SecurityUtils.getPreferredInstance(
					(cipherClass != null)
						? cipherClass
						: (cipherClass = classForName("javax.crypto.Cipher")),
					encryption_algorithm.getAlgorithm());
		}
		// The parameters stored with the encrypted content, such as an IV, must be the ones the
		// encrypting cipher reported, or doFinal fails or yields garbage.
		cipher.init(
			Cipher.DECRYPT_MODE,
			decryption_key,
			encryption_algorithm.getParameters());
		return cipher.doFinal(encrypted_content);
	}

	/**
	 * Encrypts the foot with the specified algorithm, and returns the
	 * encrypted bytes together with the parameters of the cipher.
	 * This BaseEnvelopedData object will also have a randomly generated
	 * content encryption key that has not yet been enciphered with any
	 * recipient's public key.
	 *
	 * @param foot the information which is to be encrypted, the appropriate food
	 * type is determined by the subclasses
	 * @param cipherName the content encryption algorithm name, looked up in the
	 * <i>ContentEncryptionAlgorithms</i> table; <i>"DESede"</i> if <b>null</b>
	 * @param provider the name of the cipher provider, or <b>null</b> for
	 * the preferred one
	 * @param clearAlgorithmParameters the parameters with which the cipher is
	 * supposed to be initialized
	 * @param keySize the size of the key to be generated for the specific
	 * cipher algorithm; if it is not positive, the key generator's default
	 * size is used
	 * @param keygenProvider the name of the key generator provider, or
	 * <b>null</b> for the preferred one
	 * @return an array of objects where the first object is a byte array of the
	 * contents encrypted while the second is the AlgorithmParameters of the
	 * initialized cipher
	 * @exception NoSuchAlgorithmException if this implementation does not
	 *										 find a suitable algorithm
	 * @exception InvalidAlgorithmParameterException if the specified
	 *												 parameters are inappropriate
	 * @exception NoSuchPaddingException if this implementation does not
	 *									   find a suitable padding
	 * @exception IllegalBlockSizeException if the cipher is given an
	 *										unsuitable amount of "cipher food"
	 * @see Cipher
	 * @see AlgorithmParameters
	 */

	protected Object[] encryptContent(
		AsnObject foot,
		String cipherName,
		String provider,
		AlgorithmParameters clearAlgorithmParameters,
		int keySize,
		String keygenProvider)
		throws
		NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException {
		// No cipher name given means "DESede".
		if (cipherName == null)
			cipherName = "DESede";
		// The given name is normalised through the ContentEncryptionAlgorithms table before any
		// JCE lookup.
		cipherName =
			AsnIdentifierMap.getName(
				"ContentEncryptionAlgorithms",
				cipherName);

		// Two table hops: the content cipher name maps to its secret key algorithm, and that maps
		// to the KeyGenerator algorithm name.
		final String algName =
			AsnAlgorithmMap.getName(
				"SecretKeyAlgorithms",
				"KeyGeneratorAlgorithms",
				AsnAlgorithmMap.getName(
					"ContentEncryptionAlgorithms",
					"SecretKeyAlgorithms",
					cipherName));

		// An explicit key generator provider is used as named. A null provider falls back to the
		// preferred instance.
		KeyGenerator aC =
			(keygenProvider != null)
				? KeyGenerator.getInstance(algName, keygenProvider)
				: (KeyGenerator) SecurityUtils.getPreferredInstance(
					(keyGeneratorClass != null)
						? keyGeneratorClass
						: (keyGeneratorClass =
							classForName("javax.crypto.KeyGenerator")),
					algName);
		// A size of zero or below keeps the generator's default key size.
		if (keySize > 0)
			aC.init(keySize);

		// A fresh random key on every call. Recipients must be added after this call to receive
		// the key that actually encrypts the content.
		this.enc_key = aC.generateKey();

		Cipher c = null;
		if (provider != null) {
			c = Cipher.getInstance(cipherName, provider);
		} else {
			c =
				(Cipher) SecurityUtils.getPreferredInstance(
					(cipherClass != null)
						? cipherClass
						: (cipherClass = classForName("javax.crypto.Cipher")),
					cipherName);
		}
		try {
			// Without explicit parameters the cipher chooses its own, such as a random IV, which
			// are read back after encryption.
			if (clearAlgorithmParameters != null) {
				c.init(Cipher.ENCRYPT_MODE, this.enc_key, clearAlgorithmParameters);
			} else {
				c.init(Cipher.ENCRYPT_MODE, this.enc_key);
			}
		} catch (InvalidKeyException e) {
			PKCS7LogFacility.log(2, e);
			throw new Error(e.toString()); // should never occur
		}

		// The raw bytes and the algorithm name are kept for the recipient handling in subclasses.
		this.raw_enc_key = this.enc_key.getEncoded();
		this.enc_key_alg = this.enc_key.getAlgorithm();

		// getParameters() is read after init, so it includes any IV the cipher generated. The
		// caller must store it, or decryption cannot succeed.
		try {
			return new Object[] {
				c.doFinal(getCipherFood(foot)),
					c.getParameters() };
		} catch (BadPaddingException e) {
			PKCS7LogFacility.log(2, e);
			throw new Error(e.toString()); // should never occur
		}
	}

	/**
	 * Encrypts the foot with the specified algorithm, and returns the
	 * encrypted bytes together with the parameters of the cipher.
	 * This BaseEnvelopedData object will also have a randomly generated
	 * content encryption key that has not yet been enciphered with any
	 * recipient's public key. This method simply calls the method with
	 * exactly the same parameters and <b>null</b> for both providers, so
	 * the preferred providers are used.
	 *
	 * @param foot the information which is to be encrypted, the appropriate food
	 * type is determined by the subclasses
	 * @param cipherName the content encryption algorithm name, looked up in the
	 * <i>ContentEncryptionAlgorithms</i> table; <i>"DESede"</i> if <b>null</b>
	 * @param clearAlgorithmParameters the parameters with which the cipher is
	 * supposed to be initialized
	 * @param keySize the size of the key to be generated for the specific
	 * cipher algorithm; if it is not positive, the key generator's default
	 * size is used
	 * @return an array of objects where the first object is a byte array of
	 * the contents encrypted while the second is the AlgorithmParameters of
	 * the initialized cipher
	 * @exception NoSuchAlgorithmException if this implementation does not
	 *										 find a suitable algorithm
	 * @exception InvalidAlgorithmParameterException if the specified
	 *												 parameters are inappropriate
	 * @exception NoSuchPaddingException if this implementation does not
	 *									   find a suitable padding
	 * @exception IllegalBlockSizeException if the cipher is given an
	 *										unsuitable amount of "cipher food"
	 * @see Cipher
	 * @see AlgorithmParameters
	 */

	protected Object[] encryptContent(
		AsnObject foot,
		String cipherName,
		AlgorithmParameters clearAlgorithmParameters,
		int keySize)
		throws
		NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException {
		// Both providers are null, so only the preferred-instance paths run and
		// NoSuchProviderException cannot arise.
		try {
			return encryptContent(
				foot,
				cipherName,
				null,
				clearAlgorithmParameters,
				keySize,
				null);
		} catch (NoSuchProviderException e) {
			PKCS7LogFacility.log(2, e);
			throw new Error(e.toString()); // should never occur
		}
	}

	/**
	 * Finds the name of the content type that the class of the given data
	 * object is registered under in the given identifier table.
	 *
	 * @return a representative string of the contentType of the
	 * <b>ContentInfo</b>
	 * @exception IllegalArgumentException if the data object is null or not
	 * supported
	 */

	protected static final String findCT(
		AsnObject foot,
		final String table) {
		// Same lookup as BaseContentInfo.findContentType, but it returns the first name of the
		// matching row instead of its identifier.
		if (foot == null)
			throw new IllegalArgumentException(PKCS7LogFacility.format("ED_NoContent"));
		final String cName = foot.getClass().getName();
		final AsnTableRow[] tRows = AsnIdentifierMap.getTable(table).getRows();
		for (int i = 0; i < tRows.length; i++) {
			if (tRows[i].getClassName().equals(cName))
				return (tRows[i].getName(0));
		}
		throw new IllegalArgumentException(PKCS7LogFacility.format("ED_CantFindCT", foot.toString()));
	}

	/**
	 * Wraps the input in a SEQUENCE header (0x30 with a DER length) and
	 * decodes it into the object class registered for the given content type
	 * in the <i>ContentInfos</i> table.
	 */

	protected static final AsnObject genContent(
		final String tag,
		final byte [] rXcontent) throws AsnException, CreatorException {
		// Builds a full DER SEQUENCE around the bare content bytes so the registered class can
		// decode it as a complete element.
		final ByteArrayOutputStream bitsOS = new ByteArrayOutputStream();
		try {
			bitsOS.write(0x30); // SEQUENCE tag
			// Short form: a length below 128 fits in one byte. For example, 100 bytes gives 30 64.
			if (rXcontent.length < 128) {
				bitsOS.write((byte) rXcontent.length);
			} else if (rXcontent.length < 256) {
				bitsOS.write((byte) 0x81);
				bitsOS.write((byte) rXcontent.length);
			} else if (rXcontent.length < 65536) {
				bitsOS.write((byte) 0x82);
				bitsOS.write((byte) (rXcontent.length >> 8));
				bitsOS.write((byte) rXcontent.length);
			} else if (rXcontent.length < 16777216) {
				bitsOS.write((byte) 0x83);
				bitsOS.write((byte) (rXcontent.length >> 16));
				bitsOS.write((byte) (rXcontent.length >> 8));
				bitsOS.write((byte) rXcontent.length);
			} else {
				bitsOS.write((byte) 0x84);
				bitsOS.write((byte) (rXcontent.length >> 24));
				bitsOS.write((byte) (rXcontent.length >> 16));
				bitsOS.write((byte) (rXcontent.length >> 8));
				bitsOS.write((byte) rXcontent.length);
			}
			bitsOS.write(rXcontent);
		} catch (IOException e) {
			PKCS7LogFacility.log(2, e);
			throw new Error(e.toString()); // should never occur
		}

		// The class registered for the tag in the ContentInfos table is created with no
		// constructor arguments.
		final AsnObject content =
			(AsnObject) Creator.create(
				AsnIdentifierMap.getClass("ContentInfos", tag), (Object[]) null
			);
		content.decode(bitsOS.toByteArray(), 1);
		return (content);
	}

	/**
	 * Subclasses decide which bytes of the content are fed to the cipher.
	 */
	protected abstract byte[] getCipherFood(AsnObject content)
		throws IllegalArgumentException;

	/**
	 * Deciphers and decodes the encrypted content, using the content
	 * encryption key recovered with the given certificate and PrivateKey.
	 * This method simply calls the method with exactly the same parameters
	 * and <b>null</b> for the <code>content</code> parameter, so the
	 * encrypted content stored in this object is used.
	 *
	 * @param cert the certificate for finding the corresponding RecipientInfo
	 * object of this BaseEnvelopedData object
	 * @param key the private key corresponding to the certificate's public key
	 * which encrypted the content encryption key and is used to decrypt it
	 * @return the decrypted content of this EnvelopedData in the form of an
	 * AsnObject
	 * @exception NoSuchAlgorithmException if any algorithm in the deciphering
	 * process is not found
	 * @exception NoSuchPaddingException if any padding mechanism in the
	 * deciphering process is not found
	 * @exception BadPaddingException if the <code>Cipher.doFinal()</code>
	 * method fails
	 * @exception IllegalBlockSizeException if any block is not provided with
	 * adequate size
	 * @exception InvalidKeyException if the content encryption key or the
	 * private key is invalid
	 * @exception IllegalArgumentException if no appropriate RecipientInfo or
	 * EncryptedContentInfo objects under the BaseEnvelopedData object are found
	 * @exception InvalidAlgorithmParameterException if any AlgorithmParameters
	 * object is not valid
	 * @see Cipher
	 * @see AlgorithmParameters
	 * @see PrivateKey
	 */

	public AsnObject getContent(Certificate cert, PrivateKey key)
		throws
		NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException, InvalidAlgorithmParameterException {
		// A null content means the encrypted content stored in this object is deciphered.
		return (getContent(cert, key, null));
	}

	/**
	 * Deciphers and decodes the encrypted content, using the content
	 * encryption key recovered with the given certificate and PrivateKey.
	 * The preferred providers are used.
	 *
	 * @param cert the certificate for finding the corresponding RecipientInfo
	 * object of this BaseEnvelopedData object
	 * @param key the private key corresponding to the certificate's public key
	 * which encrypted the content encryption key and is used to decrypt it
	 * @param content the encrypted content to decipher, or <b>null</b> to use
	 * the encrypted content stored in this object
	 * @return the decrypted content of this EnvelopedData in the form of an
	 * AsnObject
	 * @exception NoSuchAlgorithmException if any algorithm in the deciphering
	 * process is not found
	 * @exception NoSuchPaddingException if any padding mechanism in the
	 * deciphering process is not found
	 * @exception BadPaddingException if the <code>Cipher.doFinal()</code>
	 * method fails
	 * @exception IllegalBlockSizeException if any block is not provided with
	 * adequate size
	 * @exception InvalidKeyException if the content encryption key or the
	 * private key is invalid
	 * @exception IllegalArgumentException if no appropriate RecipientInfo or
	 * EncryptedContentInfo objects under the BaseEnvelopedData object are found
	 * @exception InvalidAlgorithmParameterException if any AlgorithmParameters
	 * object is not valid
	 * @see Cipher
	 * @see AlgorithmParameters
	 * @see PrivateKey
	 */

	public AsnObject getContent(Certificate cert, PrivateKey key, byte[] content)
		throws
		NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException, InvalidAlgorithmParameterException {
		try {
			// The content encryption key is recovered first. The preferred provider is then used
			// to decipher the content.
			return (getContent(getKey(cert, key), content, null));
		} catch (NoSuchProviderException e) {
			PKCS7LogFacility.log(2, e);
			throw new Error(e.toString()); // should never occur
		}
	}

	/**
	 * Deciphers and decodes the encrypted content with the given
	 * symmetric cipher key.
	 *
	 * @param key the SecretKey for deciphering the contents of this
	 * BaseEnvelopedData object
	 * @param content the encrypted content to decipher, or <b>null</b> to use
	 * the encrypted content stored in this object
	 * @param provider the name of the provider to retrieve the appropriate
	 * Cipher from
	 * @return the decrypted content of this EnvelopedData in the form of an
	 * AsnObject
	 * @exception NoSuchAlgorithmException if any algorithm in the deciphering
	 * process is not found
	 * @exception NoSuchProviderException if the named provider is not
	 * registered
	 * @exception NoSuchPaddingException if any padding mechanism in the
	 * deciphering process is not found
	 * @exception BadPaddingException if the <code>Cipher.doFinal()</code>
	 * method fails
	 * @exception IllegalBlockSizeException if any block is not provided with
	 * adequate size
	 * @exception InvalidKeyException if the content encryption key is invalid
	 * @exception IllegalArgumentException if no appropriate
	 * EncryptedContentInfo object under the BaseEnvelopedData object is found
	 * @exception InvalidAlgorithmParameterException if any AlgorithmParameters
	 * object is not valid
	 * @see Cipher
	 * @see AlgorithmParameters
	 */

	public abstract AsnObject getContent(SecretKey key, byte[] content, String provider)
		throws
		NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException, InvalidAlgorithmParameterException;

	/**
	 * For getting a representative string of the content type of the
	 * encapsulated raw data.
	 *
	 * @return a representative string of the contentType of the
	 * <b>ContentInfo</b>
	 */

	public abstract String getContentType();

	/**
	 * Deciphers the encrypted content, using the content encryption key
	 * recovered with the given certificate and PrivateKey, and returns it as
	 * raw bytes. The content type has to be <i>Data</i>.
	 *
	 * @param cert the certificate for finding the corresponding RecipientInfo
	 * object of this BaseEnvelopedData object
	 * @param key the private key corresponding to the certificate's public key
	 * which encrypted the content encryption key and is used to decrypt it
	 * @return a byte array of the content encrypted within this EnvelopedData
	 * object, or <b>null</b> if there is none
	 * @exception NoSuchAlgorithmException if any algorithm in the deciphering
	 * process is not found
	 * @exception NoSuchPaddingException if any padding mechanism in the
	 * deciphering process is not found
	 * @exception BadPaddingException if the <code>Cipher.doFinal()</code>
	 * method fails
	 * @exception IllegalBlockSizeException if any block is not provided with
	 * adequate size
	 * @exception InvalidKeyException if the content encryption key or the
	 * private key is invalid
	 * @exception IllegalArgumentException if no appropriate RecipientInfo or
	 * EncryptedContentInfo objects under the BaseEnvelopedData object are found
	 * @exception InvalidAlgorithmParameterException if any AlgorithmParameters
	 * object is not valid
	 * @see Cipher
	 * @see AlgorithmParameters
	 * @see PrivateKey
	 */

	public byte[] getData(Certificate cert, PrivateKey key)
		throws
		NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException, InvalidAlgorithmParameterException {
		// Only Data content is returned as raw bytes. Any other content type is a state error; the
		// comparison ignores case.
		if (!getContentType().equalsIgnoreCase("Data"))
			throw new IllegalStateException(PKCS7LogFacility.format("ED_CTNotData", getContentType()));
		// Data content is expected to decode as an OCTET STRING, whose value is the raw bytes.
		final AsnOctetString content = (AsnOctetString) getContent(cert, key);
		if (content == null) {
			return null;
		} else {
			return (content.getValue());
		}
	}

	/**
	 * Deciphers the encrypted content with the given symmetric cipher key
	 * and returns it as raw bytes. The content type has to be <i>Data</i>.
	 *
	 * @param key the symmetric key to decipher the encrypted content of this
	 * BaseEnvelopedData object
	 * @return a byte array of the content encrypted within this EnvelopedData
	 * object, or <b>null</b> if there is none
	 * @exception NoSuchAlgorithmException if any algorithm in the deciphering
	 * process is not found
	 * @exception NoSuchPaddingException if any padding mechanism in the
	 * deciphering process is not found
	 * @exception BadPaddingException if the <code>Cipher.doFinal()</code>
	 * method fails
	 * @exception IllegalBlockSizeException if any block is not provided with
	 * adequate size
	 * @exception InvalidKeyException if the content encryption key is invalid
	 * @exception IllegalArgumentException if no appropriate
	 * EncryptedContentInfo object under the BaseEnvelopedData object is found
	 * @exception InvalidAlgorithmParameterException if any AlgorithmParameters
	 * object is not valid
	 * @see Cipher
	 * @see AlgorithmParameters
	 * @see SecretKey
	 */

	public byte[] getData(SecretKey key)
		throws
		NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException, InvalidAlgorithmParameterException {
		try {
			// A null provider selects the preferred instance, so NoSuchProviderException is not
			// expected.
			return (getData(key, null));
		} catch (NoSuchProviderException e) {
			PKCS7LogFacility.log(2, e);
			throw new Error(e.toString()); // should never occur
		}
	}

	/**
	 * Deciphers the encrypted content with the given symmetric cipher key
	 * and returns it as raw bytes. The content type has to be <i>Data</i>.
	 *
	 * @param key the symmetric key to decipher the encrypted content of this
	 * BaseEnvelopedData object
	 * @param provider the name of the provider to retrieve the appropriate
	 * Cipher from
	 * @return a byte array of the content encrypted within this EnvelopedData
	 * object, or <b>null</b> if there is none
	 * @exception NoSuchAlgorithmException if any algorithm in the deciphering
	 * process is not found
	 * @exception NoSuchProviderException if the named provider is not
	 * registered
	 * @exception NoSuchPaddingException if any padding mechanism in the
	 * deciphering process is not found
	 * @exception BadPaddingException if the <code>Cipher.doFinal()</code>
	 * method fails
	 * @exception IllegalBlockSizeException if any block is not provided with
	 * adequate size
	 * @exception InvalidKeyException if the content encryption key is invalid
	 * @exception IllegalArgumentException if no appropriate
	 * EncryptedContentInfo object under the BaseEnvelopedData object is found
	 * @exception InvalidAlgorithmParameterException if any AlgorithmParameters
	 * object is not valid
	 * @see Cipher
	 * @see AlgorithmParameters
	 * @see SecretKey
	 */

	public byte[] getData(SecretKey key, String provider)
		throws
		NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException, InvalidAlgorithmParameterException {
		if (!getContentType().equalsIgnoreCase("Data"))
			throw new IllegalStateException(PKCS7LogFacility.format("ED_CTNotData", getContentType()));
		// Passes null content, so the encrypted content stored in this object is used.
		final AsnOctetString content = (AsnOctetString) getContent(key, null, provider);
		if (content == null) {
			return null;
		} else {
			return (content.getValue());
		}
	}

	/**
	 * From the corresponding RecipientInfo object, deciphers the content
	 * encryption key (CEK) with the given PrivateKey. This method simply calls
	 * the method with exactly the same parameters and <b>null</b> for the
	 * <code>provider</code> parameter, so the preferred provider is used.
	 *
	 * @param cert the certificate for finding the corresponding RecipientInfo
	 * object of this BaseEnvelopedData object
	 * @param key the private key corresponding to the certificate's public key
	 * which encrypted the content encryption key and is used to decrypt it
	 * @exception NoSuchAlgorithmException if any algorithm in the deciphering
	 * process is not found
	 * @exception NoSuchPaddingException if any padding mechanism in the
	 * deciphering process is not found
	 * @exception BadPaddingException if the <code>Cipher.doFinal()</code>
	 * method fails
	 * @exception IllegalBlockSizeException if any block is not provided with
	 * adequate size
	 * @exception InvalidKeyException if the private key is invalid
	 * @exception IllegalArgumentException if no appropriate RecipientInfo
	 * object under the BaseEnvelopedData object is found
	 * @exception InvalidAlgorithmParameterException if any AlgorithmParameters
	 * object is not valid
	 * @see Cipher
	 * @see AlgorithmParameters
	 * @see PrivateKey
	 * @see SecretKey
	 */

	public SecretKey getKey(Certificate cert, PrivateKey key)
		throws
		NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException, InvalidAlgorithmParameterException {
		try {
			// A null provider selects the preferred instance, so NoSuchProviderException is not
			// expected.
			return (getKey(cert, key, null));
		} catch (NoSuchProviderException e) {
			PKCS7LogFacility.log(2, e);
			throw new Error(e.toString()); // should never occur
		}
	}

	/**
	 * From the corresponding RecipientInfo object, deciphers the content
	 * encryption key (CEK) with the given PrivateKey.
	 *
	 * @param cert the certificate for finding the corresponding RecipientInfo
	 * object of this BaseEnvelopedData object
	 * @param key the private key corresponding to the certificate's public key
	 * which encrypted the content encryption key and is used to decrypt it
	 * @param provider the name of the provider to retrieve the appropriate
	 * Cipher from
	 * @exception NoSuchAlgorithmException if any algorithm in the deciphering
	 * process is not found
	 * @exception NoSuchProviderException if the named provider is not
	 * registered
	 * @exception NoSuchPaddingException if any padding mechanism in the
	 * deciphering process is not found
	 * @exception BadPaddingException if the <code>Cipher.doFinal()</code>
	 * method fails
	 * @exception IllegalBlockSizeException if any block is not provided with
	 * adequate size
	 * @exception InvalidKeyException if the private key is invalid
	 * @exception IllegalArgumentException if no appropriate RecipientInfo
	 * object under the BaseEnvelopedData object is found
	 * @exception InvalidAlgorithmParameterException if any AlgorithmParameters
	 * object is not valid
	 * @see Cipher
	 * @see AlgorithmParameters
	 * @see PrivateKey
	 * @see SecretKey
	 */

	public abstract SecretKey getKey(Certificate cert, PrivateKey key, String provider)
		throws
		NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException, InvalidAlgorithmParameterException;
}
