/*
 * Describes a two-member SEQUENCE with a DisplayText first and a NoticeNumbers list second, both
 * built with the flag false. Each class is resolved by name while the static info table is built,
 * and the result is cached in its static field declared below.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class NoticeReference extends AsnSequence 
{
  public final static String TEXT = "Display Text";
  public final static String NOTICE = "Notice Reference";

  //
  // Meta-data
  //

  private static AsnMember info[] =
  {
    new AsnMember(NoticeReference.displayTextClass != null ? NoticeReference.displayTextClass : (displayTextClass = classForName("com.pribenix.pkix.pkix1implicit.DisplayText")), TEXT, false),
    new AsnMember(NoticeReference.noticeNumbersClass != null ? NoticeReference.noticeNumbersClass : (noticeNumbersClass = classForName("com.pribenix.pkix.pkix1implicit.NoticeNumbers")), NOTICE, false)
  };
  static Class displayTextClass;
  static Class noticeNumbersClass;


  //
  // Constructors
  //

  public NoticeReference()
  {
    super(info);
  }


  //
  // Type wrapper support (needed to defer class resolution)
  //

  static Class classForName(String name)
  {
    // A missing class surfaces as NoClassDefFoundError carrying the lookup message.
    try
      { return Class.forName(name); }
    catch (ClassNotFoundException e)
      { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
