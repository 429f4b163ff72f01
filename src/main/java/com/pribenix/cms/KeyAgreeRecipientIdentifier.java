package com.pribenix.cms;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.utils.ArrayUtils;

/** The <code>KeyAgreeRecipientIdentifier</code> class
 * is used to determine which of several possible keying materials
 * is to be used to decrypt the message. It
 * may not be the actual key but is a way to select the key
 * from among several possible keys.<p>
 * The choice is between an issuer and serial number (certificate) and a
 * recipient key identifier.
 */
public class KeyAgreeRecipientIdentifier extends AsnChoice {
   /** The member name for the <code>Issuer And Serial Number</code> field */
    public static final String ISSUER_AND_SERIAL = "Issuer And Serial Number";
   /** The member name for the <code>Recipient Key Identifier</code> field */
    public static final String RECIP_KEY_ID = "Recipient Key Identifier";

   /** The global tag for the recipient key identifier */
    public static final AsnTag recipKeyIdTag = new AsnTag(0L, false);

   /** A class definition used to lazy load a data structure */
    static Class issuerAndSerialNumberClass;
   /** A class definition used to lazy load a data structure */
    static Class recipientKeyIdentifierClass;

   /** An array of members that <code>AsnChoice</code> uses to create itself */
    private static AsnMember[] info = new AsnMember[] {
		new AsnMember(issuerAndSerialNumberClass != null?
		              issuerAndSerialNumberClass :
		              (issuerAndSerialNumberClass =
		   	           loadClass("com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber")),
		   	          ISSUER_AND_SERIAL,
		   	          false),
		new AsnMember(recipientKeyIdentifierClass != null?
		              recipientKeyIdentifierClass :
		              (recipientKeyIdentifierClass =
		   	           loadClass("com.pribenix.cms.RecipientKeyIdentifier")),
		   	          RECIP_KEY_ID,
		   	          recipKeyIdTag,
					  false)
	};

   /** An empty constructor to provide symmetric operation with <code>AsnSequence</code> */
    public KeyAgreeRecipientIdentifier() {
        // No choice is set; it is meant to be filled by decoding.
        super(info);
	}


   /** Constructs a <code>KeyAgreeRecipientIdentifier</code> holding a
	* <code>RecipientKeyIdentifier</code> keyId object.
    * @param keyId An identification object for this key
	*/
    public KeyAgreeRecipientIdentifier(RecipientKeyIdentifier keyId) {
        // The key identifier alternative is marked by recipKeyIdTag, which isKeyId tests.
        super(info, recipKeyIdTag, keyId);
	}


   /** Constructs a <code>KeyAgreeRecipientIdentifier</code> holding the
    * <code>IssuerAndSerialNumber</code>
	* object that identifies the X509 certificate of the intended recipient.
    * @param certId A certificate identification object
	*/
    public KeyAgreeRecipientIdentifier(IssuerAndSerialNumber certId) {
        // The certificate alternative keeps its own tag, which isCertId compares against the
        // SEQUENCE tag.
        super(info, certId.getTag(), certId);
	}


