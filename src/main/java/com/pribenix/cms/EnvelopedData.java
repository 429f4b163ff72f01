package com.pribenix.cms;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.BaseEnvelopedData;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.CertUtils;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * CMS enveloped data: the content is encrypted with a content encryption
 * key, and that key is delivered to each recipient through a RecipientInfo
 * (key transport, key agreement or a previously shared key encryption key).
 */
public class EnvelopedData extends BaseEnvelopedData {
	// field names
	public static final String VERSION = "Version";
	/**
	 * Field names label the members of info, in the order the sequence holds them.
	 */
	public static final String ORIGINATOR = "Originator Info";
	public static final String RECIPIENT_INFOS = "Recipient Infos";
	public static final String CONTENT_INFO = "Encrypted Content Info";
	public static final String UNPROT_ATTRS = "Unprotected Attributes";

	/**
	 * Context tags [0] and [1] mark the two optional members, originator info and unprotected
	 * attributes, so a decoder can tell whether either one is present.
	 */
	public static final AsnTag originatorTag   = new AsnTag(0L, false);
	public static final AsnTag unprotAttrTag   = new AsnTag(1L, false);

	/**
	 * Member order fixes the indices used throughout this class: 0 version, 1 originator info, 2
	 * recipient infos, 3 encrypted content info, 4 unprotected attributes. Reordering the array
	 * breaks every setValue and getValue call here. The Class fields are first assigned here. They
	 * have no initializers of their own, so these values are not overwritten later.
	 */
	private static AsnMember[] info = {
		new AsnMember(EnvelopedData.asnIntegerClass != null ? EnvelopedData.asnIntegerClass : (EnvelopedData.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")), VERSION, false),
		new AsnMember(EnvelopedData.originatorInfoClass != null ? EnvelopedData.originatorInfoClass : (EnvelopedData.originatorInfoClass = loadClass("com.pribenix.cms.OriginatorInfo")), ORIGINATOR, originatorTag, true),
		new AsnMember(EnvelopedData.recipientInfosClass != null ? EnvelopedData.recipientInfosClass : (EnvelopedData.recipientInfosClass = loadClass("com.pribenix.cms.RecipientInfos")), RECIPIENT_INFOS, false),
		new AsnMember(EnvelopedData.encryptedContentInfoClass != null ? EnvelopedData.encryptedContentInfoClass : (EnvelopedData.encryptedContentInfoClass = loadClass("com.pribenix.cms.EncryptedContentInfo")), CONTENT_INFO, false),
		new AsnMember(EnvelopedData.ignorableAttributesClass != null ? EnvelopedData.ignorableAttributesClass : (EnvelopedData.ignorableAttributesClass = loadClass("com.pribenix.cms.IgnorableAttributes")), UNPROT_ATTRS, unprotAttrTag, true)
	};

	/**
	 * ENCR and AGREE are the result codes of lookupAlgType. AGREE also serves as envelope version
	 * 2 in addRecipient.
	 */
	private static final int ENCR  =  1;
	private static final int AGREE =  2;

	/**
	 * Each is filled on first use by the ?: expressions, so its name is looked up only while the
	 * field is still null.
	 */
	static Class asnIntegerClass;
	static Class originatorInfoClass;
	static Class recipientInfosClass;
	static Class encryptedContentInfoClass;
	static Class ignorableAttributesClass;

	static Class cipherClass;
	static Class keyAgreementClass;

	/**
	 * Empty constructor.
	 */
	public EnvelopedData()
	{
		super(info);
	}

	/**
	 * Constructor used when generating a message
	 *
	 * @param algorithm the algorithm to encrypt the content with, DESede if null.
	 * @param keyLen the key length of the encryption algorithm.
	 * @param alg_para the parameters for the encryption algorithm.
	 * @param content the content to be encrypted.
	 *
	 * @exception NoSuchAlgorithmException if algorithm is not understood
	 * @exception InvalidAlgorithmParameterException if the parameters cannot be used to generate a cipher for the algorithm.
	 * @exception NoSuchPaddingException if the padding is not available.
	 * @exception IllegalBlockSizeException if the content cannot be encrypted.
	 */
	public EnvelopedData(String algorithm, int keyLen, AlgorithmParameters alg_para, AsnObject content)
		throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException
	{
		// The content type is taken from the content object itself by findCT, using the
		// CMSContentInfos table.
		this(algorithm, keyLen, alg_para, BaseEnvelopedData.findCT(content, "CMSContentInfos"), content);
	}

	private EnvelopedData(String algorithm, int keyLen, AlgorithmParameters alg_para, String contentType, AsnObject content)
		throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException
	{
		this(algorithm, keyLen, alg_para, contentType, content, null, null);
	}

	/**
	 * The content is encrypted here. Recipients are added afterwards through addRecipient.
	 */
	private EnvelopedData(String algorithm, int keyLen, AlgorithmParameters alg_para, String contentType, AsnObject content, OriginatorInfo orig_info, Attributes attr)
		throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException
	{
		super(info);

		// The version is 0 when neither originator info nor attributes are given, otherwise 2.
		// addRecipient may later raise 0 to 2.
		setValue(0,  new AsnInteger((orig_info == null && attr == null) ? 0 : 2));

		if (orig_info != null)
		{
			setValue(1, orig_info);
		}

		// Starts with no recipients; each addRecipient call appends one.
		setValue(2, new RecipientInfos());

		if (algorithm == null)
		{
			algorithm = "DESede";
		}

		// encrypt the content first
		algorithm  = AsnIdentifierMap.getName("ContentEncryptionAlgorithms", algorithm);

		// encryptContent returns the cipher text at index 0 and parameters at index 1. The
		// returned parameters replace alg_para, so the EncryptedContentInfo records the ones the
		// encryption returned rather than the caller's.
		Object[] c_el = encryptContent(content, algorithm, alg_para, keyLen);
		alg_para = (AlgorithmParameters)c_el[1];
		byte[] cipherText = (byte[])c_el[0];

		setValue(3, new EncryptedContentInfo(contentType, algorithm, alg_para, cipherText));

		// add attributes if any.
		if (attr != null)
		{
			// Member 4 is set only for non-null attributes and stays absent otherwise.
			setValue(4, attr);
		}
	}

	/**
	 * Constructor used when generating a message - this constructor
	 * has an attached OctetString as the content field.
	 *
	 * @param algorithm the algorithm to encrypt the message with, DESede if null.
	 * @param keyLen the length of the key to encrypt the message with.
	 * @param alg_para the parameters for the encryption algorithm.
	 * @param content the content to be encrypted.
	 * @exception NoSuchAlgorithmException if algorithm is not understood
	 * @exception InvalidAlgorithmParameterException if the parameters cannot be used to generate a cipher for the algorithm.
	 * @exception NoSuchPaddingException if the padding is not available.
	 * @exception IllegalBlockSizeException if the content cannot be encrypted.
	 */
	public EnvelopedData(String algorithm, int keyLen, AlgorithmParameters alg_para, byte[] content)
		throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException
	{
		// Raw bytes are wrapped in an octet string and typed "Data", the type that getData and
		// getContent test for.
		this(algorithm, keyLen, alg_para, "Data", new AsnOctetString(content));
	}

	/**
	 * Constructor used when reading a message
	 *
	 * @param algorithm the name of the algorithm used to encode the data.
	 * @param contentType the type of the content.
	 * @param parameters the AlgorithmParameters object used.
	 * @param content the data contained in the message.
	 */
	public EnvelopedData(String algorithm, String contentType, AlgorithmParameters parameters, byte[] content)
	{
		// Reading constructor: the version is always 0, and no originator info or unprotected
		// attributes are set. Recipients must be added with addRecipient.
		super(info);

		setValue(0, new AsnInteger(0));
		setValue(2, new RecipientInfos());
		setValue(3, new EncryptedContentInfo(contentType, algorithm, parameters, content));
	}

	/**
	 * Add a recipient to this enveloped data
	 *
	 * @param info the RecipientInfo object containing encrypted details of the session key.
	 */
	public void addRecipient(RecipientInfo info)
	{
		((RecipientInfos)getValue(2)).addValue(info);

		// Once the version is 2 it is never lowered, so the per-recipient version check is
		// skipped.
		if (getVersion() == AGREE)
		{
			return;
		}

		// a recipient info with a non-zero version raises the envelope version
		if (((AsnInteger)((AsnSequence)info.getChoice()).getValue(0)).getInt() > 0)
		{
			setValue(0, new AsnInteger(AGREE));
		}
	}

	/**
	 * Add a recipient to this enveloped data based on their key derivation
	 * certificate.
	 *
	 * @param key_der_cert the key derivation certificate of the recipient.
	 * @param wrapAlgorithm the algorithm used to wrap the session key
	 * @param kekAlgorithm the key encryption algorithm used to construct the kek.
	 * @param kekSpec the parameter spec related to kekAlgorithm.
	 * @param digestAlgorithm the digest algorithm used to create the kek.
	 * @param fixedInfoAlgorithm the fixed info encoder to use.
	 * @param fixedInfoSpec the parameters related to the above.
	 * @param kekLen the length of the key used in the KEK algorithm.
	 *
	 * @exception NoSuchAlgorithmException if there is no algorithm backing one of the named algorithms.
	 * @exception NoSuchProviderException if the provider could not be found
	 * @exception NoSuchPaddingException if a NoSuchPadding is generated by the implementation.
	 * @exception IllegalBlockSizeException if the KEK or the session key has the wrong length for the algorithm.
	 * @exception InvalidKeyException if the key cannot be translated into one understood by the provider.
	 * @exception InvalidAlgorithmParameterException if kekSpec cannot be used to construct an algorithm object.
	 * @exception InvalidKeySpecException if this can be thrown during key generation.
	 * @exception InvalidParameterSpecException if an error is generated during FixedInfo construction or parameter generation.
	 */
	public void addRecipient(Certificate key_der_cert, String wrapAlgorithm, String kekAlgorithm, AlgorithmParameterSpec kekSpec, String digestAlgorithm, String fixedInfoAlgorithm, AlgorithmParameters fixedInfoSpec, int kekLen)
		throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException, InvalidKeySpecException, InvalidParameterSpecException
	{
		// Recipients can only be added while the content encryption key is held in enc_key.
		// Otherwise an IllegalStateException is thrown.
		if (enc_key == null)
		{
			throw new IllegalStateException(CMSLogFacility.getString("ED_NoEncKey"));
		}

		addRecipient(new RecipientInfo(new KeyAgreeRecipientInfo(key_der_cert, enc_key, kekAlgorithm, null, kekSpec, wrapAlgorithm, null, fixedInfoSpec, kekLen)));
	}

	/**
	 * Add a recipient to this enveloped data using the key in its certificate,
	 * by key transport or key agreement depending on the algorithm.
	 *
	 * @param cert the certificate of the recipient.
	 * @param keyAlgorithm the algorithm to use, or null to derive it from the certificate's public key algorithm.
	 * @param alg_para the parameters for the algorithm, not mandated.
	 *
	 * @exception NoSuchAlgorithmException if no implementation of algorithm is available
	 * @exception NoSuchPaddingException if the padding passed in algorithm is unknown
	 * @exception IllegalBlockSizeException if the length of the data to be encoded is greater than the modulus of the key.
	 * @exception InvalidKeyException if the key is not parseable by the provider.
	 * @exception InvalidAlgorithmParameterException if the parameters are not suitable for the algorithm in use.
	 */
	public void addRecipient(Certificate cert, String keyAlgorithm, AlgorithmParameters alg_para)
		throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		if (enc_key == null)
			throw new IllegalStateException(CMSLogFacility.getString("ED_NoEncKey"));

		// A null keyAlgorithm is derived by mapping the certificate's public key algorithm from
		// the PublicKeyAlgorithms table to the KeyEncryptionAlgorithms table.
		if (keyAlgorithm == null)
		{
			keyAlgorithm = AsnAlgorithmMap.getName("PublicKeyAlgorithms", "KeyEncryptionAlgorithms", cert.getPublicKeyAlg());
		}

		// Every path either adds exactly one recipient or throws.
		switch (lookupAlgType(keyAlgorithm))
		{
		case ENCR:
			try
			{
				// Key transport is given the raw content key bytes (raw_enc_key). The agreement
				// branch below passes the key object enc_key instead.
				addRecipient(new RecipientInfo(new KeyTransRecipientInfo(cert, false, raw_enc_key, keyAlgorithm, alg_para)));
			}
			catch (AsnException e)
			{
				// The ASN.1 failure is logged and rethrown as an Error, since AsnException is not
				// among the declared exceptions.
				StaticLog.write(CMSLogFacility.getFacility(), 2, e);
				throw new Error(e.toString());
			}
			break;
		case AGREE:
			try
			{
				// Only the certificate, content key and algorithm are supplied. Every optional
				// agreement parameter is null and the key length is -1.
				addRecipient(new RecipientInfo(new KeyAgreeRecipientInfo(cert, enc_key, keyAlgorithm, null, null, null, null, null, -1)));
			}
			catch (InvalidParameterSpecException e)
			{
				// Parameter-spec and key-spec failures surface as InvalidKeyException because the
				// signature declares neither. A missing provider becomes an Error.
				StaticLog.write(CMSLogFacility.getFacility(), 2, e);
				throw new InvalidKeyException(e.toString());
			}
			catch (InvalidKeySpecException e)
			{
				StaticLog.write(CMSLogFacility.getFacility(), 2, e);
				throw new InvalidKeyException(e.toString());
			}
			catch (NoSuchProviderException e)
			{
				StaticLog.write(CMSLogFacility.getFacility(), 2, e);
				throw new Error(e.toString());
			}
			break;
		default:
			// lookupAlgType returns only ENCR or AGREE, or throws, so this branch needs a type
			// code without a case above.
			throw new Error(CMSLogFacility.getString("ED_InvAlgType", new Object[]{keyAlgorithm, new Integer(lookupAlgType(keyAlgorithm))}));
		}
	}

	/**
	 * Add a recipient to this enveloped data by key agreement between the
	 * originator's key and the recipient's certificate.
	 *
	 * @param originator the private key of this originator.
	 * @param originatorCert the originator's static certificate.
	 * @param recipientCert the certificate of the recipient.
	 * @param kekAlg the key encryption algorithm.
	 * @param wrapAlgorithm the algorithm used to wrap the session key.
	 * @param kekSpec the parameter spec related to kekAlg.
	 * @param digestAlgorithm the name of the digest algorithm used for the fixed info kdf.
	 * @param userKeyingAlgorithm the fixed info algorithm.
	 * @param fixedInfoSpec the parameters related to the above.
	 * @param keySize the length of the key used in the wrapping algorithm.
	 *
	 * @exception NoSuchAlgorithmException if there is no algorithm backing kekAlg.
	 * @exception NoSuchProviderException if the provider could not be found
	 * @exception NoSuchPaddingException if a NoSuchPadding is generated by the implementation.
	 * @exception IllegalBlockSizeException if the key has the wrong length for the algorithm.
	 * @exception InvalidKeyException if the key cannot be translated into one understood by the provider.
	 * @exception InvalidAlgorithmParameterException if kekSpec cannot be used to construct an algorithm object.
	 * @exception InvalidParameterSpecException if an error is generated during FixedInfo construction or parameter generation.
	 */
	public void addRecipient(PrivateKey originator, Certificate originatorCert, Certificate recipientCert, String kekAlg, String wrapAlgorithm, AlgorithmParameterSpec kekSpec, String digestAlgorithm, String userKeyingAlgorithm, AlgorithmParameters fixedInfoSpec, int keySize)
		throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException, InvalidParameterSpecException
	{
		if (enc_key == null)
			throw new IllegalStateException(CMSLogFacility.getString("ED_NoEncKey"));

		addRecipient(new RecipientInfo(new KeyAgreeRecipientInfo(originator, originatorCert, recipientCert, enc_key, kekAlg, null, kekSpec, wrapAlgorithm, null, fixedInfoSpec, keySize)));
	}

	/**
	 * Add a recipient to this enveloped data whose session key is wrapped
	 * with a previously shared symmetric key.
	 *
	 * @param key the symmetric key used to encrypt the session key.
	 * @param keyId the KEKIdentifier to associate with the key
	 * @param kekAlg the name of the algorithm the contents of the session key envelope are to be encrypted with.
	 * @param wrapAlgorithm the name of the algorithm used for wrapping the key.
	 * @param parameters the parameters for the algorithm, not mandated.
	 *
	 * @exception NoSuchAlgorithmException if no implementation of algorithm is available
	 * @exception NoSuchProviderException if the provider does not exist.
	 * @exception NoSuchPaddingException if the padding passed in algorithm is unknown
	 * @exception IllegalBlockSizeException if the key has the wrong length for the algorithm.
	 * @exception InvalidKeyException if the key is not parseable by the provider.
	 * @exception InvalidAlgorithmParameterException if the parameters are not suitable for the algorithm in use.
	 */
	public void addRecipient(SecretKey key, KEKIdentifier keyId, String kekAlg, String wrapAlgorithm, AlgorithmParameters parameters)
		throws NoSuchAlgorithmException ,NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		if (enc_key == null)
			throw new IllegalStateException(CMSLogFacility.getString("ED_NoEncKey"));

		// When kekAlg is null, the wrap algorithm name is used in its place.
		addRecipient(new RecipientInfo(new KEKRecipientInfo(key, keyId, enc_key, kekAlg != null ? kekAlg : wrapAlgorithm, null, parameters)));
	}

