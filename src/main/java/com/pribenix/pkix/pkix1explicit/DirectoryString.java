package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnBMPString;
import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnString;
import com.pribenix.asn.AsnT61String;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnUTF8String;

import java.util.Calendar;

public class DirectoryString extends AsnChoice
{
  /** The <I>teletexString</I> member. */
  public static final String TELETEXT = "Teletext Type";
  /** The <I>printableString</I> member. */
  public static final String PRINTABLE = "Printable Type";
  /** The <I>UTF8String</I> member. */
  public static final String UTF8 = "UTF8 Type";
  /** The <I>BMPString (Unicode)</I> member. */
  public static final String BMP = "BMP Type";
  protected static AsnMember[] info =
  {
    new AsnMember(AsnT61String.class,TELETEXT,false,new AsnSizeConstraint(1,AsnSizeConstraint.MAX)),
    new AsnMember(AsnPrintableString.class,PRINTABLE,false,new AsnSizeConstraint(1,AsnSizeConstraint.MAX)),
    new AsnMember(AsnUTF8String.class,UTF8,false,new AsnSizeConstraint(1,AsnSizeConstraint.MAX)),
    new AsnMember(AsnBMPString.class,BMP,false,new AsnSizeConstraint(1,AsnSizeConstraint.MAX))
  };
  public static final int UTF8_LIMIT = 2004;

  public DirectoryString()
  {
    super(info);
  }
  /**
   * Lets subclasses supply their own member list in place of the four standard alternatives.
   */
  protected DirectoryString(AsnMember[] info)
  {
    super(info);
  }
  protected DirectoryString(AsnMember[] info, AsnTag t, AsnObject o)
  {
    super(info,t,o);
  }
  public DirectoryString(AsnTag t, AsnObject o)
  {
    super(info,t,o);
  }
/**
 * Create a DirectoryString object with the specified value.
 *
 * <P> If the current year less that 2004, then printableString is
 * tried. If it will not encode the specified value, then UTF8String
 * is used.  If the current year greater than or equal to 2004, then
 * UTF8String is used.
 *
 * @param s the value to be used.
 */
  public DirectoryString(String s)
  {
    this();
    setValue(s);
  }
/**
 * Get the value of the CHOICE.
 *
 * @return value the value.
 */
  public String getValue()
  {
    return ((AsnString)getChoice()).getValue();
  }
/**
 * Set the value for the DirectoryString.
 *
 * <P> If the current year less that 2004, the value is encoded as printableString,
 * falling back to UTF8String if printableString cannot hold it.
 * If the current year greater than or equal to 2004, the value is encoded as
 * UTF8String.
 *
 * @param value the String to be set.
 */
  public void setValue(String value)
  {
    // The choice depends on the system clock, so the same text may encode differently on hosts
    // whose dates fall on either side of UTF8_LIMIT.
    if (Calendar.getInstance().get(Calendar.YEAR) >= UTF8_LIMIT)
    {
      setChoice(AsnTag.TagUTF8,new AsnUTF8String(value));
    }
    else
    {
      try
      {
        // AsnPrintableString signals text it cannot hold with IllegalArgumentException, which
        // triggers the UTF8String fallback below.
        setChoice(AsnTag.TagPrintableString,new AsnPrintableString(value));
      }
      catch (IllegalArgumentException e)
      {
        setChoice(AsnTag.TagUTF8,new AsnUTF8String(value));
      }
    }
  }
}
