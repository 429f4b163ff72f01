/*
 * Describes a SEQUENCE OF PolicyQualifierInfo entries, each labelled Qualifier, and requires at
 * least one entry.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class PolicyQualifiers extends AsnSequenceOf {

  public final static String VALUE = "Qualifier";

  private static AsnMember info =
    new AsnMember(PolicyQualifiers.policyQualifierInfoClass != null ? PolicyQualifiers.policyQualifierInfoClass : (policyQualifierInfoClass = classForName("com.pribenix.pkix.pkix1implicit.PolicyQualifierInfo")), VALUE, false);
  /**
   * Filled while info is built during class initialization; code that reads it earlier finds null.
   */
  static Class policyQualifierInfoClass;


  public PolicyQualifiers()
  {
    super(info);
  }


  /**
   * An empty list, where size() is 0, fails with AsnException; a list with one entry is the
   * smallest accepted.
   */
  protected void checkConstraint() throws AsnException
  {
    if (size() < 1)
      throw new AsnException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_InvalidSizeConstraint"));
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
