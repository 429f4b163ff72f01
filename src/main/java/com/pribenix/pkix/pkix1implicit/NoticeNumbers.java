/*
 * Describes a SEQUENCE OF AsnInteger entries, each labelled Notice Number. The element description
 * is built once at class initialization and handed to AsnSequenceOf by the constructor.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class NoticeNumbers extends AsnSequenceOf 
{
  public final static String VALUE = "Notice Number";

  private static AsnMember info =
    new AsnMember(NoticeNumbers.asnIntegerClass != null ? NoticeNumbers.asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), VALUE, false);
  static Class asnIntegerClass;


  public NoticeNumbers()
  {
    super(info);
  }



  //
  // Type wrapper support (needed to defer class resolution)
  //

  static Class classForName(String name)
  {
    // A missing class is rethrown as an Error carrying the lookup message.
    try
      { return Class.forName(name); }
    catch (ClassNotFoundException e)
      { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
