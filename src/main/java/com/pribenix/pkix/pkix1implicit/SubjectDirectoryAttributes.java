/*
 * Describes a SEQUENCE OF Attribute entries, with the element class taken from the pkix1explicit
 * package, and rejects an empty list through checkConstraint.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class SubjectDirectoryAttributes extends AsnSequenceOf 
{
  public final static String VALUE = "Policy Mapping";

  private static AsnMember info =
    new AsnMember(SubjectDirectoryAttributes.attributeClass != null ? SubjectDirectoryAttributes.attributeClass : (attributeClass = classForName("com.pribenix.pkix.pkix1explicit.Attribute")), VALUE, false);
  static Class attributeClass;


  public SubjectDirectoryAttributes()
  {
    super(info);
  }


  /**
   * Zero entries throw AsnException with the InvalidSizeConstraint message; any positive count
   * passes.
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
    // A resolution failure becomes NoClassDefFoundError; raised while info is built, it makes this
    // class's initialization fail.
    try
      { return Class.forName(name); }
    catch (ClassNotFoundException e)
      { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
