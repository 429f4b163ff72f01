/*
 * Holds a list of public key algorithm identifiers, with each element typed through the single
 * AsnMember descriptor. Constructors add elements with addValue, and the getters read them back by
 * index or as an array. checkConstraint rejects an empty list.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.pkix1explicit.PublicKeyAlgorithmIdentifier;

public class PublicKeyAlgorithmIdentifiers extends AsnSequenceOf
{
  public static final String VALUE = "Algorithm Identifiers";
  
  /**
   * The class fields below have no initializers, so they are still null here, and the ternary
   * loads the class through classForName when this field is set.
   */
  private static AsnMember info =
    new AsnMember(
       (PublicKeyAlgorithmIdentifiers.classPublicKeyAlgorithmIdentifier != null) ? PublicKeyAlgorithmIdentifiers.classPublicKeyAlgorithmIdentifier : (classPublicKeyAlgorithmIdentifier = classForName("com.pribenix.pkix.pkix1explicit.PublicKeyAlgorithmIdentifier")),
        VALUE, false );

  static Class classPublicKeyAlgorithmIdentifier;

  public PublicKeyAlgorithmIdentifiers()
  {
    super(info);
  }

  public PublicKeyAlgorithmIdentifiers(PublicKeyAlgorithmIdentifier algorithms)
  {
    this();
    addValue(algorithms);
  }

  public PublicKeyAlgorithmIdentifiers(PublicKeyAlgorithmIdentifier[] algorithms)
  {
    this();

    // A null array gives an empty list, and null entries are skipped: {a, null, b} stores two
    // identifiers.
    if (algorithms == null)
      return;

    for (int i = 0; i < algorithms.length; i++)
      if (algorithms[i] != null)
        addValue(algorithms[i]);
  }

  protected void checkConstraint() throws AsnException
  {
    // With zero elements this throws AsnException, with its message taken from key
    // CMP_NoAlgorithms.
    if (size() < 1)
      throw new AsnException(CMPLogFacility.getString("CMP_NoAlgorithms"));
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
  
  public PublicKeyAlgorithmIdentifier getIdentifier(int index)
  {
    return (PublicKeyAlgorithmIdentifier)getValue(index);
  }

  public PublicKeyAlgorithmIdentifier[] getIdentifiers()
  {
    PublicKeyAlgorithmIdentifier[] identifiers = new PublicKeyAlgorithmIdentifier[members.size()];
    members.copyInto(identifiers);
    return identifiers;
  }
  
}
