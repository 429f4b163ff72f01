package com.pribenix.cms;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.ExtendedCertificate;
import com.pribenix.pkcs.pkcs6.ExtendedCertificateInfo;
import com.pribenix.pkix.attributecertificate.AttributeCertificate;
import com.pribenix.pkix.pkix1explicit.Certificate;

/**
 * <code>CertificateChoices ::= CHOICE {
 *    certificate Certificate,
 *    extendedCertificate[0] ExtendedCertificate,
 *    -- Obsolete
 *    v1AttrCert[1] AttributeCertificate,     -- version 1
 *    v2AttrCert[2] AttributeCertificate,     -- version 2
 *    other[3] OtherCertificateFormat }
 * </code>
 */
public class CertificateChoices extends AsnChoice {

  public final static String X509 = "X509 Certificate";
  public final static String EXTENDED = "Extended Certificate";
  public final static String ATTR_CERT = "Attribute Certificate";

  /** Extended certificate (implicit) tag number. */
  public final static AsnTag tagExtended = new AsnTag(0L, false);
  /** v1Attribute certificate (implicit) tag number. */
  public final static AsnTag tagAttrCert = new AsnTag(1L, false);
  /**
   * tagExtended and tagAttrCert must stay declared above this array, because it uses them by
   * simple name. The Class fields below are still null at this point, so classForName always runs
   * here.
   */
  private static AsnMember[] info = {
    new AsnMember((CertificateChoices.certificateClass != null) ? CertificateChoices.certificateClass :
                                               (CertificateChoices.certificateClass = classForName(
                                               "com.pribenix.pkix.pkix1explicit.Certificate")), X509,
                                               false),
    new AsnMember((CertificateChoices.extendedCertificateClass != null) ? CertificateChoices.extendedCertificateClass :
                                                       (CertificateChoices.extendedCertificateClass = classForName(
                                                       "com.pribenix.pkcs.pkcs6.ExtendedCertificate")),
                                                       EXTENDED, tagExtended, false),
    new AsnMember((CertificateChoices.attributeCertificateClass != null) ? CertificateChoices.attributeCertificateClass :
                                                        (CertificateChoices.attributeCertificateClass = classForName(
                                                        "com.pribenix.pkix.attributecertificate.AttributeCertificate")),
                                                        ATTR_CERT, tagAttrCert, false) };

  /**
   * These fields have no initializer, so the values assigned while building info are kept. Adding
   * "= null" would reset them after the array is built.
   */
  static Class certificateClass;
  static Class extendedCertificateClass;
  static Class attributeCertificateClass;

  /**
   * Default constructor. Builds an empty ASN.1 CHOICE based on a fixed AsnInfo.
   */
  public CertificateChoices() {
    super(info);
  }

  /** Constructor to hold an extended certificate. */
  public CertificateChoices(ExtendedCertificate value) {
    super(info, tagExtended, value);
  }

  /** Constructor to hold a attribute certificate. */
  public CertificateChoices(AttributeCertificate value) {
    super(info, tagAttrCert, value);
  }

  /**
   * Constructor to hold certificate.
   *
   * @param value Certificate to be hold.
   */
  public CertificateChoices(Certificate value) {
    // The Certificate alternative is untagged, so the choice takes its tag from the value itself.
    super(info, value.getTag(), value);
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

  /** @return The attribute certificate hold in the choice, or null if none. */
  public AttributeCertificate getAttributeCertificate() {
    if (!isAttrCert()) {
      return null;
    }
    return (AttributeCertificate) getChoice();
  }

  /** @return The certificate hold in the choice, or null if none. */
  public Certificate getCertificate() {
    if (isExtended()) {
      ExtendedCertificate ec = (ExtendedCertificate) getChoice();
      // An extended certificate yields the certificate inside its ExtendedCertificateInfo, found
      // at index 0.
      ExtendedCertificateInfo info = (ExtendedCertificateInfo) ec.getValue(0);
      return info.getCertificate();
    } else if (isAttrCert()) {
      return null;
    }
    return (Certificate) getChoice();
  }

  /** @return The extended certificate hold in the choice, or null if none. */
  public ExtendedCertificate getExtendedCertificate() {
    if (!isExtended()) {
      return null;
    }
    return (ExtendedCertificate) getChoice();
  }

  /**
   * Examines chosen alternative.
   *
   * @return True if it is an attribute certificate.
   */
  public boolean isAttrCert() {
    // An untagged Certificate choice matches neither tag, so both of these tests return false for
    // it.
    return defaultTag.equals(tagAttrCert);
  }

  /**
   * Examines chosen alternative.
   *
   * @return True if it is an extended certificate.
   */
  public boolean isExtended() {
    return defaultTag.equals(tagExtended);
  }
}
