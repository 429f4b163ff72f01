/*
 * Builds an ASN.1 SET OF CertificateChoices, either empty or filled from a certificate array, and
 * pulls the plain certificates back out. All elements share one static AsnMember that names
 * CertificateChoices as the element class.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.pkix.pkix1explicit.Certificate;

import java.util.Vector;

/**
 * <code>CertificateSet ::= SET OF CertificateChoices</code>
 *
 */
public class CertificateSet
    extends AsnSetOf {

  public final static String VALUE = "Certificate Choice";
  private static AsnMember info =
      new AsnMember((CertificateSet.certificateChoicesClass != null) ? CertificateSet.certificateChoicesClass :
                        (CertificateSet.certificateChoicesClass = classForName(
        "com.pribenix.cms.CertificateChoices")),
                    VALUE, false);

  static Class certificateChoicesClass;

  /**
   * Default constructor. Builds an empty ASN.1 SET OF, based on a fixed
   * InfoObject holder.
   */
  public CertificateSet() {
    super(info);
  }

  /*
   * Creates a certificate set from a certificate array.
   */
  public CertificateSet(Certificate[] certArray) {
    super(info);
    // Null entries are skipped, so the set can be smaller than the array: three entries with one
    // null give two elements.
    for (int i = 0; i < certArray.length; ++i) {
      if (certArray[i] != null) {
        addValue(new CertificateChoices(certArray[i]));
      }
    }
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

  /**
   * Unwraps extended certificates and skips elements whose getCertificate yields null, which it
   * always does for attribute certificates. Returns null rather than an empty array when nothing
   * is left.
   */
  public Certificate[] getPubKeyCerts() {
    Vector v = new Vector();
    for (int i = 0; i < size(); ++i) {
      CertificateChoices c = (CertificateChoices) getValue(i);
      Certificate cert = c.getCertificate();
      if (cert != null) {
        v.addElement(cert);
      }
    }
    if (v.size() == 0) {
      return null;
    }
    Certificate[] certs = new Certificate[v.size()];
    v.copyInto(certs);
    return certs;
  }
}
