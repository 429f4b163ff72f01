/*
 * Nests lists one level deeper: this is an ASN.1 sequence-of whose elements are themselves
 * CertsAndStatuses lists. The element class is resolved by name and cached. Elements are added
 * through the one-list constructor or inherited methods and fetched by position with
 * getCertsAndStatuses, and checkConstraint rejects a list with no elements.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

//--------------------------------------------------------------------------------------------------
public class CertsAndStatusesList extends AsnSequenceOf
{
  public static final String VALUE = "List";
  //--------------------------------------------------------------------------------------------------
  static Class certsAndStatusesClass;
  //--------------------------------------------------------------------------------------------------
  private static AsnMember info =
    new AsnMember(certsAndStatusesClass != null ? certsAndStatusesClass : (certsAndStatusesClass = loadClass("com.pribenix.pkix.cmp.CertsAndStatuses")), VALUE, false);
  //--------------------------------------------------------------------------------------------------
  public CertsAndStatusesList()
  {
    super(info);
  }
  //--------------------------------------------------------------------------------------------------
  public CertsAndStatusesList(CertsAndStatuses certs)
  {
    super(info);
    // Seeds the outer list with one inner list, which already meets the size rule even when that
    // inner list is itself empty.
    addValue(certs);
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
  protected void checkConstraint() throws AsnException
  {
    // Only the outer count is tested; the contents of each inner list are not checked here.
    if (size() < 1)
    {
      throw new AsnException(CMPLogFacility.getString("CMP_NoCASList"));
    }
  }
  //--------------------------------------------------------------------------------------------------
  public CertsAndStatuses getCertsAndStatuses(int p)
  {
    return (CertsAndStatuses)getValue(p);
  }
}
