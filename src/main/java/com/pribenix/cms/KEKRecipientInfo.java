package com.pribenix.cms;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** This class represents the data structure that is used to persist
 * or transport information about a <b>key encryption key (KEK)</b> based
 * key delivery to some recipient. It holds a key encryption key identifier
 * (<code>KEKIdentifier</code>), the key encryption algorithm and the
 * content encryption key wrapped with the KEK.<p>
 * <code>KEKRecipientInfo</code> objects do not encrypt content. They are
 * used by other CMS data structures to deliver and unwrap content
 * encryption keys.
 * @see EncryptedContentInfo
 * @see KeyTransportRecipientInfo
 * @see KeyAgreeRecipientInfo
 */
public class KEKRecipientInfo extends AsnSequence {
   /** The random number generator used by the <code>KEKRecipientInfo</code> class */
    private static final SecureRandom   random = new SecureRandom();

   /** The member name for the <code>Version</code> field */
    public static final String VERSION = "Version";
   /** The member name for the <code>Key Encryption Key Identifier</code> field */
    public static final String KEK_ID = "Key Encryption Key Identifier";
   /** The member name for the <code>Key Encryption Algorithm</code> field */
    public static final String KEY_ENC_ALG = "Key Encryption Algorithm";
   /** The member name for the <code>Encrypted Key</code> field */
    public static final String ENCRYPTED_KEY = "Encrypted Key";

   /** The class for integers. Used for lazy (just in time) loading of classes. */
    static Class asnIntegerClass;
   /** The class for <code>KEKIdentifier</code> objects. Used for lazy (just in time) loading of classes. */
    static Class kekIdentifierClass;
   /** The class for <code>KeyEncryptionAlgorithmIdentifier</code> objects. Used for lazy (just in time) loading of classes. */
    static Class keyEncryptionAlgorithmIdentifierClass;
   /** The class for <code>AsnOctetString</code> objects. Used for lazy (just in time) loading of classes. */
    static Class asnOctetStringClass;

