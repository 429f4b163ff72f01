package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

/**
 *
 *<pre>
 * ProofOfPossession ::= CHOICE {
 *    raVerified        [0] NULL,
 *    --- used if the RA has already verified that the requester is in
 *    --- possession of the private key
 *    signature         [1] POPOSigningKey,
 *    keyEncipherment   [2] POPOPrivKey,
 *    keyAgreement      [3] POPOPrivKey,
 *    --- Under consideration for deletion (theoretical problem - to sign
 *    --- with a public key it may be necessary to perform a series of
 *    --- decryptions) and lack of clarity about the algorithm identifier
 *    --- to put in the AlgorithmIdentifier field of SignByEncryptCert
 *    -- For keyEncipherment and keyAgreement, it may not be possible
 *    --   to discover the algorithm identifier of the algorithm with
 *    --   which the proof-of-possession is to be computed simply by
 *    --   examining the protocolEncrKey field.  This problem can be
 *    --   solved by using an AlgorithmIdentifier for the
 *    --   protocolEncrKey field instead of a raw BIT STRING.  Or by
 *    --   requiring knowledge of the encryption algorithm associated
 *    --   with the protocol public encryption key as a pre-condition
 *    --   for issuance of a certificate for that key.
 *    signByEncrCert    [4] SignByEncryptCert
 *}
 *</pre>
 *@value raVerified   the name of the <i>Registration Authority Verified</i> element
 *@value signature   the name of the <i>Signature</i> element
 *@value keyEncipherment   the name of the <i>Encipherment</i> element
 *@value keyAgreement   the name of the <i>Agreement</i> element
 */
public class ProofOfPossession
	extends AsnChoice {

	/**
	 * These names cover five alternatives. TRUSTED_VERIFIED has no counterpart in the CHOICE
	 * listed above.
	 */
	public static final String RA_VERIFIED = "Registration Authority Verified";
	public static final String SIGNATURE = "Signature";
	public static final String ENCIPHERMENT = "Encipherment";
    public static final String AGREEMENT = "Agreement";
	public static final String TRUSTED_VERIFIED = "Verified By A Trusted Entity";

    /**
     * The tag, not the value's class, tells the alternatives apart: ENCIPHERMENT and AGREEMENT
     * both hold a POPOPrivKey.
     */
    public static final AsnTag tagVerified = new AsnTag(0L, false);
    public static final AsnTag tagSignature = new AsnTag(1L, false);
    public static final AsnTag tagEncipherment = new AsnTag(2L, false);
    public static final AsnTag tagAgreement = new AsnTag(3L, false);
    /**
     * Unlike the others, this tag is built with the three-argument constructor. Its number 10
     * differs from the numbers 0 to 3 used above.
     */
    public static final AsnTag tagTrustedVerified = new AsnTag(192, 10L, false);

	/**
	 * Order follows the tag numbers 0 to 3, with the extra alternative last. RA_VERIFIED holds an
	 * AsnNull, so choosing it carries no content. The array is protected so subclasses can pass it
	 * to super.
	 */
	protected static AsnMember[] info = {
		new AsnMember(
        (ProofOfPossession.asnNullClass != null) ? ProofOfPossession.asnNullClass :
				(ProofOfPossession.asnNullClass = loadClass("com.pribenix.asn.AsnNull")),
            RA_VERIFIED, tagVerified, false),
		new AsnMember(
        (ProofOfPossession.popoSigningKeyClass != null) ? ProofOfPossession.popoSigningKeyClass :
				(ProofOfPossession.popoSigningKeyClass = loadClass("com.pribenix.pkix.crmf.POPOSigningKey")),
			SIGNATURE, tagSignature, false),
		new AsnMember(
        (ProofOfPossession.popoPrivKeyClass != null) ? ProofOfPossession.popoPrivKeyClass :
                (ProofOfPossession.popoPrivKeyClass = loadClass("com.pribenix.pkix.crmf.POPOPrivKey")),
			ENCIPHERMENT, tagEncipherment, false),
		new AsnMember(
        (ProofOfPossession.popoPrivKeyClass != null) ? ProofOfPossession.popoPrivKeyClass :
                (ProofOfPossession.popoPrivKeyClass = loadClass("com.pribenix.pkix.crmf.POPOPrivKey")),
			AGREEMENT, tagAgreement, false),
        new AsnMember(
            (ProofOfPossession.asnBooleanClass != null) ? ProofOfPossession.asnBooleanClass :
				(ProofOfPossession.asnBooleanClass = loadClass("com.pribenix.asn.AsnBoolean")),
            TRUSTED_VERIFIED, tagTrustedVerified, false) };

    /**
     * popoPrivKeyClass is loaded by the third member and reused by the fourth, so the class is
     * looked up once.
     */
    static Class asnNullClass;
    static Class popoSigningKeyClass;
    static Class popoPrivKeyClass;
    static Class asnBooleanClass;

	/**
	 *Creates a default ProofOfPossession object.
	 */
	public ProofOfPossession() {
		super(info);
		}


	/**
	 *Creates a ProofOfPossession object from a tag and a value.
	 *@param tag the identifying tag
	 *@param v the ASN.1 object
	 */
	public ProofOfPossession(AsnTag tag, AsnObject v) {
		// tag picks the alternative that v fills, so v must be of the class listed in info for
		// that tag.
		super(info, tag, v);
		}

    static Class loadClass(String s) {
		try {
			return Class.forName(s);
			}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
			}
		}

	}
