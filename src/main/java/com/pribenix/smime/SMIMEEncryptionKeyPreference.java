/*
 * Models a three-way ASN.1 CHOICE naming the certificate key a sender prefers for encryption: an
 * issuer and serial number, a recipient key identifier, or a raw subject key identifier octet
 * string. Every constructor hands the static info table to the AsnChoice superclass, and the
 * value-taking constructors also pick a member and store its value. The certificate constructor
 * derives that value from a certificate. The is-methods compare the inherited defaultTag with the
 * member tags, and the getters and matches rely on them, giving null or false when another member
 * is held.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.cms.RecipientKeyIdentifier;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.utils.ArrayUtils;

/**
 * The S/MIME encryption key preference: a choice of the issuer and
 * serial number, the recipient key identifier or the subject key
 * identifier of the certificate whose key should be used for encryption.
 */
public class SMIMEEncryptionKeyPreference
      extends AsnChoice
{
   /**
    * These are the member names used in the info table; the text of SUBJ_ALT_KEYID equals the
    * extension name looked up in the certificate constructor.
    */
   public static final String ISSUER_AND_SERIAL = "Issuer And Serial Number";
   public static final String RECIPIENT_KEYID = "Recipient Key Identifier";
   public static final String SUBJ_ALT_KEYID = "Subject Key Identifier";

   /**
    * Context tags 0, 1 and 2 identify the chosen member, and the is-methods test the current
    * choice against these objects with equals.
    */
   public static final AsnTag tagIssuerAndSerial = new AsnTag(0L, false);
   public static final AsnTag tagRecipientKeyId = new AsnTag(1L, false);
   public static final AsnTag tagSubjectAltKeyId = new AsnTag(2L, false);

   /**
    * Each entry resolves its class lazily: the ternary loads the class once through classForName
    * and caches it in the static fields below. Those fields have no initializer, so the values
    * stored here while info is built are not overwritten when class initialisation reaches their
    * declarations.
    */
   protected static AsnMember[] info =
   {
      //---------------------------------------------------
      // issuerAndSerialNumber[0]      IssuerAndSerialNumber
      //---------------------------------------------------
      new AsnMember((SMIMEEncryptionKeyPreference.classIssuerAndSerialNumber != null) ?
                    SMIMEEncryptionKeyPreference.classIssuerAndSerialNumber :
                    (SMIMEEncryptionKeyPreference.classIssuerAndSerialNumber = classForName("com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber")),
                    ISSUER_AND_SERIAL,
                    tagIssuerAndSerial,
                    false),
      //---------------------------------------------------
      // recipientKeyIdentifier[1]     RecipientKeyIdenti-
      //                               fier
      //---------------------------------------------------
      new AsnMember((SMIMEEncryptionKeyPreference.classRecipientKeyIdentifier != null) ?
                    SMIMEEncryptionKeyPreference.classRecipientKeyIdentifier :
                    (SMIMEEncryptionKeyPreference.classRecipientKeyIdentifier = classForName("com.pribenix.cms.RecipientKeyIdentifier")),
                    RECIPIENT_KEYID,
                    tagRecipientKeyId,
                    false),
      //---------------------------------------------------
      // subjectAltKeyIdentifier[2]    OCTET STRING
      // (Subject Key Identifier)
      //---------------------------------------------------
      new AsnMember((SMIMEEncryptionKeyPreference.classAsnOctetString != null) ?
                    SMIMEEncryptionKeyPreference.classAsnOctetString :
                    (SMIMEEncryptionKeyPreference.classAsnOctetString = classForName("com.pribenix.asn.AsnOctetString")),
                    SUBJ_ALT_KEYID,
                    tagSubjectAltKeyId,
                    false)
   };

   static Class classIssuerAndSerialNumber;
   static Class classRecipientKeyIdentifier;
   static Class classAsnOctetString;

   //-------------------------------------------------------------------------
   // Default constructor.
   //-------------------------------------------------------------------------
   public SMIMEEncryptionKeyPreference()
   {
      // Only the member table is passed, so this constructor chooses no member.
      super(info);
   }

   //-------------------------------------------------------------------------
   // Build an S/MIME payload with a value for the recipientKeyIdentifier.
   //-------------------------------------------------------------------------
   public SMIMEEncryptionKeyPreference(RecipientKeyIdentifier rec)
   {
      // Delegates to the private constructor, which gives the tag and value to the superclass as
      // the default choice.
      this(info, tagRecipientKeyId, rec);
   }
   
   //-------------------------------------------------------------------------
   // Build an S/MIME payload with a value for the issuerAndSerialNumber.
   //-------------------------------------------------------------------------
   public SMIMEEncryptionKeyPreference(IssuerAndSerialNumber id)
   {
      this(info, tagIssuerAndSerial, id);
   }

   //-------------------------------------------------------------------------
   // Build an S/MIME payload with a value for the issuerAndSerialNumber
   // or the subject key identifier, depending on whether or not
   // bySubjectKeyId is set to true.
   //-------------------------------------------------------------------------
   public SMIMEEncryptionKeyPreference(Certificate cert, boolean bySubjectKeyId)
         throws AsnException
   {
      super(info);
      // With bySubjectKeyId false, the choice becomes an IssuerAndSerialNumber built from the
      // issuer name and the serial number read from the TBSCertificate. With true, the
      // certificate's Subject Key Identifier extension is copied.
      if (!bySubjectKeyId)
      {
         // element 1 of the TBSCertificate is the serial number
         setChoice(tagIssuerAndSerial,
            new IssuerAndSerialNumber(
               cert.getIssuerName(),
               ((AsnInteger) cert.getTBSCertificate().
                  getValue(1)).getBigInteger()));
      }
      else
      {
         ExtensionFactory ef = new ExtensionFactory(cert.getExtensions());
         // The extension is looked up by name and cast to AsnOctetString, which is the type of
         // member 2.
         AsnOctetString ext = (AsnOctetString) ef.getExtension("Subject Key Identifier");
         // A certificate without the extension can't supply this form, so construction fails with
         // an AsnException whose message includes a readable dump of the certificate.
         if (ext == null)
         {
            throw new AsnException(SMIMELogFacility.getString("SMIME_NoKeyIdInCert",
                  new Object[] { cert.toFriendlyString(4) }));
         }
         setChoice(tagSubjectAltKeyId, ext);
      }
   }

   //-------------------------------------------------------------------------
   // Build an S/MIME payload with a value for the subjectAltKeyIdentifier.
   //-------------------------------------------------------------------------
   public SMIMEEncryptionKeyPreference(byte[] subAltKeyId)
   {
      // The raw bytes are wrapped in an octet string, and getSubAltKeyId gets them back through
      // getValue.
      this(info, tagSubjectAltKeyId, new AsnOctetString(subAltKeyId));
   }

   private SMIMEEncryptionKeyPreference(AsnMember[] info, AsnTag defTag,
         AsnObject defObject)
   {
      super(info, defTag, defObject);
   }

   /*package*/ static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException cnf)
      {
         // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError, which the
         // static table initializer is able to throw.
         throw new NoClassDefFoundError(cnf.getMessage());
      }
   }

   public IssuerAndSerialNumber getCertId()
   {
      // Returns null unless the issuer-and-serial member is the current choice, so the cast is
      // only tried for that member.
      return isCertId() ? (IssuerAndSerialNumber) getChoice() : null;
   }

   public RecipientKeyIdentifier getRecipientKeyId()
   {
      return isRecipientKeyId() ? (RecipientKeyIdentifier) getChoice() : null;
   }
   
   public byte[] getSubAltKeyId()
   {
      return isSubAltKeyId() ? ((AsnOctetString) getChoice()).getValue() : null;
   }

   public boolean isCertId()
   {
      return defaultTag.equals(tagIssuerAndSerial);
   }

   public boolean isRecipientKeyId()
   {
      return defaultTag.equals(tagRecipientKeyId);
   }

   public boolean isSubAltKeyId()
   {
      return defaultTag.equals(tagSubjectAltKeyId);
   }

   public boolean matches(IssuerAndSerialNumber ias,
         RecipientKeyIdentifier rki, byte[] subAltKeyId)
   {
      // Only the argument for the member currently held is compared. For example, with a subject
      // key id chosen and both ias and subAltKeyId given, the first test fails on isCertId and the
      // third compares the bytes. A null argument for the held member gives false.
      if (ias != null && isCertId())
      {
         return getChoice().equals(ias);
      }
      else if (rki != null && isRecipientKeyId())
      {
         return getChoice().equals(rki);
      }
      else if (subAltKeyId != null && isSubAltKeyId())
      {
         byte[] thisKeyId = ((AsnOctetString) getChoice()).getValue();
         // The byte arrays go to ArrayUtils.areEqual because equals on arrays only tests identity.
         return ArrayUtils.areEqual(thisKeyId, subAltKeyId);
      }
      else
      {
         return false;
      }
   }
}