   /** An array of field descriptors for use by the <code>AsnSequence</code> superclass */
    private static AsnMember[] info = new AsnMember[] {
		new AsnMember(asnIntegerClass != null? asnIntegerClass :
		             (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")),
					 VERSION, false),
		new AsnMember(kekIdentifierClass != null? kekIdentifierClass :
		             (kekIdentifierClass = loadClass("com.pribenix.cms.KEKIdentifier")),
					 KEK_ID, false),
		new AsnMember(keyEncryptionAlgorithmIdentifierClass != null?
		              keyEncryptionAlgorithmIdentifierClass :
		              (keyEncryptionAlgorithmIdentifierClass =
					   loadClass("com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier")),
		   	          KEY_ENC_ALG,
		   	          false),
		new AsnMember(asnOctetStringClass != null?
		              asnOctetStringClass :
		              (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")),
		   	          ENCRYPTED_KEY,
		   	          false)
	};

   /** A fixed initialization vector used by the outer encryption step
	 * when wrapping and unwrapping keys.
	 */
    private static final IvParameterSpec FIXED_IV = new IvParameterSpec((new BigInteger("4adda22c79e82105", 16)).toByteArray());

   /** The class for <code>Cipher</code> objects. Used for lazy (just in time) loading of classes. */
    static Class cipherClass;
   /** The class for <code>MessageDigest</code> objects. Used for lazy (just in time) loading of classes. */
    static Class messageDigestClass;


   /** Creates an empty recipient information data structure that can,
	 * subsequently, be filled with actual information from a formal
	 * incoming DER encoded data packet.
	 * @see com.pribenix.asn.AsnObject#set
	 * @see com.pribenix.asn.AsnObject#decode
	 */
    public KEKRecipientInfo() {
        // All four members start unset and are meant to be filled by decoding.
        super(info);
    }

   /** Creates a <code>KEKRecipientInfo</code> object from the basic four fields
    * that will eventually be found in it.
    * @param kekId The key encryption key identifier
    * @param kekAlg The key encryption algorithm identifier
    * @param wrappedKey The wrapped (encrypted) content encryption key
    */
	public KEKRecipientInfo(KEKIdentifier kekId,
	                        KeyEncryptionAlgorithmIdentifier kekAlg, byte[] wrappedKey) {
		// The order of the info array fixes the indexes used here and by the getters: 0 version, 1
		// KEK identifier, 2 algorithm, 3 encrypted key.
		super(info);
		// Every instance built from fields gets version 4.
		setValue(0, new AsnInteger(4));
		setValue(1, kekId);
		setValue(2, kekAlg);
		setValue(3, new AsnOctetString(wrappedKey));
	}


   /** Creates a <code>KEKRecipientInfo</code> object that wraps a content
    * encryption key with a key encryption key, using the default key
    * encryption algorithm for the KEK.
    * @param kek A key encryption key to be used to wrap (encrypt) the
    * content encryption key
    * @param kekId The identifier associated with the <code>kek</code>
    * parameter
    * @param cek The key that is to be wrapped
    * @see <code>SecurityUtils</code>
    */
	public KEKRecipientInfo(SecretKey kek, KEKIdentifier kekId, SecretKey cek)
		throws java.security.NoSuchAlgorithmException,
		javax.crypto.NoSuchPaddingException,
		javax.crypto.IllegalBlockSizeException {
		// Members 2 and 3 are given placeholders here and are always overwritten by init before
		// the constructor returns.
		this(kekId, null, null);
		try {
			// The default algorithm and provider are used, with no wrapping parameters.
			init(kek, kekId, null, null, null, cek);
		}
		catch (InvalidKeyException ikx) {
			// These checked exceptions are not in this constructor's throws clause, so each is
			// logged and rethrown as an Error.
			StaticLog.write(CMSLogFacility.getFacility(), 2, ikx);
			throw new Error(ikx.toString());
		}
		catch (InvalidAlgorithmParameterException iapx) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, iapx);
			throw new Error(iapx.toString());
		}
		catch (NoSuchProviderException nspx) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, nspx);
			throw new Error(nspx.toString());
		}
	}

   /** Creates a <code>KEKRecipientInfo</code> object that wraps a content
    * encryption key with an explicitly specified algorithm, provider and parameters.
    * @param kek A key encryption key to be used to wrap (encrypt) the
    * content encryption key
    * @param kekId The identifier associated with the <code>kek</code>
    * parameter
    * @param cek The key that is to be wrapped
    * @param kekAlg The name of the key wrapping algorithm (encrypting algorithm),
    * or <code>null</code> for the default
    * @param provider The cryptographic Provider to use to create the wrapped
    * and encrypted key
    * @param parameters The parameters to be used to wrap the key
    * @see <code>SecurityUtils</code>
    */
	public KEKRecipientInfo(SecretKey kek, KEKIdentifier kekId, SecretKey cek,
	   				        String kekAlg, String provider, AlgorithmParameters parameters)
		throws java.security.NoSuchAlgorithmException,
		java.security.NoSuchProviderException,
		javax.crypto.NoSuchPaddingException,
		javax.crypto.IllegalBlockSizeException,
		java.security.InvalidKeyException,
		java.security.InvalidAlgorithmParameterException {
		// On any exception from init, no object is returned, so a half-filled structure is never
		// handed out.
		this(kekId, null, null);
		init(kek, kekId, kekAlg, provider, parameters, cek);
	}


   /** Creates a <code>KEKRecipientInfo</code> object that wraps a content
    * encryption key with a key encryption key identified by the given bytes.
   * @param kek A key encryption key to be used to wrap (encrypt) the
   * key
   * @param kekId The binary identifier associated with the <code>kek</code>
   * parameter
   * @param cek The key that is to be wrapped
   * @see <code>SecurityUtils</code>
   */
	public KEKRecipientInfo(SecretKey kek, byte[] kekId, SecretKey cek)
		throws java.security.NoSuchAlgorithmException,
		javax.crypto.NoSuchPaddingException,
		javax.crypto.IllegalBlockSizeException {
		// The identifier gets no time and no other attribute.
		this(kek, new KEKIdentifier(kekId), cek);
	}


   /** A utility method to assist in transforming a class name into
    * a <code>Class</code> object without loading everything possibly used
    * at the exact moment.
    * @param name The name of the class to be loaded
    * @return A class object for the fully qualified name in the string
    * <code>name</code>.
    */
	static Class loadClass(String name) {
	    // The name must be fully qualified; the class is initialized on first load.
	    try {
		    return Class.forName(name);
		}
		catch (ClassNotFoundException cnfx) {
		    // An unchecked error lets this be called from static field initializers, which cannot
		    // throw checked exceptions.
		    throw new NoClassDefFoundError(cnfx.getMessage());
		}
	}

   /** A utility to wrap a <code>doFinal</code> method with
	* exception handling.
	* @param cipher The <code>Cipher</code> to use to transform the data
	* @param value The value to be transformed.
	* @return A new array of bytes containing the result of the transformation
	* @exception Error If some unexpected error condition occurs
	*/
    private final static byte[] doFinal(Cipher cipher, byte[] value) {
	    // Callers that do not declare BadPaddingException or IllegalBlockSizeException go through
	    // here.
	    try {
    	    return cipher.doFinal(value);
		}
		catch (javax.crypto.BadPaddingException bpx) {
			// Each failure is logged and rethrown as an Error, so callers never see these checked
			// exceptions.
			StaticLog.write(CMSLogFacility.getFacility(), 2, bpx);
			throw new Error(bpx.toString());
		}
		catch (javax.crypto.IllegalBlockSizeException ibsx) {
			StaticLog.write(CMSLogFacility.getFacility(), 2, ibsx);
			throw new Error(ibsx.toString());
		}
	}


   /** Unwraps (decrypts) a content encryption key that was wrapped by
	* <code>genericWrapKey</code>.
	* @param keyEncryptionAlg The name of the key wrapping algorithm
	* @param provider The name of the provider to use, or <code>null</code> for the preferred one
	* @param parameters The key wrapping parameters, or <code>null</code>
    * @param kek This is the secret key for decrypting the wrapped key
	* @param encryptedKey This is the contents of the <code>encryptedKey</code>
	* field proper
	* @param cekAlg This is the name of the algorithm of the content encryption key
	* @return The unwrapped content encryption key
	* @exception InvalidKeyException If the checksum or padding of the unwrapped key is wrong
	*/
    private final static SecretKey genericUnwrapKey(String keyEncryptionAlg, String provider,
	                                                AlgorithmParameters parameters, SecretKey kek, byte[] encryptedKey, String cekAlg)
		throws java.security.NoSuchAlgorithmException,
			   java.security.NoSuchProviderException,
			   javax.crypto.NoSuchPaddingException,
			   javax.crypto.BadPaddingException,
			   javax.crypto.IllegalBlockSizeException,
			   java.security.InvalidKeyException,
			   java.security.InvalidAlgorithmParameterException {
		// With a null provider the preferred Cipher instance is taken; the Cipher class is loaded
		// once and kept in cipherClass.
		Cipher      cipher         = provider != null?
					                 Cipher.getInstance(keyEncryptionAlg, provider) :
						             (Cipher)SecurityUtils.getPreferredInstance(cipherClass != null? cipherClass :
											                                 (cipherClass = loadClass("javax.crypto.Cipher")),
									 									     keyEncryptionAlg);
        // The block size sets the inner IV length, the checksum length and the padding unit, and
        // must match the one used when wrapping.
        int         blockSize      = cipher.getBlockSize();

		// The outer layer always uses FIXED_IV; the converter merges that IV into the stored
		// parameters.
		if (parameters != null) {
	    	AlgParameterConverter algParameterConverter =
				AlgInfoMap.getAlgParamConverter(keyEncryptionAlg);
		    if (algParameterConverter == null)
                throw new NoSuchAlgorithmException(CMSLogFacility.getString("KEKRI_NoParamConv",
				                                                            new Object[] { keyEncryptionAlg }));
			cipher.init(Cipher.DECRYPT_MODE, kek, algParameterConverter.addIV(parameters, FIXED_IV));
		}
		else
			cipher.init(Cipher.DECRYPT_MODE, kek, FIXED_IV);


		// step 1) undo the outer encryption; the first block is the inner IV
		byte[]  encrByte1  = reverse(cipher.doFinal(encryptedKey));
    	// The outer plaintext was reversed before encryption, so reversing it back puts the inner
    	// IV in the first blockSize bytes.
    	IvParameterSpec iv = new IvParameterSpec(encrByte1, 0, blockSize);

		// The converter is non-null here, because it was checked in the same branch above.
		if (parameters != null)
			cipher.init(Cipher.DECRYPT_MODE, kek,
			    AlgInfoMap.getAlgParamConverter(keyEncryptionAlg).addIV(parameters, iv));
		else
			cipher.init(Cipher.DECRYPT_MODE, kek, iv);

		// Everything after the IV is the inner ciphertext; its plaintext is key data followed by
		// one block of checksum.
		byte[]  encrByte2    = cipher.doFinal(encrByte1, blockSize, encrByte1.length - blockSize);

		// length of the key data without the trailing checksum block
		int     cekEncrLen   = encrByte2.length - blockSize;

		// check the checksum
    	MessageDigest messageDigest = (MessageDigest)
    		SecurityUtils.getPreferredInstance(messageDigestClass != null?
				                               messageDigestClass :
											   (messageDigestClass =
											    loadClass("java.security.MessageDigest")),
				                               "SHA1");
    	// The checksum covers the length byte and padding too. Only the first blockSize bytes of
    	// the SHA1 digest are stored, for example 8 of its 20 bytes with an 8 byte block.
    	messageDigest.update(encrByte2, 0, cekEncrLen);
		byte[] checkSum = messageDigest.digest();

		// A mismatch is reported as an InvalidKeyException that carries both the stored and the
		// computed bytes in hex.
		if (!ArrayUtils.areEqual(checkSum, 0, encrByte2, cekEncrLen, blockSize)) {
    	    String actual  = ArrayUtils.toHex(encrByte2, cekEncrLen, blockSize, ':');
	   	    String correct = ArrayUtils.toHex(checkSum, 0, blockSize, ':');
			throw new java.security.InvalidKeyException(
			    CMSLogFacility.getString("KEKRI_ChkSumMismatch", new Object[] { actual, correct }));
		}

		byte[] encrByte4;

		// strip the length prefix and padding
		if (AlgInfoMap.needsPadding(cekAlg, keyEncryptionAlg)) {
			// Byte 0 is the key length prefixed by genericWrapKey, masked to 0..255. realCekLen is
			// then the number of pad bytes, for example 24 - 16 - 1 = 7 for a 16 byte key.
			int padOctet   = encrByte2[0] & 0xff;
			int realCekLen = cekEncrLen - padOctet - 1;

			// genericWrapKey never adds a whole block of padding, so a count of blockSize or more
			// means the length byte cannot be right.
			if (realCekLen >= blockSize) {
			    String symptom = ArrayUtils.toHex(encrByte2, 0, blockSize, ':');
				throw new java.security.InvalidKeyException(
					CMSLogFacility.getString("KEKRI_PadTooLarge", new Object[] { symptom }));
			}

		    // The key bytes start right after the length byte.
		    encrByte4 = ArrayUtils.subarray(encrByte2, 1, padOctet);
		}
		else
		    encrByte4 = ArrayUtils.subarray(encrByte2, 0, cekEncrLen);

		// let the algorithm specific hook check the key
		KeyWrapHook keyWrapHook = AlgInfoMap.getKeyWrapHook(cekAlg);
		// checkKey undoes or checks whatever prepareKey did to the key bytes in genericWrapKey.
		if (keyWrapHook != null)
			encrByte4 = keyWrapHook.checkKey(encrByte4, cekAlg);

		return new javax.crypto.spec.SecretKeySpec(encrByte4, cekAlg);
	}


   /** Wraps (encrypts) a content encryption key with a key encryption key.
	* The key is length-prefixed if needed, padded to the cipher block size,
	* followed by a checksum, encrypted, prefixed with the IV, reversed and
	* encrypted again with a fixed IV.
	* @param keyEncAlgId The name of the key wrapping algorithm
    * @param provider The name of the cryptographic service provider to use.
	* <code>null</code> means that the preferred provider is selected.
    * @param parameters The key wrapping parameters, or <code>null</code>
    * @param kek The key encryption key
    * @param contentKey This is the content encryption key to be wrapped and shipped
	* @return The wrapped content encryption key
	* @exception NoSuchAlgorithmException If no parameter converter is known for
	* <code>keyEncAlgId</code>
	*/
    private final static byte[] genericWrapKey(String keyEncAlgId, String provider,
												AlgorithmParameters parameters,
	                                            SecretKey kek, SecretKey contentKey)
		throws java.security.NoSuchAlgorithmException,
		java.security.NoSuchProviderException,
		javax.crypto.NoSuchPaddingException,
		java.security.InvalidKeyException,
		java.security.InvalidAlgorithmParameterException {

    	// With a null provider the preferred Cipher instance is used.
    	Cipher cipher = provider != null? Cipher.getInstance(keyEncAlgId, provider) :
		                                  (Cipher)SecurityUtils.getPreferredInstance(
									          cipherClass != null?
											     cipherClass :
												 (cipherClass = loadClass("javax.crypto.Cipher")),
										     keyEncAlgId);

		// get key bytes
		byte[] wrappedKey;
		// The raw encoded key bytes are what get wrapped.
		byte[] keyBytes        = contentKey.getEncoded();
		KeyWrapHook keyChecker = AlgInfoMap.getKeyWrapHook(contentKey.getAlgorithm());

		// The hook runs before the length prefix, padding and checksum, and unwrapping calls
		// checkKey only after stripping them.
		if (keyChecker != null)
			keyBytes = keyChecker.prepareKey(keyBytes, contentKey.getAlgorithm());

		// The (byte) cast keeps only the low 8 bits, so the prefix is right only for keys of up to
		// 255 bytes. A 16 byte key becomes 17 bytes.
		if (AlgInfoMap.needsPadding(contentKey.getAlgorithm(), keyEncAlgId)) {
			// prefix the key with its length byte
			byte[] origKeyBytes = keyBytes;
			keyBytes = ArrayUtils.concatenate(new byte[] { (byte)origKeyBytes.length }, origKeyBytes);
		}

		// Example layout with an 8 byte block and a 16 byte key: 17 bytes, padded to 24, plus an 8
		// byte checksum gives 32; after a cipher that adds no padding, the 8 byte IV is prepended
		// for 40.
		int blockSize = cipher.getBlockSize();

		// append block size padding
		int padLength = blockSize - keyBytes.length % blockSize;
		// padLength is in 1..blockSize and equals blockSize only when the data is already aligned;
		// then nothing is added. With 17 bytes and an 8 byte block, 8 - 1 = 7 pad bytes.
		if (padLength != blockSize) {
			byte[] padBytes = new byte[padLength];

			// The generator is one static instance shared by all threads; the lock serializes its
			// use.
			synchronized(random) {
    			random.nextBytes(padBytes);
			}

			keyBytes = ArrayUtils.concatenate(keyBytes, padBytes);
		}

		// add checksum
		MessageDigest messageDigest = (MessageDigest)
    		SecurityUtils.getPreferredInstance(messageDigestClass != null?
				                               messageDigestClass :
											   (messageDigestClass =
											    loadClass("java.security.MessageDigest")),
				                               "SHA1");
		// The digest covers the length byte, key and padding, which are the same bytes
		// genericUnwrapKey hashes.
		byte[] keyCheckSum  = messageDigest.digest(keyBytes);

		// encrypt
		byte[]  keyBytesCheckSum = new byte[keyBytes.length + blockSize];
		// Only the first blockSize bytes of the digest are appended as the checksum block.
		System.arraycopy(keyBytes,   0, keyBytesCheckSum, 0,            keyBytes.length);
    	System.arraycopy(keyCheckSum, 0, keyBytesCheckSum, keyBytes.length, blockSize);

		// Without parameters the cipher chooses its own IV, which getIV then returns for
		// prepending.
		if (parameters != null)
			cipher.init(Cipher.ENCRYPT_MODE, kek, parameters);
		else
			cipher.init(Cipher.ENCRYPT_MODE, kek);

		// prepend the initialization vector to the encrypted data
    	byte[]  keyBytesIv   = ArrayUtils.concatenate(cipher.getIV(), doFinal(cipher, keyBytesCheckSum));

		// prepare for step 2
		if (parameters != null) {
			// The outer layer uses FIXED_IV so that unwrapping can start without knowing the
			// random inner IV, which travels inside. The data is reversed before this encryption,
			// which puts the inner IV at the end.
			AlgParameterConverter algParameterConverter =
				AlgInfoMap.getAlgParamConverter(keyEncAlgId);
		    if (algParameterConverter == null)
                throw new NoSuchAlgorithmException(CMSLogFacility.getString("KEKRI_NoParamConv",
				                                                            new Object[] { keyEncAlgId }));
			cipher.init(Cipher.ENCRYPT_MODE, kek,
			    algParameterConverter.addIV(parameters, FIXED_IV));
		}
		else
			cipher.init(Cipher.ENCRYPT_MODE, kek, FIXED_IV);

		// step 2
		wrappedKey = doFinal(cipher, reverse(keyBytesIv));

		// The output holds no length or algorithm data; those travel in the algorithm identifier
		// and the key size.
		return wrappedKey;
	}


   /** Returns the byte value of the encrypted key member of this sequence.
	 * @return The encrypted key field
	 */
    public byte[] getEncryptedKey() {
    	// The value is the wrapped key exactly as genericWrapKey produced it.
    	return ((AsnOctetString)getValue(3)).getValue();
    }

   /** Returns the kek id (identifier) member of this sequence.
	 * @return The kek id field
	 */
    public KEKIdentifier getKEKId() {
    	return (KEKIdentifier) getValue(1);
    }

   /** Unwraps and returns the content encryption key held in this recipient info.
    * @param keyEncryptionKey The key encryption key for this recipient info.
	* @param algId The algorithm of the content encryption key.
	* @param provider The name of the provider to use, or <code>null</code> for the preferred one.
	* @return The unwrapped content encryption key.
	* @exception java.security.NoSuchAlgorithmException If no parameter converter is known for
    * the key encryption algorithm.
	*/
    public SecretKey getKey(SecretKey keyEncryptionKey, String algId, String provider)
		throws java.security.NoSuchAlgorithmException,
		java.security.NoSuchProviderException,
			   javax.crypto.NoSuchPaddingException,
			   javax.crypto.BadPaddingException,
			   javax.crypto.IllegalBlockSizeException,
			   java.security.InvalidKeyException,
			   java.security.InvalidAlgorithmParameterException {
		// get key delivery algorithm
		KeyEncryptionAlgorithmIdentifier keyEncryptionAlg = getKeyEncryptionAlgId();
        // get the key encryption parameters
		AlgParameterConverter algParameterConverter =
            AlgInfoMap.getAlgParamConverter(keyEncryptionAlg.getAlgorithm());
        // Without a converter the stored algorithm identifier cannot be turned back into wrapping
        // parameters.
        if (algParameterConverter == null)
            throw new NoSuchAlgorithmException(CMSLogFacility.getString("KEKRI_NoParamConv",
                                                                        new Object[] { keyEncryptionAlg.getAlgorithm() }));
        // The parameters come from the stored algorithm identifier, so they match those used when
        // wrapping.
        AlgorithmParameters parameters = algParameterConverter.getKEParams(keyEncryptionAlg);
		return unwrapKey(keyEncryptionAlg.getAlgorithm(), provider, parameters,
			             keyEncryptionKey,
		    	         getEncryptedKey(), algId);
	}

   /** Return the key encryption algorithm member of this data structure
	 * @return The key encryption algorithm field
	 */
    public KeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgId() {
	    return (KeyEncryptionAlgorithmIdentifier)getValue(2);
	}

    /** Wraps the content key and fills the key encryption algorithm and
	 * encrypted key fields of this object.
	 * @param kek A secret key used to wrap the content key
	 * @param kekId The identifier of the <code>kek</code>
	 * @param keyEncAlgId The algorithm to be used by the <code>provider</code> to wrap
	 * the <code>contentKey</code>, or <code>null</code> for the default of the <code>kek</code>
	 * @param provider The name of the provider to use to perform all computations
	 * @param parameters The key wrapping parameters, or <code>null</code>
	 * @param contentKey The content key to wrap
	 * @exception NoSuchAlgorithmException If no key encryption algorithm is known
	 * for the <code>kek</code>
	 */
    private final void init(SecretKey kek, KEKIdentifier kekId, String keyEncAlgId, String provider,
	                        AlgorithmParameters parameters,
	                        SecretKey contentKey)
		throws java.security.NoSuchAlgorithmException,
		java.security.NoSuchProviderException,
		javax.crypto.NoSuchPaddingException,
		javax.crypto.IllegalBlockSizeException,
		java.security.InvalidKeyException,
		java.security.InvalidAlgorithmParameterException {

		// A null algorithm is derived from the KEK's own algorithm through the SecretKeyAlgorithms
		// to KeyEncryptionAlgorithms mapping.
		if (keyEncAlgId == null)
			keyEncAlgId = AsnAlgorithmMap.getName("SecretKeyAlgorithms",
			                                      "KeyEncryptionAlgorithms",
												  kek.getAlgorithm());

		// Neither the caller nor the mapping gave an algorithm, so there is nothing to wrap with.
		if (keyEncAlgId == null)
			throw new NoSuchAlgorithmException(CMSLogFacility.getString("KEKRI_NoEncAlg", new Object[] { kek.getAlgorithm() }));

		Object[] retVal            = wrapKey(keyEncAlgId, provider, parameters, kek, contentKey);
		byte[] encKey              = (byte[])retVal[0];
		KeyEncryptionAlgorithmIdentifier encAlg = (KeyEncryptionAlgorithmIdentifier)retVal[1];

		// Only members 2 and 3 change here; the version and the KEK identifier were set by the
		// constructor.
		setValue(2, encAlg);
		setValue(3, new AsnOctetString(encKey));
	}

   /** Reverses the bytes of the parameter
	* @param data The array to be reversed
	* @return The array, reversed in place
	*/
    private final static byte[] reverse(byte[] data) {
		// The caller's array is changed in place; for an odd length the middle byte stays put, and
		// an empty array is returned unchanged.
		for (int i = 0,
			     j = data.length-1;
			 i < data.length/2;
			 i++,
             j--) {
			byte hold = data[i];
			data[i]   = data[j];
			data[j]   = hold;
		}

		return data;
	}

   /** Unwraps (decrypts) a wrapped content encryption key.
    * @param keyEncAlgId The name of the key wrapping algorithm
	* @param provider The name of the provider to use, or <code>null</code> for the preferred one
	* @param parameters The key wrapping parameters, or <code>null</code>
    * @param keyEncryptionKey This is the key needed to decrypt the wrapped key
	* @param encryptedKey This is the contents of the <code>encryptedKey</code> field proper
	* @param desiredKeyAlg This is the name of the algorithm of the content encryption key
	* @return The unwrapped content encryption key.
	*/
    static SecretKey unwrapKey(String keyEncAlgId, String provider, AlgorithmParameters parameters,
	                           SecretKey keyEncryptionKey, byte[] encryptedKey, String desiredKeyAlg)
		throws java.security.NoSuchAlgorithmException,
		java.security.NoSuchProviderException,
		       javax.crypto.NoSuchPaddingException,
		       javax.crypto.BadPaddingException,
		       javax.crypto.IllegalBlockSizeException,
			   java.security.InvalidKeyException,
			   java.security.InvalidAlgorithmParameterException {

		// All unwrapping goes through the single generic scheme, whatever the algorithm.
		return genericUnwrapKey(keyEncAlgId, provider, parameters, keyEncryptionKey,
				       encryptedKey, desiredKeyAlg);
	}


   /** Wraps a content encryption key and builds the matching key encryption
    * algorithm identifier.
    * @param keyEncAlgId The name of the key wrapping algorithm
	* @param provider The name of the cryptographic provider to perform the encryption function
    * @param parameters The key wrapping parameters, or <code>null</code>
    * @param keyEncryptionKey This is the key that is used to protect the contentKey
	* @param contentKey This is the content encryption key to be wrapped and shipped
	* @return An array of <code>java.lang.Object</code> values where element <code>[0]</code> of the array
	* is the encrypted (wrapped) value of the <code>contentKey</code>, and element <code>[1]</code>
	* is the <code>KeyEncryptionAlgorithmIdentifier</code> used.
	* @exception NoSuchAlgorithmException If no parameter converter is known for
	* <code>keyEncAlgId</code>
	*/
    static Object[] wrapKey(String keyEncAlgId, String provider, AlgorithmParameters parameters,
	                        SecretKey keyEncryptionKey, SecretKey contentKey)
		throws java.security.NoSuchAlgorithmException,
		       java.security.NoSuchProviderException,
		       javax.crypto.NoSuchPaddingException,
			   java.security.InvalidKeyException,
			   java.security.InvalidAlgorithmParameterException {
		// The converter is checked before any cryptographic work, so a missing one fails early.
		AlgParameterConverter algParameterConverter =
			AlgInfoMap.getAlgParamConverter(keyEncAlgId);
		if (algParameterConverter == null)
			throw new NoSuchAlgorithmException(CMSLogFacility.getString("KEKRI_NoParamConv", new Object[] { keyEncAlgId }));
		byte[] wrappedKey = genericWrapKey(keyEncAlgId, provider, parameters, keyEncryptionKey, contentKey);

		// The key size is given in bits from the KEK's encoding, for example 16 bytes gives 128.
		return new Object[] {wrappedKey,  algParameterConverter.genKEAlgId(keyEncAlgId, keyEncryptionKey.getEncoded().length * 8, parameters)};
	}
}
