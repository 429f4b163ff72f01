/*
 * Declares a sequence of an integer random value at index 0 followed by a general name at index 1.
 * Only the empty constructor exists, so callers set members through inherited setters.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class Rand extends AsnSequence
{
  public static final String RANDOM = "Random";
  public static final String NAME = "Name";

  /**
   * Entry order fixes the member indexes.
   */
  private static AsnMember[] info =
  {
    new AsnMember((Rand.classAsnInteger != null) ? Rand.classAsnInteger :
        (classAsnInteger = classForName("com.pribenix.asn.AsnInteger")),
        RANDOM, false),
    new AsnMember((Rand.classGeneralName != null) ? Rand.classGeneralName :
        (classGeneralName = classForName("com.pribenix.pkix.pkix1implicit.GeneralName")),
        NAME, false)
  };

  static Class classAsnInteger;
  static Class classGeneralName;

  public Rand()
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
