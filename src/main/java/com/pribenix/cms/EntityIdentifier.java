/*
 * ASN.1 CHOICE naming a certificate either by issuer and serial number or by a subject key
 * identifier held as an octet string under subjKeyIdTag. Subclasses build it empty for decoding,
 * from a tag and content, or from a certificate, and may pass their own member table in place of
 * info. isCertId and isKeyId report which alternative is set, and matches compares it with
 * identifiers from a caller.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.utils.ArrayUtils;

abstract class EntityIdentifier extends AsnChoice {

  public static final String ISSUER_AND_SERIAL = "Issuer And Serial Number";
  public static final String SUBJ_KEYID = "Subject Key Identifier";

  /**
   * Tag of the key identifier alternative; isKeyId compares the current tag with it.
   */
  public static final AsnTag subjKeyIdTag =
    new AsnTag(0L, false);

  static Class issuerAndSerialNumberClass;
  static Class asnOctetStringClass;

  /**
   * Default member table: first the IssuerAndSerialNumber alternative, then the key identifier
   * octet string.
   */
  protected static AsnMember info[] = {
    new AsnMember(
      issuerAndSerialNumberClass != null
        ? issuerAndSerialNumberClass
        : (issuerAndSerialNumberClass =
            classForName("com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber")),
      ISSUER_AND_SERIAL,
      false),

    new AsnMember(
      asnOctetStringClass != null
        ? asnOctetStringClass
        : (asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")),
      SUBJ_KEYID,
      subjKeyIdTag,
      false)
  };

  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  protected EntityIdentifier() {
    super(info);
  }

  protected EntityIdentifier(AsnTag tag, AsnObject content) {
    super(info, tag, content);
  }

  protected EntityIdentifier(Certificate recipientCert, boolean useKeyId)
    throws AsnException {

    this(info, recipientCert, useKeyId);
  }

  protected EntityIdentifier(AsnMember[] info) {
    super(info);
  }

  protected EntityIdentifier(AsnMember[] info, AsnTag tag, AsnObject content) {
    super(info, tag, content);
  }

  /**
   * With useKeyId, the subject key identifier extension is read from the certificate, and a
   * certificate without one raises AsnException. Otherwise the issuer name and the serial number,
   * member 1 of the TBS certificate, are used.
   */
  protected EntityIdentifier(AsnMember[] info, Certificate recipientCert, boolean useKeyId)
    throws AsnException {

    super(info);

    if (useKeyId) {
      AsnOctetString certId =
        (AsnOctetString)new ExtensionFactory(
          recipientCert.getExtensions()).getExtension(
            SUBJ_KEYID);

      if (certId == null) {
        throw new AsnException(
          CMSLogFacility.getString(
            "SI_NoKeyIdInCert",
            new Object[] { recipientCert.toFriendlyString(4) }));
      }

      setChoice(subjKeyIdTag, certId);

    } else {
      AsnObject certId = new IssuerAndSerialNumber(
        recipientCert.getIssuerName(),
        ((AsnInteger)recipientCert.getTBSCertificate().getValue(1)).getBigInteger());
      setChoice(certId.getTag(),
                certId);
    }
  }

  public IssuerAndSerialNumber getCertId() {
    return isCertId() ? (IssuerAndSerialNumber)getChoice() : null;
  }

  public byte[] getKeyId() {
    return isKeyId() ? ((AsnOctetString)getChoice()).getValue() : null;
  }

  /**
   * An IssuerAndSerialNumber choice carries the universal SEQUENCE tag, so the current tag tells
   * the two alternatives apart.
   */
  public boolean isCertId() {
    return defaultTag.equals(AsnTag.TagSequence);
  }

  public boolean isKeyId() {
    return defaultTag.equals(subjKeyIdTag);
  }

  /**
   * The certificate id is tried first; if this holds a key id instead, keyId is compared byte by
   * byte. Arguments that don't fit the set alternative give false: for example, only certId given
   * while a key id is held returns false, as do two nulls.
   */
  public boolean matches(IssuerAndSerialNumber certId, byte[] keyId) {
    if (certId != null && isCertId()) {
      return getChoice().equals(certId);
    } else if (keyId != null && isKeyId()) {
      return
        ArrayUtils.areEqual(
          ((AsnOctetString)getChoice()).getValue(),
          keyId);
    }

    return false;
  }
}
