/*
 * Describes error message content as an ASN.1 sequence. It holds a status info flagged false, then
 * an integer error code and free-text details, both flagged true. Member classes are loaded by
 * name and cached on first use, and values are handled through inherited sequence methods.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

//--------------------------------------------------------------------------------------------------
public class ErrorMsgContent extends AsnSequence
{
  public static final String STATUS = "Status";
  public static final String ERROR = "Error";
  public static final String DETAILS = "Details";
  //--------------------------------------------------------------------------------------------------
  static Class pkiStatusInfoClass;
  static Class asnIntegerClass;
  static Class pkiFreeTextClass;
  //--------------------------------------------------------------------------------------------------
  private static AsnMember[] info =
  {
    new AsnMember(pkiStatusInfoClass != null ? pkiStatusInfoClass : (pkiStatusInfoClass = loadClass("com.pribenix.pkix.cmp.PKIStatusInfo")), STATUS, false)
   ,new AsnMember(asnIntegerClass != null ? asnIntegerClass : (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")), ERROR, true)
   ,new AsnMember(pkiFreeTextClass != null ? pkiFreeTextClass : (pkiFreeTextClass = loadClass("com.pribenix.pkix.cmp.PKIFreeText")), DETAILS, true)
  };
  //--------------------------------------------------------------------------------------------------
  public ErrorMsgContent()
  {
    // Registers the member layout only; no values are filled in.
    super(info);
  }
  //--------------------------------------------------------------------------------------------------
  static Class loadClass(String className)
  {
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
