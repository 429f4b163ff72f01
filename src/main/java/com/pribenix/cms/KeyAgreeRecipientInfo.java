package com.pribenix.cms;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.pkix.CertUtils;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * This class implements the ASN.1 type <code>KeyAgreeRecipientInfo</code>.
 * <pre>
 *	KeyAgreeRecipientInfo ::= SEQUENCE {
 *		version CMSVersion,  -- always set to 3
 *		originator [0] OriginatorIdentifierOrKey,
 *		ukm [1] UserKeyingMaterial OPTIONAL,
 *		keyEncryptionAlgorithm AlgorithmIdentifier,
 *		recipientEncryptedKeys RecipientEncryptedKeys }
 *
 *	UserKeyingMaterial ::= OCTET STRING
 * </pre>
 */
public class KeyAgreeRecipientInfo extends AsnSequence {
	/**
	 * One generator is shared by every instance; the 64-byte UKM is drawn from it under a lock on
	 * the generator itself.
	 */
	private static final SecureRandom random = new SecureRandom();

	public static final String VERSION = "Version";
	public static final String ORIGINATOR = "Originator";
	public static final String UKM = "User Keying Material";
	public static final String KEY_ENC_ALG = "Key Encryption Algorithm";
	public static final String ENCRYPTED_KEYS = "Encrypted Keys";
	/**
	 * Context tag [0] of the originator field in the schema above.
	 */
	public static final AsnTag originatorTag = new AsnTag(0, true);
	/**
	 * Context tag [1] of the optional ukm field.
	 */
	public static final AsnTag ukmTag = new AsnTag(1, true);

	/**
	 * These are declared before the info table, so they are still null while it is built. Each is
	 * filled by loadClass the first time its ternary runs.
	 */
	static Class asnIntegerClass, originatorIdentifierOrKeyClass,
		asnOctetStringClass, keyEncryptionAlgorithmIdentifierClass,
		recipientEncryptedKeysClass, keyPairGeneratorClass;

