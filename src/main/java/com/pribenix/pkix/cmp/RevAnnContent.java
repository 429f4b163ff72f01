/*
 * Describes a revocation announcement as a five-member sequence: a status integer, a certificate
 * identifier, two generalized times for revocation and bad-since, and finally CRL extension
 * details. CRL details is the only member flagged true. Only the empty constructor exists, so
 * callers set members by index in this order.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class RevAnnContent extends AsnSequence
{
  public static final String STATUS = "Status";
  public static final String CERT_ID = "Certificate Identifier";
  public static final String REVOKED_AT = "Revoked Time";
  public static final String BAD_SINCE = "Bad Since";
  public static final String CRL_DETAILS = "CRL Details";

  /**
   * Both time entries share classPKIXGeneralizedTime. The third entry loads it, and the fourth
   * finds the field non-null and reuses it without another Class.forName call.
   */
  private static AsnMember[] info =
  {
    new AsnMember((RevAnnContent.classAsnInteger != null) ? RevAnnContent.classAsnInteger :
        (classAsnInteger = classForName("com.pribenix.asn.AsnInteger")),
        STATUS, false),
    new AsnMember((RevAnnContent.classCertId != null) ? RevAnnContent.classCertId :
        (classCertId = classForName("com.pribenix.pkix.crmf.CertId")),
        CERT_ID, false),
    new AsnMember((RevAnnContent.classPKIXGeneralizedTime != null) ? RevAnnContent.classPKIXGeneralizedTime :
        (classPKIXGeneralizedTime = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")),
        REVOKED_AT, false),
    new AsnMember((RevAnnContent.classPKIXGeneralizedTime != null) ? RevAnnContent.classPKIXGeneralizedTime :
        (classPKIXGeneralizedTime = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")),
        BAD_SINCE, false),
    new AsnMember((RevAnnContent.classExtensions != null) ? RevAnnContent.classExtensions :
        (classExtensions = classForName("com.pribenix.pkix.pkix1explicit.Extensions")),
        CRL_DETAILS, true)
  };

  static Class classAsnInteger;
  static Class classCertId;
  /**
   * These fields are filled as a side effect of building info. An explicit initializer here would
   * run after info and reset them to null.
   */
  static Class classPKIXGeneralizedTime;
  static Class classExtensions;

  public RevAnnContent()
  {
    super(info);
  }

  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
