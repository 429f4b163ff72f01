/*
 * Describes a SEQUENCE of two PKIXGeneralizedTime members, Not Before under tag 0 and Not After
 * under tag 1, both built with the flag true. The time class comes from the pkix1explicit package
 * and is resolved by name when info is built. checkConstraint adds the rule that size() may not be
 * below one.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class PrivateKeyUsagePeriod extends AsnSequence 
{
  public final static String BEFORE = "Not Before";
  public final static String AFTER  = "Not After";

  public final static AsnTag beforeTag = new AsnTag(0L, false);
  public final static AsnTag afterTag = new AsnTag(1L, false);

  //
  // Meta-data
  //

  private static AsnMember info[] =
  {
    // >= 1 required
    new AsnMember(PrivateKeyUsagePeriod.pkixGeneralizedTimeClass != null ? PrivateKeyUsagePeriod.pkixGeneralizedTimeClass : (pkixGeneralizedTimeClass = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")), BEFORE, beforeTag, true),
    new AsnMember(PrivateKeyUsagePeriod.pkixGeneralizedTimeClass != null ? PrivateKeyUsagePeriod.pkixGeneralizedTimeClass : (pkixGeneralizedTimeClass = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")), AFTER,  afterTag,  true)
  };
  static Class pkixGeneralizedTimeClass;


  //
  // Constructors
  //

  public PrivateKeyUsagePeriod()
  {
    super(info);
  }


  /**
   * This override is public, unlike the protected overrides in the SEQUENCE OF classes. It throws
   * AsnException with the PrivateKeyUsageConstraint message whenever size() is below 1.
   */
  public void checkConstraint() throws AsnException
  {
    if (size() < 1)
      throw new AsnException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_PrivateKeyUsageConstraint"));
  }


  //
  // Type wrapper support (needed to defer class resolution)
  //

  static Class classForName(String name)
  {
    try
      { return Class.forName(name); }
    catch (ClassNotFoundException e)
      { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
