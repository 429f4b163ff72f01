/*
 * Defines an ASN.1 SET OF certificate lists. Every instance is built on one shared static
 * AsnMember that names the element class.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;

/**
 * <code>CertificateRevocationLists ::= SET OF CertificateList</code>
 *
 */
public class CertificateRevocationLists
    extends AsnSetOf {

  public final static String VALUE = "Certificate Revocation List";
  /**
   * The certificateListClass field is declared below, so it is still null here, and the class is
   * always looked up by name and cached.
   */
  private static AsnMember info =
      new AsnMember((CertificateRevocationLists.certificateListClass != null) ? CertificateRevocationLists.certificateListClass :
                        (CertificateRevocationLists.certificateListClass = classForName(
        "com.pribenix.pkix.pkix1explicit.CertificateList")),
                    VALUE, false);

  static Class certificateListClass;

  /**
   * Default constructor. Builds an empty ASN.1 SET OF, based on a fixed
   * InfoObject holder.
   */
  public CertificateRevocationLists() {
    super(info);
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error so the lookup can run inside
   * a static field initializer.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
