/*
 * Describes an ASN.1 SEQUENCE of two GeneralSubtrees members, permitted and excluded subtrees.
 * They are told apart by tags 0 and 1, and each has a size constraint from 1 up to
 * AsnSizeConstraint.MAX. The static info table is built once when the class initializes, and every
 * instance passes it to AsnSequence, so all instances share one layout.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

public class NameConstraints extends AsnSequence 
{
  public final static String PERMITTED = "Permitted Subtrees";
  public final static String EXCLUDED  = "Excluded Subtrees";

  public final static AsnTag permittedTag = new AsnTag(0L, false);
  public final static AsnTag excludedTag = new AsnTag(1L, false);

  //
  // Meta-data
  //

  private static AsnMember info[] =
  {
    new AsnMember(NameConstraints.generalSubtreesClass != null ? NameConstraints.generalSubtreesClass : (generalSubtreesClass = classForName("com.pribenix.pkix.pkix1implicit.GeneralSubtrees")), PERMITTED, permittedTag, true, new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),
    new AsnMember(NameConstraints.generalSubtreesClass != null ? NameConstraints.generalSubtreesClass : (generalSubtreesClass = classForName("com.pribenix.pkix.pkix1implicit.GeneralSubtrees")), EXCLUDED,  excludedTag,  true, new AsnSizeConstraint(1, AsnSizeConstraint.MAX))
  };
  /**
   * This field has no initializer, so the class stored here while info is built is kept. An
   * explicit "= null" would run after info's initializer and reset the field.
   */
  static Class generalSubtreesClass;


  //
  // Constructors
  //

  public NameConstraints()
  {
    super(info);
  }


  //
  // Type wrapper support (needed to defer class resolution)
  //

  static Class classForName(String name)
  {
    // Turns the checked ClassNotFoundException into an Error so that the call can sit inside a
    // static initializer, which may not throw checked exceptions.
    try
      { return Class.forName(name); }
    catch (ClassNotFoundException e)
      { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
