/*
 * Pairs a PKI header at index 0 with a PKI body at index 1. The two-argument constructor checks
 * both for null before storing either, so it never builds a partly filled instance.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class ProtectedPart extends AsnSequence
{
  public static final String HEADER = "Header";
  public static final String BODY = "Body";

  private static AsnMember[] info =
  {
    new AsnMember((ProtectedPart.classPKIHeader != null) ? ProtectedPart.classPKIHeader :
        (classPKIHeader = classForName("com.pribenix.pkix.cmp.PKIHeader")),
        HEADER, false),
    new AsnMember((ProtectedPart.classPKIBody != null) ? ProtectedPart.classPKIBody :
        (classPKIBody = classForName("com.pribenix.pkix.cmp.PKIBody")),
        BODY, false)
  };

  static Class classPKIHeader;
  static Class classPKIBody;

  public ProtectedPart()
  {
    super(info);
  }

  public ProtectedPart(PKIHeader header, PKIBody body)
  {
    this();

    // Messages come from CMPLogFacility keys. Both checks run before any setValue, so a valid
    // header with a null body stores nothing.
    if (header == null)
      throw new NullPointerException(CMPLogFacility.getString("CMP_HeaderNull"));

    if (body == null)
      throw new NullPointerException(CMPLogFacility.getString("CMP_BodyNull"));

    setValue(0, header);
    setValue(1, body);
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
