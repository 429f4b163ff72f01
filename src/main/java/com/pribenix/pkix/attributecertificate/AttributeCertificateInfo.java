package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;

/**
* This class contains the fields that contain information about an attribute certificate.
*/
public class AttributeCertificateInfo extends AsnSequence
{
  //***************************************************************************
  // Static Class Members
  //***************************************************************************

  /**
   * For members of this class
   */
  public static final String        VERSION                 = "Version";
  /**
   * For members of this class
   */
  public static final String        HOLDER                  = "Holder";
  /**
   * For members of this class
   */
  public static final String        ISSUER                  = "Issuer";
  /**
   * For members of this class
   */
  public static final String        ALG_ID                  = "Signature Algorithm";
  /**
   * For members of this class
   */
  public static final String        SERIAL                  = "Serial Number";
  /**
   * For members of this class
   */
  public static final String        VALIDITY                = "Validity";
  /**
   * For members of this class
   */
  public static final String        ATTRIBUTES              = "Attributes";
  /**
   * For members of this class
   */
  public static final String        ISSUER_ID               = "Issuer Unique Identifier";
  /**
   * For members of this class
   */
  public static final String        EXTENSIONS              = "Extensions";

  /**************************************************************************
  * Class AsnMember information. Used for validation of values
  **************************************************************************/
  private static AsnMember info[] =
  new AsnMember[]
  {
    new AsnMember(AttributeCertificateInfo.asnIntegerClass  == null
                  ? AttributeCertificateInfo.asnIntegerClass  = loadClass("com.pribenix.asn.AsnInteger")
                  : AttributeCertificateInfo.asnIntegerClass,
                  VERSION, new AsnInteger(0)),
    new AsnMember(AttributeCertificateInfo.holderClass == null
                  ? AttributeCertificateInfo.holderClass = loadClass("com.pribenix.pkix.attributecertificate.Holder")
                  : AttributeCertificateInfo.holderClass,
                  HOLDER, false),
    new AsnMember(AttributeCertificateInfo.attCertIssuerClass == null
                  ? AttributeCertificateInfo.attCertIssuerClass = loadClass("com.pribenix.pkix.attributecertificate.AttCertIssuer")
                  : AttributeCertificateInfo.attCertIssuerClass,
                  ISSUER, false),
    new AsnMember(AttributeCertificateInfo.signatureAlgorithmIdentifierClass  == null
                  ? AttributeCertificateInfo.signatureAlgorithmIdentifierClass = loadClass("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")
                  : AttributeCertificateInfo.signatureAlgorithmIdentifierClass,
                  ALG_ID, false),
    new AsnMember(AttributeCertificateInfo.asnIntegerClass  == null
                  ? AttributeCertificateInfo.asnIntegerClass  = loadClass("com.pribenix.asn.AsnInteger")
                  : AttributeCertificateInfo.asnIntegerClass,
                  SERIAL, false),
    new AsnMember(AttributeCertificateInfo.attCertValidityPeriodClass == null
                  ? AttributeCertificateInfo.attCertValidityPeriodClass = loadClass("com.pribenix.pkix.attributecertificate.AttCertValidityPeriod")
                  : AttributeCertificateInfo.attCertValidityPeriodClass,
                  VALIDITY, false),
    new AsnMember(AttributeCertificateInfo.attributeListClass == null
                  ? AttributeCertificateInfo.attributeListClass = loadClass("com.pribenix.pkix.attributecertificate.AttributeList")
                  : AttributeCertificateInfo.attributeListClass,
                  ATTRIBUTES, false),
    new AsnMember(AttributeCertificateInfo.asnBitStringClass == null
                  ? AttributeCertificateInfo.asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")
                  : AttributeCertificateInfo.asnBitStringClass,
                  ISSUER_ID, true),
    new AsnMember(AttributeCertificateInfo.extensionsClass == null
                  ? AttributeCertificateInfo.extensionsClass = loadClass("com.pribenix.pkix.pkix1explicit.Extensions")
                  : AttributeCertificateInfo.extensionsClass,
                  EXTENSIONS, true)
  };


  //***************************************************************************
  // Private Class Fields
  //***************************************************************************
  static Class                  asnIntegerClass;
  /**
   * These fields have no initializer, so the classes loaded while building the member table are
   * kept. asnIntegerClass is loaded once and reused by the serial member.
   */
  static Class                  holderClass;
  static Class                  attCertIssuerClass;
  static Class                  signatureAlgorithmIdentifierClass;
  static Class                  attCertValidityPeriodClass;
  static Class                  attributeListClass;
  static Class                  asnBitStringClass;
  static Class                  extensionsClass;

  //***************************************************************************
  // Constructor
  //***************************************************************************

  /**
   * Create an attribute certificate information object with empty fields.
   */
  public AttributeCertificateInfo ()
  {
    // Member order is 0 version, 1 holder, 2 issuer, 3 algorithm, 4 serial, 5 validity, 6
    // attributes, 7 issuer identifier and 8 extensions. The getters in AttributeCertificate rely
    // on these indices.
    super(info);
  }


  /**
   * Create an object with the required fields set to the given values
   * @param h the holder name
   * @param issuer the issuer of the certificate
   * @param sigAlg the signing algorithm id
   * @param s the serial number
   * @param v the validity period
   * @param a the attribute list
   */
  public AttributeCertificateInfo (Holder h, AttCertIssuer issuer, SignatureAlgorithmIdentifier sigAlg,
                                   AsnInteger s,AttCertValidityPeriod v, AttributeList a)
  {
    super(info);
    // Version 1 is the v2 value of the attribute certificate version. The table default of 0
    // applies only to objects built with the empty constructor.
    setValue(0, new AsnInteger(1));
    setValue(1,h);
    setValue(2,issuer);
    // sign replaces this member with the identifier for the algorithm actually used.
    setValue(3,sigAlg);
    setValue(4,s);
    setValue(5,v);
    setValue(6,a);
  }


  /**
   * Create an object with the required fields set to the given values
   * @param h the holder name
   * @param issuer the issuer of the certificate
   * @param sigAlg the signing algorithm id
   * @param s the serial number
   * @param v the validity period
   * @param a the attribute list
   * @param issuerId the issuer id
   * @param ext the extensions
   */
  public AttributeCertificateInfo (Holder h, AttCertIssuer issuer, SignatureAlgorithmIdentifier sigAlg,
                                   AsnInteger s,AttCertValidityPeriod v, AttributeList a,
                                   AsnBitString issuerId, Extensions ext)
  {
    this(h,issuer,sigAlg,s,v,a);

    // Members 7 and 8 are optional in the table. A null argument leaves them unset, so they are
    // omitted rather than stored as null.
    if(issuerId != null)
    {
      setValue(7, issuerId);
    }

    if(ext != null)
    {
      setValue(8, ext);
    }
  }

  //***************************************************************************
  // Static Methods
  //***************************************************************************
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException exc)
    {
      // Converting to an Error lets this be called from static initializers.
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }
}
