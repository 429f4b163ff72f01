/*
 * Describes a SEQUENCE pairing two AsnObjectId members, the issuer domain policy first and the
 * subject domain policy second, both built with the flag false. The shared class field is filled
 * while building the first entry and reused for the second. The constructor passes the table
 * unchanged to AsnSequence.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class PolicyMapping extends AsnSequence 
{
  public final static String ISSUER  = "Issuer Domain Policy";
  public final static String SUBJECT = "Subject Domain Policy";

  //
  // Meta-data
  //

  private static AsnMember info[] =
  {
    new AsnMember(PolicyMapping.asnObjectIdClass != null ? PolicyMapping.asnObjectIdClass : (asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), ISSUER, false),
    new AsnMember(PolicyMapping.asnObjectIdClass != null ? PolicyMapping.asnObjectIdClass : (asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), SUBJECT, false)
  };
  static Class asnObjectIdClass;


  //
  // Constructors
  //

  public PolicyMapping()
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
