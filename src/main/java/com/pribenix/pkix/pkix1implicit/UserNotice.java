/*
 * Describes a SEQUENCE of a NoticeReference followed by a DisplayText, both members built with the
 * flag true. Each class is resolved by name when info is first built and cached in its own static
 * field. Those fields are declared after info and so must not get initializers.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class UserNotice extends AsnSequence 
{
  public final static String NOTICE = "Notice Reference";
  public final static String TEXT = "Display Text";

  //
  // Meta-data
  //

  private static AsnMember info[] =
  {
    new AsnMember(UserNotice.noticeReferenceClass != null ? UserNotice.noticeReferenceClass : (noticeReferenceClass = classForName("com.pribenix.pkix.pkix1implicit.NoticeReference")), NOTICE, true),
    new AsnMember(UserNotice.displayTextClass != null ? UserNotice.displayTextClass : (displayTextClass = classForName("com.pribenix.pkix.pkix1implicit.DisplayText")), TEXT, true)
  };
  static Class noticeReferenceClass;
  static Class displayTextClass;


  //
  // Constructors
  //

  public UserNotice()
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
