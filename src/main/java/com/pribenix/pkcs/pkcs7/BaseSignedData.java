package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * The logical expression of the <code>SignedData</code> object is as
 * follows:
 *
 * <blockquote><pre>
 * SignedData ::= SEQUENCE {
 *      version Version,
 *      digestAlgorithms DigestAlgorithmIdentifiers,
 *      contentInfo ContentInfo,
 *      certificates [0] IMPLICIT Certificates OPTIONAL,
 *      crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *      signerInfo SignerInfos
 * }
 * </pre></blockquote>
 *
 * @see PublicKey
 * @see BaseSignerInfos
 * @see BaseSignerInfo
 * @see AsnSequence
 * @see AsnTag
 */

public abstract class BaseSignedData
extends AsnSequence {
	/**
	 * Tag of the optional certificates member [0] in SignedData.
	 */
	public static final AsnTag certsTag = new AsnTag((long) 0, false);
	/**
	 * Tag of the optional crls member [1] in SignedData.
	 */
	public static final AsnTag crlsTag = new AsnTag((long) 1, false);
	/**
	 * Filled on first use by classForName and reused afterwards.
	 */
	static Class signatureClass;
	static Class messageDigestClass;

	protected BaseSignedData(final AsnMember[] members) {
		super(members);
	}

	/**
	 * Adds an X.509 <code>Certificate</code> object for the validation of the
	 * subsequent signatures.
	 *
	 * @param newCert a valid <code>Certificate</code> to be added
	 * @see Certificate
	 */

	public abstract void addCert(Certificate newCert);

	/**
	 * Adds a signature to the corresponding <code>SignerInfos</code> object.
	 * This method simply calls the method with exactly the same parameters but
	 * has a default value of <b>null</b> for the <code>sigFood</code> and
	 * both attribute sets, so the internal content is signed and no
	 * attributes are used in the signing mechanism.
	 *
	 * @param digestAlgor the signature algorithm, looked up in the
	 * <i>SignatureAlgorithms</i> identifier table
	 * @param pk the signer's private key
	 * @param cert the signer's own certificate
	 * @exception NoSuchAlgorithmException if the corresponding objects from
	 * the <code>java.security.Signature</code> is not found
	 * @exception InvalidKeyException if the private key is not correct
	 * @exception SignatureException if any error occurs in either
	 * calculating/encoding the signature or producing the objects for the
	 * BaseSignerInfo
	 * @see PrivateKey
	 * @see Certificate
	 * @see Signature
	 */

	public void addSignature(final String digestAlgor, final PrivateKey pk, final Certificate cert)
		throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		addSignature(digestAlgor, pk, cert, null);
	}

	/**
	 * Adds a signature to the corresponding <code>SignerInfos</code> object.
	 * This method simply calls the method with exactly the same parameters but
	 * has a default value of <b>null</b> for the
	 * <code>authenticatedAttributes</code> and
	 * <code>unauthenticatedAttributes</code>, so no attributes are used in
	 * the signing mechanism.
	 *
	 * @param digestAlgor the signature algorithm, looked up in the
	 * <i>SignatureAlgorithms</i> identifier table
	 * @param pk the signer's private key
	 * @param cert the signer's own certificate
	 * @param sigFood the actual bits of the thing that is going to be signed,
	 * if null is entered, then the sigFood will be defined as the internal
	 * "content" of the <b>BaseSignedData</b> object
	 * @exception NoSuchAlgorithmException if the corresponding objects from
	 * the <code>java.security.Signature</code> is not found
	 * @exception InvalidKeyException if the private key is not correct
	 * @exception SignatureException if any error occurs in either
	 * calculating/encoding the signature or producing the objects for the
	 * BaseSignerInfo
	 * @see PrivateKey
	 * @see Certificate
	 * @see Signature
	 */

	public void addSignature(final String digestAlgor, final PrivateKey pk, final Certificate cert, final byte[] sigFood)
		throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		addSignature(digestAlgor, pk, cert, sigFood, null, null);
	}

	/**
	 * Adds a signature to the corresponding <code>SignerInfos</code> object.
	 *
	 * @param digestAlgor the signature algorithm, looked up in the
	 * <i>SignatureAlgorithms</i> identifier table
	 * @param pk the signer's private key
	 * @param cert the signer's own certificate
	 * @param sigFood the actual bits of the thing that is going to be signed,
	 * if null is entered, then the sigFood will be defined as the internal
	 * "content" of the <b>BaseSignedData</b> object
	 * @param aA the optional authenticated Attributes upon which the signature
	 * is calculated
	 * @param uA the optional unauthenticated Attributes, these Attributes
	 * are not covered by the signature
	 * @exception NoSuchAlgorithmException if the corresponding objects from
	 * the <code>java.security.Signature</code> is not found
	 * @exception InvalidKeyException if the private key is not correct
	 * @exception SignatureException if any error occurs in either
	 * calculating/encoding the signature or producing the objects for the
	 * BaseSignerInfo
	 * @see PrivateKey
	 * @see Certificate
	 * @see Signature
	 */

	public void addSignature(
		final String digestAlgor,
		final PrivateKey pk,
		final Certificate cert,
		final byte[] sigFood,
		final Attributes aA,
		final Attributes uA)
		throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		// formal signature algorithm name
		final String algName = AsnIdentifierMap.getName("SignatureAlgorithms", digestAlgor);

		// preparing the signer
		final Signature signature =
			(Signature) SecurityUtils.getPreferredInstance(
				(signatureClass != null) ? signatureClass : (signatureClass = classForName("java.security.Signature")),
					algName
			);
		// The signer is initialised here. The overloads that take a Signature expect this already
		// done, with sign() not yet called.
		signature.initSign(pk);
		addSignature(signature, cert, sigFood, aA, uA);
	}

	/**
	 * Adds a signature to the corresponding <code>SignerInfos</code> object.
	 * This method simply calls the method with exactly the same parameters but
	 * has a default value of <b>null</b> for the <code>sigFood</code> and
	 * both attribute sets.
	 *
	 * @param signature the corresponding <code>Signature</code> that is
	 * initialized with the appropriate private key, however, the
	 * <code>Signature.sign()</code> method is not called upon it
	 * @param cert the signer's own certificate
	 * @exception SignatureException if any exception occurs in calculating
	 * the signature
	 * @see Certificate
	 * @see Signature
	 */

	public void addSignature(final Signature signature, final Certificate cert)
		throws SignatureException {
		addSignature(signature, cert, null, null, null);
	}

	/**
	 * Adds a signature to the corresponding <code>SignerInfos</code> object.
	 * This method simply calls the method with exactly the same parameters but
	 * has a default value of <b>null</b> for the
	 * <code>authenticatedAttributes</code> and
	 * <code>unauthenticatedAttributes</code>, so no attributes are used in
	 * the signing mechanism.
	 *
	 * @param signature the corresponding <code>Signature</code> that is
	 * initialized with the appropriate private key, however, the
	 * <code>Signature.sign()</code> method is not called upon it
	 * @param cert the signer's own certificate
	 * @param sigFood the actual bits of the thing that is going to be signed,
	 * if null is entered, then the sigFood will be defined as the internal
	 * "content" of the <b>BaseSignedData</b> object
	 * @exception SignatureException if any exception occurs in calculating
	 * the signature
	 * @see Certificate
	 * @see Signature
	 */

	public void addSignature(final Signature signature, final Certificate cert, final byte[] sigFood)
		throws SignatureException {
		addSignature(signature, cert, sigFood, null, null);
	}

	/**
	 * Adds a signature to the corresponding <code>BaseSignerInfos</code> object.
	 *
	 * @param signature the corresponding <code>Signature</code> that is
	 * initialized with the appropriate private key, however, the
	 * <code>Signature.sign()</code> method is not called upon it
	 * @param cert the signer's own certificate
	 * @param sigFood the actual bits of the thing that is going to be signed,
	 * if null is entered, then the sigFood will be defined as the internal
	 * "content" of the <b>BaseSignedData</b> object
	 * @param aA the optional authenticated Attributes upon which the signature
	 * is calculated
	 * @param uA the optional unauthenticated Attributes, these Attributes
	 * are not covered by the signature
	 * @see Certificate
	 * @see Signature
	 */

	public abstract void addSignature(
		final Signature signature,
		final Certificate cert,
		final byte[] sigFood,
		final Attributes aA,
		final Attributes uA)
		throws SignatureException;

	/**
	 * Registers the digest algorithm, completes the authenticated attributes
	 * with <code>ContentType</code> and <code>MessageDigest</code> where they
	 * are missing, and calculates the signature.
	 */

	protected byte[] calculateSignature(
		final Signature signature,
		final String algName,
		final DigestAlgorithmIdentifier digestAlgorithm,
		final Attributes aA,
		final byte[] sigFood)
		throws SignatureException {
		// Member 1 is digestAlgorithms. The algorithm is added only if no equal entry is present,
		// so repeated signers with one digest share one entry.
		final DigestAlgorithmIdentifiers digestAids = (DigestAlgorithmIdentifiers) getValue(1);
		int i;
		for (i = 0; i < digestAids.size(); i++) {
			if (digestAids.getValue(i).equals(digestAlgorithm))
				break;
		}
		// The loop ran past the end, so the algorithm is new.
		if (i >= digestAids.size())
			digestAids.addValue((AsnObject) digestAlgorithm);

		// the Attributes calculating part
		if (aA != null) {
			// A caller-supplied ContentType attribute is kept. Otherwise the content type
			// identifier is copied from member 0 of the contentInfo (member 2).
			if (aA.findFirst("ContentType") == null) {
				final AsnSetOf aTVs = (AsnSetOf) new AsnSetOfAny();
				// the content type OID is taken from the BaseContentInfo
				aTVs.addValue(((BaseContentInfo) getValue(2)).getValue(0));
				aA.addValue(new Attribute("ContentType", aTVs));
			}

			// A caller-supplied MessageDigest attribute is kept unchecked. Otherwise it is
			// computed with algName over sigFood, or over the internal content when sigFood is
			// null.
			if (aA.findFirst("MessageDigest") == null) {
				byte[] digestedContent;
				try {
					if (sigFood != null) {
						digestedContent =
							((MessageDigest) SecurityUtils.getPreferredInstance(
								(messageDigestClass != null)
									? messageDigestClass
									: (messageDigestClass =
										classForName("java.security.MessageDigest")),
								algName
							)).digest(sigFood);
					} else {
						digestedContent =
							((MessageDigest) SecurityUtils.getPreferredInstance(
								(messageDigestClass != null)
									? messageDigestClass
									: (messageDigestClass =
										classForName("java.security.MessageDigest")),
								algName
							)).digest(getSigFood());
					}
				} catch (NoSuchAlgorithmException e) {
					// An unknown digest algorithm surfaces as a SignatureException, the only
					// checked exception this method declares.
					PKCS7LogFacility.log(5, e);
					throw new SignatureException(e.toString());
				}

				final AsnSetOf aTVs = (AsnSetOf) new AsnSetOfAny();
				// the digest is stored as an OCTET STRING value
				aTVs.addValue((AsnObject) new AsnOctetString(digestedContent));
				aA.addValue(new Attribute("MessageDigest", aTVs));
			}
		}

		// With attributes, the signature covers their encoding rather than the content. The
		// content is bound only through the MessageDigest attribute, so both attributes must be
		// completed before this encoding.
		byte[] signFood;
		if (aA != null) {
			try {
				signFood = aA.encode(2);
			} catch (IOException e) {
				PKCS7LogFacility.log(5, e);
				throw new SignatureException(e.toString());
			}
		} else {
			// Without attributes, the content bytes themselves are signed.
			if (sigFood != null) {
				signFood = sigFood;
			} else {
				signFood = getSigFood();
			}
		}
		signature.update(signFood);
		return (signature.sign()); // signature is calculated
	}

	/**
	 * A missing platform class is turned into an unchecked NoClassDefFoundError.
	 */
	static Class classForName(final String cname) {
		try {
			return Class.forName(cname);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	/**
	 * The method is for searching corresponding <code>Certificate</code> for
	 * the <code>SignerInfo</code>.
	 *
	 * @exception SignatureException if the corresponding <code>Certificate</code>
	 * cannot be found.
	 */

	protected abstract Certificate findCert(BaseSignerInfo sI, Certificate[] cert)
		throws SignatureException;

	/**
	 * To retrieve the content.
	 *
	 * @return the content information of the <code>BaseSignedData</code> as an
	 * <code>AsnObject</code>.
	 */

	public abstract AsnObject getContent();

	/**
	 * To retrieve the <code>ContentType</code>.
	 *
	 * @return the <code>ContentType</code> information of the
	 * <code>BaseSignedData</code> as a <code>String</code>.
	 */

	public String getContentType() {
		// Member 2 is the contentInfo.
		return (((BaseContentInfo) getValue(2)).getContentType());
	}

	/**
	 * Same as <code>getContent</code>, but expecting the content a raw byte
	 * array.
	 *
	 * @see #getContent()
	 */

	public byte[] getData() {
		// Only Data content is returned as raw bytes. Any other content type is a state error.
		if (!getContentType().equalsIgnoreCase("Data"))
			throw new IllegalStateException(PKCS7LogFacility.format("ED_CTNotData", getContentType()));
		// Data content is expected to be an OCTET STRING. A null content yields null.
		final AsnOctetString content = (AsnOctetString) getContent();
		if (content == null) {
			return (null);
		} else {
			return (content.getValue());
		}
	}

	/**
	 * Constructs the appropriate object from the content described within the
	 * <code>SignedData</code> object for verifying the existing signatures.
	 * This is only useful when there is no detached content available.
	 *
	 * @return the corresponding signable information from the BaseSignedData
	 * object
	 * @exception SignatureException if any error occurs in either
	 * calculating/encoding the signature
	 */

	protected abstract byte[] getSigFood()
		throws SignatureException;

	/**
	 * To verify a given BaseSignerInfo and its corresponding signature within
	 * the <b>BaseSignedData</b> object.
	 *
	 * @param si the BaseSignerInfo to be verified
	 * @param cert the public key of the signer to be used for the verification
	 * @param sigFood same as the <code>addSignature</code> method
	 * @exception SignatureException if the <code>java.security.Signature</code>
	 * class fails to initialize, update, or verify the signature
	 */

	protected boolean verifySignature(final BaseSignerInfo si, final PublicKey cert, final byte[] sigFood)
		throws SignatureException {
		final Signature sig;
		try {
			// Any failure here, including the NullPointerException from getSignatureAlg when no
			// algorithm pair matches, becomes a SignatureException.
			sig =
				(Signature) SecurityUtils.getPreferredInstance(
					(signatureClass != null)
						? signatureClass
						: (signatureClass = classForName("java.security.Signature")),
							si.getSignatureAlg()
				);
			sig.initVerify(cert);
		} catch (Exception e) {
			PKCS7LogFacility.log(5, e);
			throw new SignatureException(e.toString());
		}
		final Attributes aA = si.getAuthAttributes();
		// Mirrors calculateSignature. When authenticated attributes are present, the signature is
		// checked over their encoding, not over the content.
		if (aA != null) {
			try {
				sig.update(aA.encode(2));
			} catch (IOException e) {
				PKCS7LogFacility.log(5, e);
				throw new SignatureException(e.toString());
			}
		} else {
			if (sigFood != null) {
				sig.update(sigFood);
			} else {
				sig.update(getSigFood());
			}
		}

		// A bad signature returns false rather than throwing.
		if (!sig.verify(si.getSignature())) {
			return (false);
		}

		// The signature over the attributes says nothing about the content itself. The stored
		// digest must equal a digest recomputed over the content.
		if (aA != null) {
			byte[] odOD; // original digest of data
			final AsnSetOf aTVs = aA.findFirst("MessageDigest");
			// A missing or empty MessageDigest attribute is an error, not a failed verification.
			if ((aTVs == null) || (aTVs.size() == 0))
				throw new SignatureException(PKCS7LogFacility.format("SD_MissingMsgDig"));

			// Only the first value of the attribute is compared.
			odOD = ((AsnOctetString) aTVs.getValue(0)).getValue();

			byte[] rD; // real digest of data fields
			try {
				final MessageDigest mD =
					(MessageDigest) SecurityUtils.getPreferredInstance(
						(messageDigestClass != null)
							? messageDigestClass
							: (messageDigestClass =
								classForName("java.security.MessageDigest")),
								si.getDigestAlg()
					);

				// Same content choice as in signing: sigFood if given, else the internal content.
				if (sigFood != null) {
					mD.update(sigFood);
				} else {
					mD.update(getSigFood());
				}
				rD = mD.digest();
			} catch (Exception e) {
				PKCS7LogFacility.log(5, e);
				throw new SignatureException(e.toString());
			}
			return (ArrayUtils.areEqual(odOD, rD));
		}

		return (true);
	}

	/**
	 * To verify a given BaseSignerInfo and its corresponding signature within
	 * the <b>BaseSignedData</b> object.
	 *
	 * @param si the BaseSignerInfo to be verified
	 * @param cert the <code>Certificate</code> list in which the signer's
	 * certificate is searched for the verification
	 * @param sigFood same as the <code>addSignature</code> method
	 * @exception SignatureException if the <code>java.security.Signature</code>
	 * class fails to initialize, update, or verify the signature
	 */

	public boolean verifySignature(final BaseSignerInfo si, final Certificate[] cert, final byte[] sigFood)
		throws SignatureException {
		PublicKey tempPublicKey = null;
		try {
			// findCert throws a SignatureException when no certificate matches. getPublicKey's
			// NoSuchAlgorithmException is converted to a SignatureException too.
			tempPublicKey = findCert(si, cert).getPublicKey();
		} catch (NoSuchAlgorithmException e) {
			PKCS7LogFacility.log(5, e);
			throw new SignatureException(e.toString());
		}
		final PublicKey pK = tempPublicKey;
		return (verifySignature(si, pK, sigFood));
	}

	/**
	 * To verify those BaseSignerInfos and their corresponding signatures
	 * within the <b>BaseSignedData</b> object.
	 *
	 * @param cert the <code>Certificate</code> List to be used for the
	 * verification
	 * @exception SignatureException if the <code>java.security.Signature</code>
	 * class fails to initialize, update, or verify the
	 * signature Or the <code>BaseSignedData</code> object does not grasp a
	 * content <code>byte[]</code>.
	 */

	public boolean verifySignatures(final Certificate[] cert)
		throws SignatureException {
		return (verifySignatures(cert, null));
	}

	/**
	 * To verify those BaseSignerInfos and their corresponding signatures
	 * within the <b>BaseSignedData</b> object.
	 *
	 * @param cert the <code>Certificate</code> List to be used for the
	 * verification
	 * @param content the array of bytes that is used as the signed data,
	 * this will replace the content stored within the <b>BaseSignedData</b>
	 * object
	 * @exception SignatureException if the <code>java.security.Signature</code>
	 * class fails to initialize, update, or verify the
	 * signature Or the <code>BaseSignedData</code> object does not grasp a
	 * content <code>byte[]</code>.
	 */

	public boolean verifySignatures(final Certificate[] cert, final byte[] content)
		throws SignatureException {
		// Member 5 is the signerInfos. With no signers the result is false, so unsigned data never
		// verifies.
		final AsnSetOf sIs = (BaseSignerInfos) getValue(5);
		if (sIs.size() == 0)
			return (false);
		// Every signer must verify. The first failure ends the loop with false.
		for (int i = 0; i < sIs.size(); i++) {
			if (verifySignature((BaseSignerInfo) sIs.getValue(i), cert, content)) {
				;
			} else {
				return (false);
			}
		}
		return (true);
	}
}
