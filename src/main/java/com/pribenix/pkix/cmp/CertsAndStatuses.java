/*
 * Holds a list of certificate-and-status entries as an ASN.1 sequence-of whose element class is
 * resolved by name and cached. Entries come in through the one-entry constructor or inherited
 * methods and are read back by position with getMessage. This class defines no checkConstraint of
 * its own.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

//--------------------------------------------------------------------------------------------------
public class CertsAndStatuses extends AsnSequenceOf
{
  public static final String VALUE = "Certs And Statuses";
  //--------------------------------------------------------------------------------------------------
  static Class certAndStatusClass;
  //--------------------------------------------------------------------------------------------------
  private static AsnMember info =
    new AsnMember(certAndStatusClass != null ? certAndStatusClass : (certAndStatusClass = loadClass("com.pribenix.pkix.cmp.CertAndStatus")), VALUE, false);
  //--------------------------------------------------------------------------------------------------
  public CertsAndStatuses()
  {
    super(info);
  }
  //--------------------------------------------------------------------------------------------------
  public CertsAndStatuses(CertAndStatus certStatus)
  {
    super(info);
    // The given entry becomes element 0, so getMessage(0) returns it.
    addValue(certStatus);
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
  //--------------------------------------------------------------------------------------------------
  public CertAndStatus getMessage(int p)
  {
    // Returns the element at position p, counted from 0, cast to CertAndStatus.
    return (CertAndStatus)getValue(p);
  }
}
