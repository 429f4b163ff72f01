package com.pribenix.smime;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.security.SecurityUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * RFC 2634 puts forward a couple of attributes (ESS) that are extensions to the
 * CMS using PKCS#9 or other.
 * <p>
 * <p>
 * This class is the nested sequence (type SEQUENCE) that resides in one of the
 * attributes.
 */
public class ESSCertID extends AsnSequence {

	/**
	 * Defines the certificate hash.
	 */
	public static final String HASH = "Certificate Hash";

	/**
	 * Defines the certificates issuer serial information.
	 */
	public static final String ISSUER_SERIAL = "Issuer Serial";

	/**
	 * Stores the static information about the AsnSequence.
	 */
	private static AsnMember info[] = { new AsnMember(ESSCertID.asnOctetStringClass != null ? ESSCertID.asnOctetStringClass
			: (ESSCertID.asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")), HASH,
			false),
			new AsnMember(
					ESSCertID.signingIssuerSerialClass != null ? ESSCertID.signingIssuerSerialClass
							: (ESSCertID.signingIssuerSerialClass = classForName("com.pribenix.smime.SigningIssuerSerial")),
					ISSUER_SERIAL, true) };

	static Class asnOctetStringClass;

	static Class signingIssuerSerialClass;

	/**
	 * Resolved only when the hashing constructor runs.
	 */
	static Class messageDigestClass;

	/**
	 * Empty constructor for object instantiation.
	 */
	public ESSCertID() {
		// Position 0 is the mandatory hash and position 1 the optional issuer serial.
		super(info);
	}

	/**
	 * Constructs a ESSCertID object using the relevant members of the
	 * Sequence.
	 *
	 * @param anyObject
	 *            is the certificate from which the hash generated
	 * @param si
	 *            is the issuer serial of the signing certificate
	 *            (may be null)
	 * @throws NoSuchAlgorithmException if algorythm not found
	 * @throws AsnException is thrown when the object cannot be encoded
	 */
	public ESSCertID(AsnObject anyObject, SigningIssuerSerial si)
			throws NoSuchAlgorithmException, AsnException {
		super(info);

		// Uses the preferred provider for SHA1, so the hash is always 20 bytes.
		MessageDigest md = (MessageDigest) SecurityUtils
				.getPreferredInstance(
						messageDigestClass != null ? messageDigestClass
								: (messageDigestClass = classForName("java.security.MessageDigest")),
						"SHA1");
		// The hash covers the full encoding of the given object, not only its content bytes.
		byte dg[] = md.digest(anyObject.encode(2));

		AsnOctetString aos = new AsnOctetString(dg);

		setValue(0, aos);

		// With a null issuer serial, position 1 stays unset and getIssuerSerial returns null.
		if (si != null)
			setValue(1, si);
	}

	/**
	 * Constructs a ESSCertID object using the relevant members of the
	 * Sequence.
	 *
	 * @param ao
	 *            is the octetstring of the certificate hash
	 * @param si
	 *            is the issuer serial of the signing certificate
	 *            (may be null)
	 */
	public ESSCertID(AsnOctetString ao, SigningIssuerSerial si) {
		super(info);

		// The octet string is stored as given and is not checked for length.
		setValue(0, ao);

		if (si != null)
			setValue(1, si);
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Returns the certificate hash value.
	 *
	 * @return the AsnOctetString object in this sequence
	 */
	public AsnOctetString getHash() {
		return (AsnOctetString) getValue(0);
	}

	/**
	 * Returns the certificate hash bytes.
	 *
	 * @return the byte[] of the hash object held in this sequence
	 */
	public byte[] getHashBytes() {
		return ((AsnOctetString) getValue(0)).getValue();
	}

	/**
	 * Returns the signer info for the issuer serial.
	 *
	 * @return the SigningIssuerSerial object in this sequence
	 */
	public SigningIssuerSerial getIssuerSerial() {
		// Null when the optional issuer serial was never set.
		if (getValue(1) != null)
			return (SigningIssuerSerial) getValue(1);

		return null;
	}
}