	/**
	 * Member order fixes the indices used throughout: 0 version, 1 originator, 2 ukm, 3 key
	 * encryption algorithm, 4 encrypted keys. Reordering breaks every getValue/setValue index.
	 * Only ukm is marked optional.
	 */
	private static AsnMember[] info = {
		new AsnMember(
			asnIntegerClass != null
				? asnIntegerClass
				: (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),
			VERSION,
			false),
		new AsnMember(
				originatorIdentifierOrKeyClass != null
				? originatorIdentifierOrKeyClass
				: (originatorIdentifierOrKeyClass = loadClass("com.pribenix.cms.OriginatorIdentifierOrKey")),
			ORIGINATOR,
			originatorTag,
			false),
		new AsnMember(
				asnOctetStringClass != null
				? asnOctetStringClass
				: (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")),
			UKM,
			ukmTag,
			true),
		new AsnMember(
				keyEncryptionAlgorithmIdentifierClass != null
				? keyEncryptionAlgorithmIdentifierClass
				: (keyEncryptionAlgorithmIdentifierClass = loadClass("com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier")),
			KEY_ENC_ALG,
			false),
		new AsnMember(
				recipientEncryptedKeysClass != null
				? recipientEncryptedKeysClass
				: (recipientEncryptedKeysClass = loadClass("com.pribenix.cms.RecipientEncryptedKeys")),
			ENCRYPTED_KEYS,
			false)
	};
	
	/**
	 * Conctructs an empty <code>KeyAgreeRecipientInfo</code> instance.
	 */
	public KeyAgreeRecipientInfo() {
		// Leaves all fields unset so the instance can be filled by decoding.
		super(info);
	}

	/**
	 * Constructs a <code>KeyAgreeRecipientInfo</code> instance with the specified
	 * sender, user key material (optional), key encryption algorithm, and
	 * recipient keys.
	 *
	 * @param originator The sender.
	 * @param ukm	The user key material; <code>null</code> if not included.
	 * @param keyEncAlgId The key encryption algorithm identifier.
	 * @param encKeys The recipient keys.
	 */
	public KeyAgreeRecipientInfo(
		OriginatorIdentifierOrKey originator,
		byte[] ukm,
		KeyEncryptionAlgorithmIdentifier keyEncAlgId,
		RecipientEncryptedKeys encKeys) {
		super(info);
		// The version is always 3 for this type.
		setValue(0, new AsnInteger(3));
		setValue(1, originator);
		// A null ukm leaves the optional field absent, and getUKM then returns null.
		if (ukm != null) {
			setValue(2, new AsnOctetString(ukm));
		}
		setValue(3, keyEncAlgId);
		setValue(4, encKeys);
	}

	/**
	 * Construct a <code>KeyAgreeRecipientInfo</code> from the specified recipient
	 * certificate and the content encryption key. The ephemeral public key for
	 * the key agreement algorithm is automatically generated based on the key
	 * agreement algorithm that is associated with the recipient certificate.
	 * Triple DES ( DESede/CBC/NoPadding ) is used for KEK encryption.
	 *
	 * @param recipCert	 The recipient certificate.
	 * @param key  The content encrytion key.
	 * @exception NoSuchAlgorithmException
	 *	Thrown if the specified algorithm is not available from any provider.
	 * @exception NoSuchPaddingException
	 *	Thrown if the specified padding mechanism is not available from any provider.
	 * @exception IllegalBlockSizeException
	 *	Thrown if the block size is used for key wrapping and the algorithm doesn't
	 *	support key wrapping.
	 * @exception InvalidKeyException
	 *	Thrown if the specified key cannot be used.
	 * @exception InvalidAlgorithmParameterException
	 *	Thrown if the parameters are invalid.
	 * @exception InvalidKeySpecException
	 *	Thrown if the requested key specification is inappropriate for the key.
	 * @exception InvalidParameterSpecException
	 *	Thrown if the requested parameter specification is inappropriate for the key.
	 */
	public KeyAgreeRecipientInfo(
		Certificate recipCert,
		SecretKey key)
		throws
			NoSuchAlgorithmException,
			NoSuchPaddingException,
			IllegalBlockSizeException,
			InvalidKeyException,
			InvalidAlgorithmParameterException,
			InvalidKeySpecException,
			InvalidParameterSpecException {
		super(info);
		try {
			// The nulls select the defaults: the agreement algorithm is derived from the key
			// algorithm, the wrap algorithm is DESede/CBC/NoPadding, and -1 uses the wrap
			// algorithm's default key length.
			init(recipCert, key, null, null, null, null, null, null, -1);
		}
		catch(NoSuchProviderException e) {
			// This constructor does not declare NoSuchProviderException, so it is logged and
			// turned into an unchecked Error.
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
		}
	}

	/**
	 * Construct a <code>KeyAgreeRecipientInfo</code> from the specified recipient
	 * certificate and the content encryption key. The ephemeral public key for
	 * the key agreement algorithm is automatically generated.
	 *
	 * @param recipCert   The recipient certificate.
	 * @param key		The content encryption key.
	 * @param agreeAlg	The key agreement algorithm. If <code>null</code>, the algorithm
	 *					is derived from the public key algorithm.
	 * @param agreeProvider The provider for the key agreement algorithm.
	 * @param agreeParams
	 *				  The key agreement parameter spec.
	 * @param wrapAlg	The wrapping algorithm. If <code>null</code> then Triple DES ( DESede/CBC/NoPadding )
	 *					is used as the wrapping algorithm.
	 * @param wrapProvider
	 *				  The wrapping algorithm provider. If <code>null</code> then the default
	 *				  provider is used.
	 * @param wrapParams
	 *				  The wrapping parameters.
	 * @param keyLen		The KEK key length; used only for
	 *					algorithms with variable key length; a
	 *					negative number if the key length is not
	 *					to be set.
	 * @exception NoSuchAlgorithmException
	 *	Thrown if the specified algorithm is not available from any provider.
	 * @exception NoSuchProviderException
	 *	Thrown if the specified provider is not registered in the security provider
	 *	list.
	 * @exception NoSuchPaddingException
	 *	Thrown if the specified padding mechanism is not available from any provider.
	 * @exception IllegalBlockSizeException
	 *	Thrown if the block size is used for key wrapping and the algorithm doesn't
	 *	support key wrapping.
	 * @exception InvalidKeyException
	 *	Thrown if the specified key cannot be used.
	 * @exception InvalidAlgorithmParameterException
	 *	Thrown if the parameters are invalid.
	 * @exception InvalidKeySpecException
	 *	Thrown if the requested key specification is inappropriate for the key.
	 * @exception InvalidParameterSpecException
	 *	Thrown if the requested parameter specification is inappropriate for the key.
	 */
	public KeyAgreeRecipientInfo(
		Certificate recipCert,
		SecretKey key,
		String agreeAlg,
		String agreeProvider,
		AlgorithmParameterSpec agreeParams,
		String wrapAlg,
		String wrapProvider,
		AlgorithmParameters wrapParams,
		int keyLen)
		throws
			NoSuchAlgorithmException,
			NoSuchProviderException,
			NoSuchPaddingException,
			IllegalBlockSizeException,
			InvalidKeyException,
			InvalidAlgorithmParameterException,
			InvalidKeySpecException,
			InvalidParameterSpecException {
		super(info);
		init(
			recipCert,
			key,
			agreeAlg,
			agreeProvider,
			agreeParams,
			wrapAlg,
			wrapProvider,
			wrapParams,
			keyLen);
	}

	/**
	 * Constructs a <code>KeyAgreeRecipientInfo</code> from the specified sender private
	 * key, sender certificate, recipient certificate, and the content encryption key.
	 * Triple DES ( DESede/CBC/NoPadding ) is used for key encryption.
	 *
	 * @param senderKey The sender's private key.
	 * @param senderCert The sender's certificate.
	 * @param recipCert   The recipient certificate.
	 * @param key		The content encryption key.
	 * @exception NoSuchAlgorithmException
	 *	Thrown if the specified algorithm is not available from any provider.
	 * @exception NoSuchPaddingException
	 *	Thrown if the specified padding mechanism is not available from any provider.
	 * @exception IllegalBlockSizeException
	 *	Thrown if the block size is used for key wrapping and the algorithm doesn't
	 *	support key wrapping.
	 * @exception InvalidKeyException
	 *	Thrown if the specified key cannot be used.
	 * @exception InvalidAlgorithmParameterException
	 *	Thrown if the parameters are invalid.
	 */
	public KeyAgreeRecipientInfo(
		PrivateKey senderKey,
		Certificate senderCert,
		Certificate recipCert,
		SecretKey key)
		throws
			NoSuchAlgorithmException,
			NoSuchPaddingException,
			IllegalBlockSizeException,
			InvalidKeyException,
			InvalidAlgorithmParameterException {
		super(info);
		try {
			// The nulls and -1 select the same defaults as the ephemeral-key constructor, but with
			// the sender's static key pair.
			init(
				senderKey,
				senderCert,
				recipCert,
				key,
				null,
				null,
				null,
				null,
				null,
				null,
				-1);
		}
		catch(NoSuchProviderException e) {
			// NoSuchProviderException is not declared here, so it is logged and rethrown as an
			// Error.
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
		}
	}

	/**
	 * Constructs a <code>KeyAgreeRecipientInfo</code> from the specified sender and
	 * recipient information as well as the key agreement and key wrap algorithms
	 * to be used and their parameters.
	 *
	 * @param senderKey The sender's private key.
	 * @param senderCert The sender's certificate.
	 * @param recipCert   The recipient certificate.
	 * @param contentKey		The content encryption key.
	 * @param agreeAlg	The key agreement algorithm. If <code>null</code>, the algorithm
	 *					is derived from the public key algorithm.
	 * @param agreeProv The provider for the key agreement algorithm.
	 * @param agreeParams
	 *					The key agreement parameter spec.
	 * @param wrapAlg	The key wrapping algorithm.
	 * @param wrapProvider
	 *					The provider for the key wrapping algorithm.
	 * @param wrapParams
	 *					The wrapping algorithm parameters.
	 * @param keyLen		The KEK key length; used only for
	 *					algorithms with variable key length; a
	 *					negative number if the key length is not
	 *					to be set.
	 * @exception NoSuchAlgorithmException
	 *	Thrown if the specified algorithm is not available from any provider.
	 * @exception NoSuchProviderException
	 *	Thrown if the specified provider is not registered in the security provider
	 *	list.
	 * @exception NoSuchPaddingException
	 *	Thrown if the specified padding mechanism is not available from any provider.
	 * @exception IllegalBlockSizeException
	 *	Thrown if the block size is used for key wrapping and the algorithm doesn't
	 *	support key wrapping.
	 * @exception InvalidKeyException
	 *	Thrown if the specified key cannot be used.
	 * @exception InvalidAlgorithmParameterException
	 *	Thrown if the parameters are invalid.
	 */
	public KeyAgreeRecipientInfo(
		PrivateKey senderKey,
		Certificate senderCert,
		Certificate recipCert,
		SecretKey contentKey,
		String agreeAlg,
		String agreeProv,
		AlgorithmParameterSpec agreeParams,
		String wrapAlg,
		String wrapProvider,
		AlgorithmParameters wrapParams,
		int keyLen)
		throws
			NoSuchAlgorithmException,
			NoSuchProviderException,
			NoSuchPaddingException,
			IllegalBlockSizeException,
			InvalidKeyException,
			InvalidAlgorithmParameterException {
		super(info);
		init(
			senderKey,
			senderCert,
			recipCert,
			contentKey,
			agreeAlg,
			agreeProv,
			agreeParams,
			wrapAlg,
			wrapProvider,
			wrapParams,
			keyLen);
	}

	// Class$ emulation
	static Class loadClass(String className) {
		try {
			// A missing class becomes an unchecked NoClassDefFoundError, which the static
			// initializer of the member table can propagate.
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	/**
	 * Generate the Key Encryption Key (KEK) for the specified key agreement
	 * algorithm from the private, public keys, user keying material, and
	 * KEK encryption key length. The KEK is used to encrypt the content
	 * encryption key.
	 *
	 * @param privKey	 The local private key.
	 * @param pubKey1	 The local public key.
	 * @param pubKey2	 The other party's public key.
	 * @param agreeAlg	The key agreement algorithm.
	 * @param agreeProvider
	 *				  The key agreement algorithm provider.
	 * @param agreeParams
	 *				  The key agreement algorithm parameters.
	 * @param ukm		The user key material.
	 * @param keyLength  The key length of the KEK; used only for variable
	 *				   length key sizes; a negative number if the key
	 *				   length is not to be set.
	 * @param wrapAlg	The algorithm for wrapping the content-encryption key.
	 * @param sending	A flag, <code>true</code> if generating the KEK for the
	 *				sender of the message; <code>false</code> otherwise.
	 * @exception NoSuchAlgorithmException
	 *	Thrown if the specified algorithm is not available from any provider.
	 * @exception NoSuchProviderException
	 *	Thrown if the security provider with the specified name is not registered
	 *	in the security provider list.
	 * @exception InvalidKeyException
	 *	Thrown if the private or public key cannot be used to generate the
	 *	KEK.
	 * @exception InvalidAlgorithmParameterException
	 *	Thrown if there is a problem with the algorithm parameters.
	 */
	private final SecretKey generateKEK(
		PrivateKey privKey,
		PublicKey pubKey1,
		PublicKey pubKey2,
		String agreeAlg,
		String agreeProvider,
		AlgorithmParameterSpec agreeParams,
		byte[] ukm,
		int keyLength,
		String wrapAlg,
		boolean sending)
		throws
			NoSuchAlgorithmException,
			NoSuchProviderException,
			InvalidKeyException,
			InvalidAlgorithmParameterException {
		// The generator is chosen by agreement algorithm name. An unknown name fails with
		// IllegalArgumentException, not NoSuchAlgorithmException.
		KEKGenerator gen = AlgInfoMap.getKEKGenerator(agreeAlg);
		if (gen == null)
			throw new IllegalArgumentException(
				CMSLogFacility.getString("KARI_NoKEKGen", new Object[] { agreeAlg }));
		// This instance is passed along, so the fields already set on it are visible to the
		// generator.
		return gen.generateKEK(
			this,
			sending,
			privKey,
			pubKey1,
			pubKey2,
			agreeAlg,
			agreeProvider,
			agreeParams,
			ukm,
			keyLength,
			wrapAlg);
	}

	public RecipientEncryptedKeys getEncKeys() {
		return (RecipientEncryptedKeys) getValue(4);
	}

	/**
	 * Recipient side: derives the same KEK from the local private key and the originator's public
	 * key, then unwraps the given encrypted key. Returns null, without throwing, when the
	 * originator's public key cannot be resolved.
	 */
	public SecretKey getKey(
		PrivateKey localKey,
		PublicKey localCert,
		RecipientEncryptedKey key,
		String agreeProvider,
		String unwrapProvider,
		String providerForTransformation,
		Certificate[] searchCerts)
		throws
			NoSuchAlgorithmException,
			NoSuchProviderException,
			NoSuchPaddingException,
			BadPaddingException,
			IllegalBlockSizeException,
			InvalidKeyException,
			InvalidAlgorithmParameterException {
		OriginatorIdentifierOrKey origId = getOriginator();
		PublicKey senderPubKey = null;

		// The originator either carries its public key inline or names a certificate that must be
		// found in searchCerts.
		if (origId.isPubKey()) {
			senderPubKey = origId.getPubKey().getKey(localCert);
		} else {
			senderPubKey = searchCerts(searchCerts, origId);
		}
		if(senderPubKey == null) {
			return null;
		}

		// Get the key agreement algorithm.
		KeyEncryptionAlgorithmIdentifier keyEncAlgId = getKeyEncAlgId();
		String agreeAlg = keyEncAlgId.getAlgorithm();

		// Get the wrapping algorithm.
		KeyEncryptionAlgorithmIdentifier wrapAlgId =
			(KeyEncryptionAlgorithmIdentifier) keyEncAlgId.getValue(1);
		// The wrap algorithm identifier is stored as parameter 1 of the key encryption algorithm
		// identifier, mirroring how init builds it.
		String wrapAlg = wrapAlgId.getAlgorithm();
		AlgParameterConverter converter =
			AlgInfoMap.getAlgParamConverter(wrapAlgId.getAlgorithm());
		if (converter == null) {
			throw new NoSuchAlgorithmException(
				CMSLogFacility.getString("KEKRI_NoParamConv", new Object[] { wrapAlgId.getAlgorithm()}));
		}

		// Generate the key encryption key.
		int keyEncKeyLen = converter.getKEKeyLen(wrapAlgId);
		SecretKey keyEncKey =
			generateKEK(
				localKey,
				localCert,
				senderPubKey,
				agreeAlg,
				agreeProvider,
				null,
				getUKM(),
				keyEncKeyLen,
				wrapAlg,
				false);

		// Now unwrap the encrypted key.
		return KEKRecipientInfo.unwrapKey(
			wrapAlg,
			unwrapProvider,
			converter.getKEParams(wrapAlgId),
			keyEncKey,
			key.getEncryptedKey(),
			providerForTransformation);
	}

	/**
	 * Field 3 holds the agreement algorithm with the wrap identifier nested inside it.
	 */
	public KeyEncryptionAlgorithmIdentifier getKeyEncAlgId() {
		return (KeyEncryptionAlgorithmIdentifier) getValue(3);
	}

	/**
	 * Return the sender identifier.
	 *
	 * @return The sender identifier.
	 */
	public OriginatorIdentifierOrKey getOriginator() {
		return (OriginatorIdentifierOrKey) getValue(1);
	}

	/**
	 * Return the user key material.
	 *
	 * @return The user key material. <code>null</code> if not present.
	 */
	public byte[] getUKM() {
		// The ukm is optional, so the field is null when absent.
		AsnOctetString str = (AsnOctetString) getValue(2);
		if (str != null) {
			return str.getValue();
		}
		return null;
	}

	/**
	 * Construct a <code>KeyAgreeRecipientInfo</code> from the specified recipient
	 * certificate and the content encryption key. An ephemeral key is generated
	 * based on the key agreement algorithm that is associated with the recipient
	 * certificate.
	 *
	 * @param recipCert   The recipient certificate.
	 * @param key				The content encryption key.
	 * @param agreeAlg		The key agreement algorithm. If <code>null</code>, the algorithm
	 *							is derived from the public key algorithm.
	 * @param agreeProvider The provider for the key agreement algorithm.
	 * @param agreeParams		The key agreement parameter spec.
	 * @param wrapAlg			The wrapping algorithm. If <code>null</code> then Triple DES ( DESede/CBC/NoPadding )
	 *							is used as the wrapping algorithm.
	 * @param wrapProvider	The wrapping algorithm provider. If <code>null</code> then the default
	 *							provider is used.
	 * @param wrapParams		The wrapping parameters.
	 * @param keyLen	The KEK key length; used only for
	 *					algorithms with variable key length; a
	 *					negative number if the key length is not
	 *					to be set; the algorithm's default key
	 *					length is to be used.
	 * @exception NoSuchAlgorithmException
	 *	Thrown if the specified algorithm is not available from any provider.
	 * @exception NoSuchProviderException
	 *	Thrown if the specified provider is not registered in the security provider
	 *	list.
	 * @exception NoSuchPaddingException
	 *	Thrown if the specified padding mechanism is not available from any provider.
	 * @exception IllegalBlockSizeException
	 *	Thrown if the block size is used for key wrapping and the algorithm doesn't
	 *	support key wrapping.
	 * @exception InvalidKeyException
	 *	Thrown if the specified key cannot be used.
	 * @exception InvalidAlgorithmParameterException
	 *	Thrown if the parameters are invalid.
	 * @exception InvalidKeySpecException
	 *	Thrown if the requested key specification is inappropriate for the key.
	 * @exception InvalidParameterSpecException
	 *	Thrown if the requested parameter specification is inappropriate for the key.
	 */
	private void init(
		Certificate recipCert,
		SecretKey key,
		String agreeAlg,
		String agreeProvider,
		AlgorithmParameterSpec agreeParams,
		String wrapAlg,
		String wrapProvider,
		AlgorithmParameters wrapParams,
		int keyLen)
		throws
			NoSuchAlgorithmException,
			NoSuchProviderException,
			NoSuchPaddingException,
			IllegalBlockSizeException,
			InvalidKeyException,
			InvalidAlgorithmParameterException,
			InvalidKeySpecException,
			InvalidParameterSpecException {
		// Maps the recipient certificate's public key algorithm to a key pair generator name.
		String keyAlg =
			AsnAlgorithmMap.getName(
				"PublicKeyAlgorithms",
				"KeyPairGenAlgorithms",
				recipCert.getPublicKeyAlg());
		Class paramSpecClass = AlgInfoMap.getParamSpec(keyAlg);
		// The ephemeral pair is generated with the recipient key's own domain parameters, so both
		// keys fit the same agreement.
		AlgorithmParameterSpec paramSpec =
			recipCert.getPublicKeyInfo().getParameters().getParameterSpec(paramSpecClass);
		KeyPairGenerator gen =
			(KeyPairGenerator) SecurityUtils.getPreferredInstance(
				keyPairGeneratorClass != null
					? keyPairGeneratorClass
					: (keyPairGeneratorClass = loadClass("java.security.KeyPairGenerator")),
				keyAlg);
		gen.initialize(paramSpec);
		KeyPair kp = gen.genKeyPair();
		SubjectPublicKeyInfo subPKInfo = new SubjectPublicKeyInfo();
		try {
			// The ephemeral public key is re-read as SubjectPublicKeyInfo for the originator
			// field. An ASN.1 failure surfaces as InvalidKeyException.
			subPKInfo.decode(SecurityUtils.getX509Encoded(kp.getPublic()), 2);
		}
		catch(AsnException e) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new InvalidKeyException(e.toString());
		}
		OriginatorIdentifierOrKey sender =
			new OriginatorIdentifierOrKey(new OriginatorPublicKey(subPKInfo));
		// The ukm is omitted here (false) because the ephemeral key pair is new for each instance.
		init(kp.getPrivate(), kp.getPublic(),
			recipCert, false, sender,
			key, agreeAlg, agreeProvider,
			agreeParams, wrapAlg, wrapProvider,
			wrapParams, keyLen);
	}

	/**
	 * Constructs a <code>KeyAgreeRecipientInfo</code> from the specified sender
	 * private key, sender certificate and recipient certificate. The public key
	 * from the sender certificate is used as the sender's public key in the key
	 * agreement.
	 * Triple DES ( DESede/CBC/NoPadding ) is used for key wrapping.
	 *
	 * @param senderKey   The sender's private key.
	 * @param senderCert   The sender's certificate.
	 * @param recipCert	The recipient certificate.
	 * @param key	The content encryption key.
	 * @exception NoSuchAlgorithmException
	 *	Thrown if the specified algorithm is not available from any provider.
	 * @exception NoSuchPaddingException
	 *	Thrown if the specified padding mechanism is not available from any provider.
	 * @exception IllegalBlockSizeException
	 *	Thrown if the block size is used for key wrapping and the algorithm doesn't
	 *	support key wrapping.
	 * @exception InvalidKeyException
	 *	Thrown if the specified key cannot be used.
	 * @exception InvalidAlgorithmParameterException
	 *	Thrown if the parameters are invalid.
	 */
	private void init(
		PrivateKey senderKey,
		Certificate senderCert,
		Certificate recipCert,
		SecretKey key,
		String agreeAlg,
		String agreeProvider,
		AlgorithmParameterSpec agreeParams,
		String wrapAlg,
		String wrapProvider,
		AlgorithmParameters wrapParams,
		int keyLen)
		throws
			NoSuchAlgorithmException,
			NoSuchProviderException,
			NoSuchPaddingException,
			IllegalBlockSizeException,
			InvalidKeyException,
			InvalidAlgorithmParameterException {
		OriginatorIdentifierOrKey sender;
		try {
			// The originator is identified by the sender's certificate. ASN.1 failures are logged
			// and raised as an Error.
			sender = new OriginatorIdentifierOrKey(senderCert, false);
		}
		catch(AsnException e) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
		}
		// The public half comes from the sender certificate, so it must match senderKey for the
		// recipient to derive the same KEK. A ukm is requested because this key pair is static.
		init(senderKey, senderCert.getPublicKey(),
			recipCert, true, sender,
			key, agreeAlg, agreeProvider,
			agreeParams, wrapAlg, wrapProvider,
			wrapParams, keyLen);
	}

	/**
	 * Constructs a <code>KeyAgreeRecipientInfo</code> from the specified sender and
	 * recipient information as well as the key agreement and key wrap algorithms
	 * to be used and their parameters.
	 *
	 * @param senderKey The sender's private key.
	 * @param pubKey1 The public corresponding to the private key.
	 * @param recipCert   The recipient certificate.
	 * @param includeUKM A flag, <code>true</code> if including the UKM attribute;
	 *					<code>false</code> otherwise.
	 * @param contentKey	  The content encryption key.
	 * @param agreeAlg	The key agreement algorithm.
	 * @param agreeProvider
	 *					The provider for key agreement algorithm.
	 * @param agreeParams
	 *					The parameters for key agreement.
	 * @param wrapAlg	The key wrapping algorithm.
	 * @param wrapProvider
	 *					The provider for the key wrapping algorithm.
	 * @param wrapParams
	 *					The key wrapping parameters.
	 * @param keyLen
	 *					The key length of the KEK key; used only
	 *					for variable key lengths; a negative
	 *					number if the key length is not to be
	 *					set.
	 * @exception NoSuchAlgorithmException
	 *	Thrown if the specified algorithm is not available from any provider.
	 * @exception NoSuchProviderException
	 *	Thrown if the specified provider is not registered in the security provider
	 *	list.
	 * @exception NoSuchPaddingException
	 *	Thrown if the specified padding mechanism is not available from any provider.
	 * @exception IllegalBlockSizeException
	 *	Thrown if the block size is used for key wrapping and the algorithm doesn't
	 *	support key wrapping.
	 * @exception InvalidKeyException
	 *	Thrown if the specified key cannot be used.
	 * @exception InvalidAlgorithmParameterException
	 *	Thrown if the parameters are invalid.
	 */
	private final void init(
		PrivateKey senderKey,
		PublicKey pubKey1,
		Certificate recipCert,
		boolean includeUKM,
		OriginatorIdentifierOrKey sender,
		SecretKey contentKey,
		String agreeAlg,
		String agreeProvider,
		AlgorithmParameterSpec agreeParams,
		String wrapAlg,
		String wrapProvider,
		AlgorithmParameters wrapParams,
		int keyLen)
		throws
			NoSuchAlgorithmException,
			NoSuchProviderException,
			NoSuchPaddingException,
			IllegalBlockSizeException,
			InvalidKeyException,
			InvalidAlgorithmParameterException {

		// Set the KeyAgreeRecipientInfo version and "originator" field.
		setValue(0, new AsnInteger(3));
		// Version, originator and ukm are all set before generateKEK receives this instance.
		setValue(1, sender);

		// Set the key agreement algorithm or derive it from the public key
		// algorithm.
		if(agreeAlg == null)
			agreeAlg =
			AsnAlgorithmMap.getName(
			"PrivateKeyAlgorithms",
			"KeyAgreementAlgorithms",
			senderKey.getAlgorithm());
		// The agreement algorithm may still be null if the private key algorithm has no mapping.
		// That case fails here, before any key material is generated.
		if (agreeAlg == null)
			throw new NoSuchAlgorithmException(
				CMSLogFacility.getString("KARI_NoAgreeAlg",
				new Object[] {senderKey.getAlgorithm()}));

		// Determine the key wrapping algorithm.
		String actualWrapAlg;
		// With no wrap algorithm given, the default transformation name is used directly. A given
		// name must map through KeyEncryptionAlgorithms or the call fails.
		if (wrapAlg == null)
			actualWrapAlg = "DESede/CBC/NoPadding";
		else {
			actualWrapAlg =
				AsnIdentifierMap.getName("KeyEncryptionAlgorithms", wrapAlg);
			if (actualWrapAlg == null)
				throw new NoSuchAlgorithmException(
					CMSLogFacility.getString("KARI_NoSuchWrapAlg",
					new Object[] {wrapAlg, "KeyEncryptionAlgorithms"}));
		}

		byte[] ukm = null;
		if(includeUKM) {
			// Fresh random ukm so the KEK input differs per message even when the same static keys
			// are reused.
			ukm = new byte[64];
			// Synchronized because the generator is a static field shared by all instances.
			synchronized(random) {
				random.nextBytes(ukm);
			}
			setValue(2, new AsnOctetString(ukm));
		}

		// Only a negative length selects the wrap algorithm's default; zero is passed on
		// unchanged.
		if(keyLen < 0) 
			keyLen = AlgInfoMap.getKeyLength(actualWrapAlg);

		// Generate the key encryption key.
		SecretKey keyEncKey =
			generateKEK(
				senderKey,
				pubKey1,
				recipCert.getPublicKey(),
				agreeAlg,
				agreeProvider,
				agreeParams,
				ukm,
				keyLen,
				actualWrapAlg,
				true);

		// Wrap the key.
		Object[] result =
			KEKRecipientInfo.wrapKey(
				actualWrapAlg,
				wrapProvider,
				wrapParams,
				keyEncKey,
				contentKey);
		// wrapKey returns a pair: the wrapped key bytes and the wrap algorithm identifier with its
		// parameters.
		byte[] encryptedKey = (byte[]) result[0];
		KeyEncryptionAlgorithmIdentifier wrapAlgId =
			(KeyEncryptionAlgorithmIdentifier) result[1];
		// Nesting the wrap identifier under the agreement algorithm is what getKey reads back with
		// getValue(1).
		setValue(3, new KeyEncryptionAlgorithmIdentifier(agreeAlg, wrapAlgId));

		// Create the recipient identifier.
		KeyAgreeRecipientIdentifier recipId;
		try {
			// The recipient is identified from its certificate. An ASN.1 failure is logged and
			// raised as an Error.
			recipId = new KeyAgreeRecipientIdentifier(recipCert, false);
		}
		catch(AsnException e) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
		}
		// A single encrypted key is produced, for recipCert only.
		AsnSequenceOf encKeys = new RecipientEncryptedKeys();
		encKeys.addValue(new RecipientEncryptedKey(recipId, encryptedKey));
		setValue(4, encKeys);
	}

	/**
	 * Search the certificates for a certificate that corresponds to the
	 * identifier.
	 *
	 * @param certs The certificates.
	 * @param id	The identifier.
	 */
	private final static PublicKey searchCerts(
		Certificate[] certs,
		OriginatorIdentifierOrKey id) throws NoSuchAlgorithmException {
		// Resolves the originator's public key by subject key identifier, or otherwise by issuer
		// and serial number.
		Certificate[] c;
		if (id.isKeyId())
		{
			c = CertUtils.findByKeyId(certs, id.getKeyId());
		}
		else {
			IssuerAndSerialNumber certId = id.getCertId();
			c =
				CertUtils.findByIssuerAndSerial(
				certs,
				certId.getIssuer(),
				certId.getSerialNum());
		}
		// The first matching certificate's key is used. Null from the search yields null, which
		// makes getKey return null.
		return c != null ? c[0].getPublicKey() : null;
	}

}
