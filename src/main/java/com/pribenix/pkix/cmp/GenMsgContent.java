/*
 * Declares a general message body as an ASN.1 sequence-of InfoTypeAndValue entries, with the
 * element class resolved through loadClass and cached. GenRepContent and GenReqContent extend it
 * without adding anything, so they share this layout.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

//--------------------------------------------------------------------------------------------------
public class GenMsgContent extends AsnSequenceOf
{
  public static final String VALUE = "Information Type and Value";
  //--------------------------------------------------------------------------------------------------
  static Class infoTypeAndValueClass;
  //--------------------------------------------------------------------------------------------------
  private static AsnMember info =
    new AsnMember(infoTypeAndValueClass != null ? infoTypeAndValueClass : (infoTypeAndValueClass = loadClass("com.pribenix.pkix.cmp.InfoTypeAndValue")), VALUE, false);
  //--------------------------------------------------------------------------------------------------
  public GenMsgContent()
  {
    super(info);
  }
  //--------------------------------------------------------------------------------------------------
  static Class loadClass(String className)
  {
    // Each call resolves the named class again; callers keep the result in a static cache field so
    // that the lookup is not repeated.
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
