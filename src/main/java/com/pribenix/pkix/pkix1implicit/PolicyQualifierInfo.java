/*
 * Describes a qualifier as a SEQUENCE of an AsnObjectId type followed by an AsnAny value, with
 * names looked up in the PolicyQualifiers identifier table. The constructors cover three cases: an
 * empty instance, a ready identifier object, and a name that must first be resolved through
 * AsnIdentifierMap. getTableName reports that table's name.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;

public class PolicyQualifierInfo extends AsnSequence {

  public final static String TABLE = "PolicyQualifiers";

  public final static String ID = "Policy Type";
  public final static String ANY = "Policy Value";

  //
  // Meta-data
  //

  private static AsnMember info[] =
  {
    new AsnMember(PolicyQualifierInfo.asnObjectIdClass != null ? PolicyQualifierInfo.asnObjectIdClass : (asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), ID, false),
    new AsnMember(PolicyQualifierInfo.asnAnyClass != null ? PolicyQualifierInfo.asnAnyClass : (asnAnyClass = classForName("com.pribenix.asn.AsnAny")), ANY, false, null, 0)
  };
  static Class asnObjectIdClass;
  static Class asnAnyClass;


  //
  // Constructors
  //

  public PolicyQualifierInfo()
  {
    super(info);
  }


  /**
   * Stores both arguments as given, with no table lookup and no substitution for a null parameters
   * argument.
   */
  public PolicyQualifierInfo(AsnObjectId identifier, AsnObject parameters)
  {
    super(info);

    setValue(0, identifier);
    setValue(1, parameters);
  }


  public PolicyQualifierInfo(String identifier, AsnObject parameters)
  {
    super(info);

    // An unregistered name gives null, which is turned into an IllegalArgumentException naming
    // both the identifier and the table.
    AsnObjectId id = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, identifier);
    if (id == null)
      throw new IllegalArgumentException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_NoSuchPolicyQualifier", new Object[] { identifier, TABLE }));

    setValue(0, id);

    // Unlike PolicyInformation, this constructor always fills slot 1; a null parameters argument
    // becomes an AsnNull.
    if (parameters != null)
      setValue(1, parameters);
    else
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


  //
  // Optional
  //

  public String getTableName(int id)
  {
    // The id argument is ignored, and every call returns the PolicyQualifiers table name.
    return TABLE;
  }
}
