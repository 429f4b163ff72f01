/*
 * Describes a SEQUENCE of an AsnObjectId policy identifier (flag false) and a PolicyQualifiers
 * member (flag true). The named constructor resolves a policy name to its object identifier
 * through the CertificatePolicyInformation table of AsnIdentifierMap. It then fills the second
 * slot only when parameters are given or the table marks them mandatory.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;

public class PolicyInformation extends AsnSequence {

  public final static String TABLE = "CertificatePolicyInformation";
  public final static String IDENTIFIER = "Policy Identifier";
  public final static String QUALIFIERS = "Qualifiers";

  //
  // Meta-data
  //

  private static AsnMember info[] =
  {
    new AsnMember(PolicyInformation.asnObjectIdClass != null ? PolicyInformation.asnObjectIdClass : (asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), IDENTIFIER, false),
    new AsnMember(PolicyInformation.policyQualifiersClass != null ? PolicyInformation.policyQualifiersClass : (policyQualifiersClass = classForName("com.pribenix.pkix.pkix1implicit.PolicyQualifiers")), QUALIFIERS, true)
  };
  static Class asnObjectIdClass;
  static Class policyQualifiersClass;


  // 
  // Constructors
  //

  public PolicyInformation()
  {
    super(info);
  }


  public PolicyInformation(String identifier, AsnObject parameters)
  {
    super(info);

    // An unregistered name yields null, which is rejected below with a message naming both the
    // identifier and the table.
    AsnObjectId id = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, identifier);
    if (id == null)
      throw new IllegalArgumentException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_NoSuchPolicyInfo", new Object[] { identifier, TABLE }));

    setValue(0, id);

    // Supplied parameters win. Without them, AsnNull fills slot 1 only if the table requires a
    // parameter for this id; otherwise slot 1 stays unset. The lookup needs id, so it must come
    // after slot 0 is resolved.
    if (parameters != null)
      setValue(1, parameters);
    else if (AsnIdentifierMap.isParameterMandatory(TABLE, id))
      setValue(1, new AsnNull());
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
