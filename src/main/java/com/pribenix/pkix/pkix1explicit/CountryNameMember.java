/*
 * Models a country name as a choice between a numeric code and a printable name; the string
 * constructor always selects the printable alternative.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNumericString;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

public class CountryNameMember extends AsnChoice
{
  public static final String NUMERIC   = "Numeric Country Code";
  public static final String PRINTABLE = "Printable Country Name";
  /**
   * Numeric codes are sized exactly three characters and printable names exactly two.
   */
  protected static AsnMember[] info =
  {
    new AsnMember(AsnNumericString.class,NUMERIC,false,new AsnSizeConstraint(3,3)),
    new AsnMember(AsnPrintableString.class,PRINTABLE,false,new AsnSizeConstraint(2,2))
  };

  public CountryNameMember()
  {
    super(info);
  }
  public CountryNameMember(AsnTag t, AsnObject o)
  {
    super(info,t,o);
  }
  public CountryNameMember(String s)
  {
    // A three-character numeric code must go through the tag-and-object constructor instead.
    this(AsnTag.TagPrintableString,new AsnPrintableString(s));
  }
}
