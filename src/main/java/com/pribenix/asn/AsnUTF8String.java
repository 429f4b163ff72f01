package com.pribenix.asn;

import com.pribenix.utils.CharUtils;

import java.io.IOException;

/** The ASN.1 UTF8String type.
 */
public class AsnUTF8String extends AsnString {

  public AsnUTF8String() {
    super(AsnTag.TagUTF8);
  }

  /** Constructs using String for the value.
   * @param val  String value.
   */
  public AsnUTF8String(String val) {
    super(AsnTag.TagUTF8, val);
  }

  protected byte [] convert(String s) throws IllegalArgumentException {
    return CharUtils.utf8Encode(s.toCharArray());
  }

  protected String convert(byte [] bytes, int start, int length)
    throws IOException {
    return new String(CharUtils.utf8Decode(bytes, start, length));
  }

} // AsnUTF8String
