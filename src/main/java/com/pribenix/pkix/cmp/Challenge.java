/*
 * Lays out a challenge as an ASN.1 sequence of three members in a fixed order: a one-way-function
 * algorithm identifier, then two octet strings named Witness and Challenge. Only the layout is
 * defined here, and member values are set and read through inherited sequence methods.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

//--------------------------------------------------------------------------------------------------
public class Challenge extends AsnSequence
{
  public static final String OWF = "One Way Function";
  public static final String WITNESS = "Witness";
  public static final String CHALLENGE = "Challenge";
  //--------------------------------------------------------------------------------------------------
  static Class owfAlgorithmIdentifierClass;
  /**
   * Shared by both octet-string members: the first ternary in info loads and caches it, and the
   * second finds it already set.
   */
  static Class asnOctetStringClass;
  //--------------------------------------------------------------------------------------------------
  private static AsnMember[] info =
  {
    new AsnMember(owfAlgorithmIdentifierClass != null ? owfAlgorithmIdentifierClass : (owfAlgorithmIdentifierClass = loadClass("com.pribenix.pkix.cmp.OWFAlgorithmIdentifier")), OWF, false)
   ,new AsnMember(asnOctetStringClass != null ? asnOctetStringClass : (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")), WITNESS, false)
   ,new AsnMember(asnOctetStringClass != null ? asnOctetStringClass : (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")), CHALLENGE, false)
  };
  //--------------------------------------------------------------------------------------------------
  /**
   * creates a instance of Challenge.
   */
  //--------------------------------------------------------------------------------------------------
  public Challenge()
  {
    // The witness is member 1 and the challenge is member 2. Both have the same class, so only
    // their position tells them apart.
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
