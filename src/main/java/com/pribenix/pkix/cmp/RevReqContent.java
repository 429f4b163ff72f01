/*
 * Declares a revocation request as a list of revocation detail entries, each typed by the single
 * descriptor. Only the empty constructor exists, so entries are added through inherited list
 * methods.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class RevReqContent extends AsnSequenceOf
{
  public static final String VALUE = "Revocation Details";

  private static AsnMember info =
    new AsnMember((RevReqContent.classRevDetails != null) ? RevReqContent.classRevDetails :
        (classRevDetails = classForName("com.pribenix.pkix.cmp.RevDetails")),
        VALUE, false);

  static Class classRevDetails;

  public RevReqContent()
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
