/*
 * Describes a revocation response: status information first, then revoked certificate identifiers
 * and CRLs, which carry context tags 0 and 1 and the true flag. Only the CRL member has a size
 * constraint, with a lower bound of one and an upper bound of AsnSizeConstraint.MAX.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

public class RevRepContent extends AsnSequence
{
  public static final String STATUS = "Status";
  public static final String REV_CERTS = "Revoked Certificates";
  public static final String CRLS_FIELD = "CRLS";

  public static final AsnTag tagRevCerts = new AsnTag(0L, true);
  public static final AsnTag tagCRLS = new AsnTag(1L, true);

  /**
   * Entry order gives the indexes: 0 is status, 1 is certificates, and 2 is CRLs.
   */
  private static AsnMember[] info =
  {
    new AsnMember((RevRepContent.classPKIStatusInfos != null) ? RevRepContent.classPKIStatusInfos :
        (classPKIStatusInfos = classForName("com.pribenix.pkix.cmp.PKIStatusInfos")),
        STATUS, false),
    new AsnMember((RevRepContent.classRevCerts != null) ? RevRepContent.classRevCerts :
        (classRevCerts = classForName("com.pribenix.pkix.cmp.RevCerts")),
        REV_CERTS, tagRevCerts, true),
    new AsnMember((RevRepContent.classCRLS != null) ? RevRepContent.classCRLS :
        (classCRLS = classForName("com.pribenix.pkix.cmp.CRLS")),
        CRLS_FIELD, tagCRLS, true, new AsnSizeConstraint(1, AsnSizeConstraint.MAX))
  };

  static Class classPKIStatusInfos;
  static Class classRevCerts;
  static Class classCRLS;

  public RevRepContent()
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
