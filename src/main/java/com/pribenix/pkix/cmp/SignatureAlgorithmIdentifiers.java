/*
 * Holds a list of signature algorithm identifiers. Constructors add elements with addValue, and
 * the getters read them by index or as a copied array. checkConstraint rejects a list with no
 * elements.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;

public class SignatureAlgorithmIdentifiers extends AsnSequenceOf
{
  public static final String VALUE = "Algorithm Identifiers";
  
  private static AsnMember info =
    new AsnMember(
       (SignatureAlgorithmIdentifiers.classSignatureAlgorithmIdentifier != null) ? SignatureAlgorithmIdentifiers.classSignatureAlgorithmIdentifier : 
         (classSignatureAlgorithmIdentifier = classForName("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")),
        VALUE, false );

  static Class classSignatureAlgorithmIdentifier;

  public SignatureAlgorithmIdentifiers()
  {
    super(info);
  }

  public SignatureAlgorithmIdentifiers(SignatureAlgorithmIdentifier algorithms)
  {
    this();
    addValue(algorithms);
  }

  public SignatureAlgorithmIdentifiers(SignatureAlgorithmIdentifier[] algorithms)
  {
    this();

    // The array must not be null, since its length is read directly. Null entries are skipped, so
    // {a, null} stores one identifier.
    for (int i = 0; i < algorithms.length; i++)
      if (algorithms[i] != null)
        addValue(algorithms[i]);
  }

  protected void checkConstraint() throws AsnException
  {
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
  
  public SignatureAlgorithmIdentifier getIdentifier(int index)
  {
    return (SignatureAlgorithmIdentifier)getValue(index);
  }

  public SignatureAlgorithmIdentifier[] getIdentifiers()
  {
    // The array is sized from members.size() and filled by copyInto, so the caller gets a new
    // array that later addValue calls do not change.
    SignatureAlgorithmIdentifier[] identifiers = new SignatureAlgorithmIdentifier[members.size()];
    members.copyInto(identifiers);
    return identifiers;
  }

}
