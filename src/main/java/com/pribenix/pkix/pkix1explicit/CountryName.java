/*
 * Wraps a CountryNameMember choice in an envelope whose single member is marked with tagCountry
 * instead of the choice's own tag.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnEnvelope;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;

public class CountryName extends AsnEnvelope
{
  public static final String    MEMBER   = "Country Name";
  public static final AsnTag    tagCountry  = new AsnTag(64, 1L, true);
  protected static AsnMember    info     = new AsnMember(CountryNameMember.class,MEMBER,tagCountry,false);

  public CountryName()
  {
    super(info);
  }
  public CountryName(String s)
  {
    this();
    // Always selects the printable-string alternative, through CountryNameMember(String).
    setMember(new CountryNameMember(s));
  }
}