    /**
     * Turns the checked ClassNotFoundException into an Error. This lets it be called from static
     * field initializers, which cannot throw checked exceptions.
     */
    static Class loadClass(String name)
    {
		try {
			return  Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }

	/**
	 * Returns the first key agreement recipient info holding an encrypted key for cert, as decided
	 * by findRecipKey from the issuer, serial number and key identifier. Returns null if none
	 * matches.
	 */
	public KeyAgreeRecipientInfo findKARecipInfo(Certificate cert)
	{
        // member 1 of the TBS certificate is the serial number
        IssuerAndSerialNumber issuerSerial = new IssuerAndSerialNumber(cert.getIssuerName(), ((AsnInteger)cert.getTBSCertificate().getValue(1)).getBigInteger());
        byte[]                keyId = CertUtils.getKeyId(cert);

        RecipientInfos infos = (RecipientInfos)getValue(2);

        for (int i = 0; i != infos.size(); i ++)
        {
        	KeyAgreeRecipientInfo kari = ((RecipientInfo)infos.getValue(i)).getKeyAgreeRecipInfo();

        	if (kari != null)
        	{
        		RecipientEncryptedKey encKey = kari.getEncKeys().findRecipKey(issuerSerial, keyId);
        		if (encKey != null)
        		{
        			return kari;
        		}
        	}
        }

       	return null;
	}

	/**
	 * Returns the first KEK recipient info whose key identifier bytes equal keyId, or null when
	 * none does.
	 */
	public KEKRecipientInfo findKEKRecipInfo(byte[] keyId)
	{
        RecipientInfos infos = (RecipientInfos)getValue(2);

        for (int i = 0; i != infos.size(); i ++)
        {
        	KEKRecipientInfo kekri = ((RecipientInfo)infos.getValue(i)).getKEKRecipInfo();

        	if (kekri != null)
        	{
        		if (ArrayUtils.areEqual(kekri.getKEKId().getKeyId(), keyId))
        		{
        			return kekri;
        		}
        	}
        }

        return null;
	}

	/**
	 * Same search as findKARecipInfo, but over key transport recipients, matched through
	 * getRecipId().matches.
	 */
	public KeyTransRecipientInfo findKTRecipInfo(Certificate cert)
	{
        IssuerAndSerialNumber issuerSerial = new IssuerAndSerialNumber(cert.getIssuerName(), ((AsnInteger)cert.getTBSCertificate().getValue(1)).getBigInteger());
        byte[]                keyId = CertUtils.getKeyId(cert);

        RecipientInfos infos = (RecipientInfos)getValue(2);

        for (int i = 0; i != infos.size(); i ++)
        {
        	KeyTransRecipientInfo ktri = ((RecipientInfo)infos.getValue(i)).getKeyTransRecipInfo();

        	if (ktri != null)
        	{
        		if (ktri.getRecipId().matches(issuerSerial, keyId))
        		{
        			return ktri;
        		}
        	}
        }

		return null;
	}

	/**
	 * An octet string yields only its value bytes; any other object is encoded whole. Encoding
	 * failures are logged and become IllegalArgumentException.
	 */
	protected byte[] getCipherFood(AsnObject cipherText)
		throws IllegalArgumentException
	{
		if (cipherText instanceof AsnOctetString)
		{
			return ((AsnOctetString)cipherText).getValue();
		}

		try
		{
			return cipherText.encode(2);
		}
		catch (AsnException e)
		{
			StaticLog.write(CMSLogFacility.getFacility(), 2, e);
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Return the content inside an enveloped data object
	 *
	 * @param key the symmetric key used to encrypt the session key.
	 * @param keyId the key identifier associated with key.
	 * @param provider the provider to get the algorithm from
	 * @exception NoSuchAlgorithmException if the algorithm in the message cannot be found
	 * @exception NoSuchProviderException if the provider cannot be found
	 * @exception NoSuchPaddingException if an incompatable padding mode is posted
	 * @exception BadPaddingException if the padding is in some way incorrect or invalid
	 * @exception IllegalBlockSizeException if the ciphertext is not a multiple of the block size on decryption.
	 * @exception InvalidKeyException if the key passed in cannot be used.
	 * @exception InvalidAlgorithmParameterException if there is a problem with the parameters passed to the algorithm as it is being initialised.
	 * @return the decrypted content as an ASN.1 object.
	 */
	public AsnObject getContent(SecretKey key, byte[] keyId, String provider)
		throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException, InvalidAlgorithmParameterException
	{
		//
		// decrypt
		//
		byte[] text = decryptContent((EncryptedContentInfo)getValue(3), keyId, key, provider);

		// The "Data" type is compared case-insensitively and returned as an octet string around
		// the plaintext. Any other type is parsed by genContent, and any failure there surfaces as
		// IllegalArgumentException.
		if (getContentType().equalsIgnoreCase("Data"))
		{
			return new AsnOctetString(text);
		}

		try
		{
			return BaseEnvelopedData.genContent(getContentType(), text);
		}
		catch (Exception e)
		{
			StaticLog.write(CMSLogFacility.getFacility(), 5, e);
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Return the content type of this EnvelopedData.
	 *
	 * @return the type ID of the ASN.1 object contained in this EnvelopedData.
	 */
	public String getContentType()
	{
		return ((EncryptedContentInfo)getValue(3)).getContentType();
	}

	/**
	 * Return the raw content of an enveloped data object
	 *
	 * @param key the symmetric key used to encrypt the session key.
	 * @param provider the provider to get the algorithm from
	 * @exception NoSuchAlgorithmException if the algorithm in the message cannot be found
	 * @exception NoSuchProviderException if the provider cannot be found
	 * @exception NoSuchPaddingException if an incompatable padding mode is posted
	 * @exception BadPaddingException if the padding is in some way incorrect or invalid
	 * @exception IllegalBlockSizeException if the ciphertext is not a multiple of the block size on decryption.
	 * @exception InvalidKeyException if the key passed in cannot be used.
	 * @exception InvalidAlgorithmParameterException if there is a problem with the parameters passed to the algorithm as it is being initialised.
	 * @return a byte representation of the message.
	 */
	public byte[] getData(SecretKey key, String provider)
		throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException, InvalidAlgorithmParameterException
	{
		// Only "Data" content yields raw bytes; other types must go through getContent. No key
		// identifier is passed to decryptContent here.
		if (!getContentType().equalsIgnoreCase("Data"))
		{
			throw new IllegalStateException(CMSLogFacility.getString("ED_CTNotData", new Object[]{getContentType()}));
		}
		return decryptContent((EncryptedContentInfo)getValue(3), null, key, provider);
	}

	/**
	 * Return the secret key used for decryption
	 *
	 * @param cert the certificate for the recipient of the message
	 * @param priv_agree the private key related to cert.
	 * @param privKeysProvider the provider to get the algorithm from
	 * @exception NoSuchAlgorithmException if the algorithm in the message cannot be found
	 * @exception NoSuchProviderException if the provider cannot be found
	 * @exception NoSuchPaddingException if an incompatable padding mode is posted
	 * @exception BadPaddingException if the padding is in some way incorrect or invalid
	 * @exception IllegalBlockSizeException if the ciphertext is not a multiple of the block size on decryption.
	 * @exception InvalidKeyException if the key passed in cannot be used.
	 * @exception InvalidAlgorithmParameterException if there is a problem with the parameters passed to the algorithm as it is being initialised.
	 * @return a SecretKey object constructed from the key.
	 */
	public SecretKey getKey(Certificate cert, PrivateKey priv_agree, String privKeysProvider)
		throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, IllegalArgumentException, InvalidAlgorithmParameterException
	{
        //get key id
        IssuerAndSerialNumber            issuerSerial = new IssuerAndSerialNumber(cert.getIssuerName(), ((AsnInteger)cert.getTBSCertificate().getValue(1)).getBigInteger());
        byte[]                    keyId = CertUtils.getKeyId(cert);
		// The content encryption algorithm name is mapped to its secret key algorithm name, and
		// the recovered key is created under that name.
		String secretKeyAlgorithm = AsnAlgorithmMap.getName("ContentEncryptionAlgorithms", "SecretKeyAlgorithms", ((EncryptedContentInfo)getValue(3)).getAlgorithm());

		RecipientInfos             infos = (RecipientInfos)getValue(2);

        // Recipients are tried in order and the first match wins. Each entry is checked first as
        // key transport, then as key agreement.
        for (int i = 0; i != infos.size(); i ++)
        {
        	KeyTransRecipientInfo ktri = ((RecipientInfo)infos.getValue(i)).getKeyTransRecipInfo();

        	if (ktri != null)
        	{
        		if (ktri.getRecipId().matches(issuerSerial, keyId))
        		{
        			return  ktri.getKey(priv_agree, secretKeyAlgorithm, privKeysProvider);
        		}
        	}

			KeyAgreeRecipientInfo kari = ((RecipientInfo)infos.getValue(i)).getKeyAgreeRecipInfo();

			if (kari != null)
			{
                RecipientEncryptedKey  encKey = kari.getEncKeys().findRecipKey(issuerSerial, keyId);

				if (encKey != null)
				{
					// Certificates from the originator info are passed along as public key
					// certificates. Without originator info, null is passed.
					CertificateSet certs = null;
					if (getOriginatorInfo() != null)
					{
						certs = getOriginatorInfo().getCerts();
					}

					return kari.getKey(priv_agree, cert.getPublicKey(), encKey, null, privKeysProvider, secretKeyAlgorithm, (certs != null) ? certs.getPubKeyCerts() : null);
				}
			}
        }

        // If no recipient matches cert, an IllegalArgumentException naming the certificate is
        // thrown.
        throw new IllegalArgumentException(CMSLogFacility.getString("ED_RecNotFound", new Object[]{cert.toFriendlyString(4)}));
	}

	/**
	 * Return the secret key used for decryption
	 *
	 * @param key_enc the secret key used to encrypt the session key.
	 * @param keyId the key identifier associated with key_enc
	 * @param provider the provider to get the algorithm from
	 * @exception NoSuchAlgorithmException if the algorithm in the message cannot be found
	 * @exception NoSuchProviderException if the provider cannot be found
	 * @exception NoSuchPaddingException if an incompatable padding mode is posted
	 * @exception BadPaddingException if the padding is in some way incorrect or invalid
	 * @exception IllegalBlockSizeException if the ciphertext is not a multiple of the block size on decryption.
	 * @exception InvalidKeyException if the key passed in cannot be used.
	 * @exception InvalidAlgorithmParameterException if there is a problem with the parameters passed to the algorithm as it is being initialised.
	 * @return a SecretKey object constructed from the key.
	 */
	public SecretKey getKey(SecretKey key_enc, byte[] keyId, String provider)
		throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		String secretKeyAlgorithm = AsnAlgorithmMap.getName("ContentEncryptionAlgorithms", "SecretKeyAlgorithms", ((EncryptedContentInfo)getValue(3)).getAlgorithm());

		KEKRecipientInfo kekri = findKEKRecipInfo(keyId);

		if (kekri == null)
		{
        	// keyId appears in the message as colon-joined hex, so a two-byte identifier shows as
        	// two hex pairs separated by ':'.
        	throw new IllegalArgumentException(CMSLogFacility.getString("ED_KEKRecNotFound", new Object[]{ArrayUtils.toHex(keyId, ':')}));
		}

		SecretKey key = kekri.getKey(key_enc, secretKeyAlgorithm, provider);

		return key;
	}

    /**
     * Return the originator information associated with the message, or null
     * if it is absent.
     */
    public OriginatorInfo getOriginatorInfo()
    {
        return (OriginatorInfo)getValue(1);
    }

    /**
     * return the version of this EnvelopedData
     */
    public int getVersion()
    {
        // Member 0 holds 0 or 2, as set by the constructors and addRecipient.
        return ((AsnInteger)getValue(0)).getInt();
    }

    /**
     * Classifies an algorithm name as ENCR if a Cipher is available, otherwise AGREE if a
     * KeyAgreement is, otherwise throws IllegalArgumentException. A NoSuchAlgorithmException from
     * either probe is logged and only moves on to the next probe.
     */
    private static final int lookupAlgType(String algorithm)
    {
		try
		{
			// Cipher is probed first, so a name known to both services is always treated as key
			// transport. A null instance counts as unavailable.
			if (SecurityUtils.getPreferredInstance(cipherClass != null ? cipherClass : (cipherClass = loadClass("javax.crypto.Cipher")), algorithm) != null)
			{
				return ENCR;
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			StaticLog.write(CMSLogFacility.getFacility(), 6, e);
		}

		try
		{
			if (SecurityUtils.getPreferredInstance(keyAgreementClass != null ? keyAgreementClass : (keyAgreementClass = loadClass("javax.crypto.KeyAgreement")), algorithm) != null)
			{
				return AGREE;
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			StaticLog.write(CMSLogFacility.getFacility(), 6, e);
		}

        throw new IllegalArgumentException(CMSLogFacility.getString("ED_UnknownAlgType", new Object[]{algorithm}));
    }
}
