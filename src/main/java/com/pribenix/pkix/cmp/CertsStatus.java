/*
 * Declares a list of certificate status entries as an ASN.1 sequence-of with CertStatus as the
 * element type, resolved through loadClass and cached in certStatusClass. It adds no constructor
 * arguments, accessors or constraint check, so elements are handled only through inherited
 * methods.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

//--------------------------------------------------------------------------------------------------
public class CertsStatus extends AsnSequenceOf
{
  public static final String VALUE = "Status Information";
  //--------------------------------------------------------------------------------------------------
  static Class certStatusClass;
  //--------------------------------------------------------------------------------------------------
  private static AsnMember info =
    new AsnMember(certStatusClass != null ? certStatusClass : (certStatusClass = loadClass("com.pribenix.pkix.cmp.CertStatus")), VALUE, false);
  //--------------------------------------------------------------------------------------------------
  public CertsStatus()
  {
    // Creates an empty list whose elements are declared as CertStatus.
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
