/*
 * Holds a list of certified key pairs as an ASN.1 sequence-of. The element class is resolved once
 * through loadClass and cached, and checkConstraint throws an AsnException when size() is below
 * one.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

//--------------------------------------------------------------------------------------------------
public class CertifiedKeyPairs extends AsnSequenceOf
{
  public static final String VALUE = "Key Pair";
  //--------------------------------------------------------------------------------------------------
  static Class certifiedKeyPairClass;
  //--------------------------------------------------------------------------------------------------
  private static AsnMember info =
    new AsnMember(certifiedKeyPairClass != null ? certifiedKeyPairClass : (certifiedKeyPairClass = loadClass("com.pribenix.pkix.cmp.CertifiedKeyPair")), VALUE, false);
  //--------------------------------------------------------------------------------------------------
  public CertifiedKeyPairs()
  {
    // Starts empty, so at least one CertifiedKeyPair must be added before the constraint check
    // passes.
    super(info);
  }
  //--------------------------------------------------------------------------------------------------
  protected void checkConstraint() throws AsnException
  {
    if (size() < 1)
    {
      throw new AsnException(CMPLogFacility.getString("CMP_NoKeyPair"));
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
      // A missing class name surfaces as NoClassDefFoundError while the static member table is
      // being built.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
