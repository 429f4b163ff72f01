/*
 * Describes a SEQUENCE of two AsnInteger members: Required Explicit Policy under tag 0 and Inhibit
 * Policy Mapping under tag 1, both built with the flag true. Both entries need the same class, so
 * the first entry resolves it by name and the second reuses the cached value.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

public class PolicyConstraints extends AsnSequence 
{
  public final static String REQUIRED = "Required Explicit Policy";
  public final static String INHIBIT  = "Inhibit Policy Mapping";

  public final static AsnTag requiredTag = new AsnTag(0L, false);
  public final static AsnTag inhibitTag = new AsnTag(1L, false);

  //
  // Meta-data
  //

  private static AsnMember info[] =
  {
    new AsnMember(PolicyConstraints.asnIntegerClass != null ? PolicyConstraints.asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), REQUIRED, requiredTag, true),
    new AsnMember(PolicyConstraints.asnIntegerClass != null ? PolicyConstraints.asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), INHIBIT,  inhibitTag,  true)
  };
  /**
   * Stays null until the info initializer above runs. It must keep no initializer of its own, or
   * the cached class would be overwritten.
   */
  static Class asnIntegerClass;


  //
  // Constructors
  //

  public PolicyConstraints()
  {
    super(info);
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