   /** Constructs a <code>KeyAgreeRecipientIdentifier</code> holding either an
    * <code>IssuerAndSerialNumber</code> or a <code>RecipientKeyIdentifier</code>
	* object for the <code>certificate</code>.
    * @param certificate An X509 certificate as defined by RFC2459
	* @param isKeyId If <code>true</code>, a <code>RecipientKeyIdentifier</code>
	* object is created from the certificate's <code>Subject Key Identifier</code>
	* extension. If <code>false</code>, an <code>IssuerAndSerialNumber</code>
	* object is created from the certificate's issuer and serial number.
	* @exception AsnException If the key identifier is supposed to be contained in the
	* <code>Subject Key Identifier</code> extension of the <code>certificate</code>
	* but no such extension is contained in the <code>certificate</code> parameter
	*/
    public KeyAgreeRecipientIdentifier(Certificate certificate, boolean isKeyId)
		throws AsnException {
		// The choice is set below, only after the needed data has been taken from the certificate.
		super(info);

		if (!isKeyId) {
    	    // Member 1 of the TBS certificate is the serial number, which sits after the version.
    	    AsnInteger serialNumber = (AsnInteger)certificate.
			                     getTBSCertificate().getValue(1);

			IssuerAndSerialNumber certId =
			     new IssuerAndSerialNumber(certificate.getIssuerName(), serialNumber.getBigInteger());
			setChoice(certId.getTag(), certId);
		}
		else {
			// The key identifier comes from the Subject Key Identifier extension.
			AsnOctetString keyId =
			   	  (AsnOctetString)new ExtensionFactory(certificate.getExtensions()).
				      getExtension("Subject Key Identifier");

			// Without the extension there is nothing to build a key identifier from, so the
			// certificate is put into the message for diagnosis.
			if (keyId == null)
				throw new com.pribenix.asn.AsnException(CMSLogFacility.getString("SI_NoKeyIdInCert", new Object[] { certificate.toFriendlyString(4) }));

			// Only the bytes of the extension value are kept.
			setChoice(recipKeyIdTag, new RecipientKeyIdentifier(keyId.getValue()));
		}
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
		    // An unchecked error lets this be called from static field initializers.
		    throw new NoClassDefFoundError(cnfx.getMessage());
		}
	}


   /** Gets the IssuerAndSerialNumber that might be contained in this recipient.
	 * @return The recipient certificate identifier, or <code>null</code>
	 */
    public IssuerAndSerialNumber getCertId() {
		// This returns null, not an exception, when the choice holds a key identifier or nothing.
		return (IssuerAndSerialNumber)(isCertId()? getChoice() : null);
	}

   /** Gets the <code>RecipientKeyIdentifier</code> that might be contained in this recipient.
	 * @return The recipient's key identification data structure, or <code>null</code>.
    * @see <code>RecipientKeyIdentifier</code>
	 */
    public RecipientKeyIdentifier getKeyId() {
		// This returns null when the choice holds a certificate identifier or nothing.
		return (RecipientKeyIdentifier)(isKeyId()? getChoice() : null);
	}

   /** If the choice of this is an <code>IssuerAndSerialNumber</code>,
	* this will return <code>true</code>.
	* @return <code>true</code> if this choice is an <code>IssuerAndSerialNumber</code>
	*/
    public boolean isCertId() {
		// Only the certificate alternative carries the universal SEQUENCE tag, which sets it apart
		// from recipKeyIdTag.
		return defaultTag.equals(AsnTag.TagSequence);
	}

   /** If the choice of this is a <code>RecipientKeyIdentifier</code>,
	* this will return <code>true</code>.
	* @return <code>true</code> if this choice is a <code>RecipientKeyIdentifier</code>
	*/
    public boolean isKeyId() {
		// When no choice is set, this and isCertId can both be false.
		return defaultTag.equals(recipKeyIdTag);
	}

   /** Return <code>true</code> if either the parameter <code>certId</code>
	* or the parameter <code>keyIdentifier</code>
	* matches this structure's choice.
    * @param certId The certificate identifier to be searched for
    * @param keyIdentifier The key identifier to be searched for
	* @return <code>true</code> if this object contains either the certId or the keyIdentifier
	*/
    public boolean matches(IssuerAndSerialNumber certId, byte[] keyIdentifier) {
		// A null certId or a non-certificate choice falls back to comparing key identifiers; the
		// result is false when neither can be compared.
		if ((certId == null)   ||
			(!isCertId())) {
			if ((keyIdentifier == null) ||
			    (!isKeyId()))
				return false;
			else
				return ArrayUtils.areEqual(getKeyId().getKeyId(), keyIdentifier);
		}

		// A certificate choice is matched only against certId, so keyIdentifier is ignored here.
		return getChoice().equals(certId);
	}
}
