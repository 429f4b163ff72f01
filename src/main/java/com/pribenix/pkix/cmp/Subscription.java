/*
 * Pairs an integer type at index 0 with an IA5 string at index 1. The two-argument constructor
 * sets both. getType and getTextInfo read them back by casting the stored members to AsnInteger
 * and AsnIA5String.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnIA5String;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class Subscription extends AsnSequence
{
  public static final String TYPE = "Type";
  public static final String URI = "uri";

  private static AsnMember[] info =
  {
    new AsnMember((Subscription.classAsnInteger != null) ? Subscription.classAsnInteger :
        (classAsnInteger = classForName("com.pribenix.asn.AsnInteger")),
        TYPE, false),
    new AsnMember((Subscription.classAsnIA5String != null) ? Subscription.classAsnIA5String :
        (classAsnIA5String = classForName("com.pribenix.asn.AsnIA5String")),
        URI, false)
  };

  static Class classAsnInteger;
  static Class classAsnIA5String;

  public Subscription()
  {
    super(info);
  }

  public Subscription(int type, String uri)
  {
    this();
    setValue(0, new AsnInteger(type));
    setValue(1, new AsnIA5String(uri));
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

  /**
   * This casts index 1 directly, so the member must have been set first, as the two-argument
   * constructor does.
   */
  public String getTextInfo()
  {
    return ((AsnIA5String) getValue(1)).getValue();
  }

  public int getType()
  {
    return ((AsnInteger) getValue(0)).getInt();
  }

}
