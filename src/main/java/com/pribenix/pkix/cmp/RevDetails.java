/*
 * Describes one revocation request entry: a certificate template at index 0, then revocation
 * reason bits, a bad-since time and CRL extension details. The last three are flagged true in the
 * member table. The two-argument constructor fills only the template and the extension details,
 * leaving indexes 1 and 2 unset.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.crmf.CertTemplate;
import com.pribenix.pkix.pkix1explicit.Extensions;

public class RevDetails extends AsnSequence
{
  public static final String CERT_DETAILS = "Certificate Details";
  public static final String REVOCATION_REASON = "Revocation Reason";
  public static final String BAD_SINCE = "Bad Since";
  public static final String CRL_DETAILS = "CRL Details";

  private static AsnMember[] info =
  {
    new AsnMember((RevDetails.classCertTemplate != null) ? RevDetails.classCertTemplate :
        (classCertTemplate = classForName("com.pribenix.pkix.crmf.CertTemplate")),
        CERT_DETAILS, false),
    new AsnMember((RevDetails.classAsnNamedBitString != null) ? RevDetails.classAsnNamedBitString :
        (classAsnNamedBitString = classForName("com.pribenix.asn.AsnNamedBitString")),
        REVOCATION_REASON, true),
    new AsnMember((RevDetails.classPKIXGeneralizedTime != null) ? RevDetails.classPKIXGeneralizedTime :
        (classPKIXGeneralizedTime = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")),
        BAD_SINCE, true),
    new AsnMember((RevDetails.classExtensions != null) ? RevDetails.classExtensions :
        (classExtensions = classForName("com.pribenix.pkix.pkix1explicit.Extensions")),
        CRL_DETAILS, true)
  };

  static Class classCertTemplate;
  static Class classAsnNamedBitString;
  static Class classPKIXGeneralizedTime;
  static Class classExtensions;

  public RevDetails()
  {
    super(info);
  }

  public RevDetails(CertTemplate certTemplate, Extensions crlEntryDetails)
  {
    this();
    setValue(0, certTemplate);
    // Index 3 is the CRL details member. The reason and bad-since slots in between are skipped.
    setValue(3, crlEntryDetails);
  }

  /**
   * Wraps the checked ClassNotFoundException in NoClassDefFoundError, so the member table can
   * resolve classes by name inside a static field initializer.
   */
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
