package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

/**
 * The <code>SignerInfo</code> type holds the information about one signer
 * of a <code>SignedData</code> object. The ASN.1 notation of this
 * BaseSignerInfo type is as follows:
 *
 * <blockquote><pre>
 * SignerInfo ::= SEQUENCE {
 *      version Version,
 *      issuerAndSerialNumber IssuerAndSerialNumber,
 *      digestAlgorithm DigestAlgorithmIdentifier,
 *      authenticatedAttributes [0] IMPLICIT Attributes OPTIONAL,
 *      digestEncryptionAlgorithm DigestEncryptionAlgorithmIdentifier,
 *      encryptedDigest EncryptedDigest,
 *      unauthenticatedAttributes [1] IMPLICIT Attributes OPTIONAL
 * }
 * </pre></blockquote>
 *
 * @see BaseSignedData
 */

public abstract class BaseSignerInfo
extends AsnSequence {
	/**
	 * Tag of the optional authenticatedAttributes member [0].
	 */
	public static final AsnTag tagAuthAttributes = new AsnTag((long) 0, false);
	/**
	 * Tag of the optional unauthenticatedAttributes member [1].
	 */
	public static final AsnTag tagUnauthAttributes = new AsnTag((long) 1, false);

	protected BaseSignerInfo(AsnMember[] members) {
		super(members);
	}

	/**
	 * When a signature is being generated, there will have in some cases
	 * additional data that it is desirable to sign along with the
	 * ordinary document. In this case the authenticated attributes are used as
	 * the <i>sigFood</i> to the signature.
	 *
	 * @return the authenticated attributes of the BaseSignerInfo
	 * @see Attributes
	 */

	public Attributes getAuthAttributes() {
		// Member 3. Callers treat a null result as "no authenticated attributes", which switches
		// verification to signing the content directly.
		return ((Attributes) getValue(3));
	}

	/**
	 * To get the digest algorithm of this signature, the digest algorithm is
	 * applied to the sigFood to calculate the Original Digest Of Data, then
	 * the Original Digest Of Data is encrypted with the signer's private key.
	 *
	 * <blockquote><pre>
	 * DigestAlgorithmIdentifier ::= AlgorithmIdentifier
	 * </pre></blockquote>
	 *
	 * @return a string representation of the digest algorithm of this
	 * BaseSignerInfo object
	 */

	public String getDigestAlg() {
		// Member 2 is the digestAlgorithm.
		AlgorithmIdentifier id = (AlgorithmIdentifier) getValue(2);
		return (id.getAlgorithm());
	}

	/**
	 * To get the encryption algorithm of this signature, the Encrypted Digest
	 * is derived from encrypting the Original Digest Of Data with the
	 * signer's private key, thus the encryption algorithm refers to the one
	 * the signer used to encrypt the Original Digest Of Data.
	 *
	 * <blockquote><pre>
	 * DigestEncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
	 * </pre></blockquote>
	 *
	 * @return a string representation of the encryption algorithm of this
	 * BaseSignerInfo object
	 */

	public String getEncryptionAlg() {
		// Member 4 is the digestEncryptionAlgorithm.
		AlgorithmIdentifier id = (AlgorithmIdentifier) getValue(4);
		return (id.getAlgorithm());
	}

	/**
	 * To get the signature of this BaseSignerInfo.
	 *
	 * <blockquote><pre>
	 * EncryptedDigest ::= OCTET STRING
	 * </pre></blockquote>
	 *
	 * @return the Enciphered Digest in a byte array
	 * @see BaseSignedData
	 */

	public byte[] getSignature() {
		// Member 5 is the encryptedDigest OCTET STRING.
		AsnOctetString data = (AsnOctetString) (getValue(5));
		return (data.getValue());
	}

	/**
	 * To get the signature algorithm used of this signature represented in its
	 * <code>java.security.Signature</code> string form, derived from the
	 * digest and the encryption algorithms.
	 *
	 * @return the signature algorithm represented as a string
	 * @throws NullPointerException if an appropriate entry in the
	 * <code>SignatureAlgorithmMap</code> is not found
	 */

	public String getSignatureAlg()
		throws NullPointerException {
		// The signature name comes from the pair of digest and encryption algorithm names. A pair
		// missing from the map yields null here.
		String sigAlg =
			SignatureAlgorithmMap.getSigAlg(getDigestAlg(), getEncryptionAlg());
		if (sigAlg == null) {
			// A missing mapping is reported as an unchecked NullPointerException carrying both
			// algorithm names.
			throw new NullPointerException(PKCS7LogFacility.format(
				"SI_NoSigAlgFound",
					getDigestAlg(),
					getEncryptionAlg()
			));
		} else {
			return (sigAlg);
		}
	}

	/**
	 * Additional data attached to the signer information that is not
	 * covered by the signature. Since the unauthenticated attributes are
	 * not authenticated during the signature calculation process, the validity
	 * of the <code>Attribute</code> values is questionable.
	 *
	 * @return the unauthenticated attributes of the BaseSignerInfo
	 * @see Attributes
	 */

	public Attributes getUnauthAttributes() {
		// Member 6. It may be null when no unauthenticated attributes are present.
		return ((Attributes) getValue(6));
	}
}
