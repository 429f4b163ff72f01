/*
 * Holds a list of InfoTypeAndValue entries like GenMsgContent, but changes how new entries are
 * built. createMember ignores its instanceOf, tag and constraint arguments. It returns an
 * anonymous InfoTypeAndValue whose resolveAny swallows OIdNotFoundException. The element class is
 * resolved by name and cached in the same way as in the other list types.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnAnyInterface;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.OIdNotFoundException;

//--------------------------------------------------------------------------------------------------
public class GeneralInfo extends AsnSequenceOf
{
  public static final String VALUE = "Information Type and Value";
  //--------------------------------------------------------------------------------------------------
  static Class infoTypeAndValueClass;
  //--------------------------------------------------------------------------------------------------
  private static AsnMember info =
    new AsnMember(infoTypeAndValueClass != null ? infoTypeAndValueClass : (infoTypeAndValueClass = loadClass("com.pribenix.pkix.cmp.InfoTypeAndValue")), VALUE, false);
  //--------------------------------------------------------------------------------------------------
  public GeneralInfo()
  {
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

  //--------------------------------------------------------------------------------------------------
  public AsnObject createMember(Class instanceOf, AsnTag tag, int constraint)
  {
    // unknown OIDs in the value are tolerated instead of failing the whole decoding
    return new InfoTypeAndValue()
    {
      // An unrecognised OID makes this return null for the entry's value instead of throwing.
      protected AsnObject resolveAny(AsnAnyInterface any, int anyId, AsnObject parent, String name, int constraint) throws AsnException
      {
        try
        {
          // Normal resolution is tried first, so known OIDs resolve as usual.
          return super.resolveAny(any, anyId, parent, name, constraint);
        }
        catch (OIdNotFoundException e)
        {
          // Only OIdNotFoundException is caught here; any other AsnException from the superclass
          // still reaches the caller, and what is done with the null result is decided outside
          // this method.
          return null;
        }
      }
    };
  }
}
