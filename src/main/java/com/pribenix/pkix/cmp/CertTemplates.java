/*
 * Holds a list of certificate templates as an ASN.1 sequence-of whose single member describes the
 * element type. That type is resolved by name through loadClass and cached in certTemplateClass.
 * Entries are added through the one-template constructor or inherited methods and read back by
 * position with getTemplate, and checkConstraint rejects an empty list.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.crmf.CertTemplate;

//--------------------------------------------------------------------------------------------------
public class CertTemplates extends AsnSequenceOf
{
  public static final String VALUE = "Templates";
  //--------------------------------------------------------------------------------------------------
  static Class certTemplateClass;
  //--------------------------------------------------------------------------------------------------
  private static AsnMember info =
    new AsnMember(certTemplateClass != null ? certTemplateClass : (certTemplateClass = loadClass("com.pribenix.pkix.crmf.CertTemplate")), VALUE, false);
  //--------------------------------------------------------------------------------------------------
  public CertTemplates()
  {
    super(info);
  }
  //--------------------------------------------------------------------------------------------------
  public CertTemplates(CertTemplate template)
  {
    super(info);
    // Starts the list with the given template, so it already meets the non-empty rule in
    // checkConstraint.
    addValue(template);
  }
  //--------------------------------------------------------------------------------------------------
  protected void checkConstraint() throws AsnException
  {
    if (size() < 1)
    {
      throw new AsnException(CMPLogFacility.getString("CMP_NoTemplate"));
    }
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
      // Turns a missing class into NoClassDefFoundError, an unchecked error, so the static
      // initializer needs no try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  //--------------------------------------------------------------------------------------------------
  public CertTemplate getTemplate(int i)
  {
    return (CertTemplate)getValue(i);
  }
}
