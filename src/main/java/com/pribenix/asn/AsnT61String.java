package com.pribenix.asn;

import java.io.IOException;

/** The ASN.1 Teletex (T61) string type.
 */
public class AsnT61String extends AsnString {

  /** Default constructor.
  */
  public AsnT61String() {
    super(AsnTag.TagT61String);
  }

  /** Constructs using String for the value.
   * @param val  String value.
   */
  public AsnT61String(String val) {
    super(AsnTag.TagT61String, val);
  }

  protected byte [] convert(String s) throws IllegalArgumentException {
    int l = s.length();
    byte [] bytes = new byte[l];

    for(int i = 0; i < l; i++) {
      char ch = s.charAt(i);
      if (ch <= 0xFF)
        bytes[i] = (byte)ch;
      else
        throw new IllegalArgumentException(AsnLogFacility.getString("Asn_InvT61Char", new Object [] {"\\u"+Integer.toHexString(ch)}));
    }
    return bytes;
  }

  protected String convert(byte [] bytes, int start, int length)
    throws IOException {
    // ISO 8859-1 maps every byte back to the same character value, so bytes produced by
    // convert(String) decode to the original string.
    return new String(bytes, start, length, "8859_1");
  }

} // AsnT61String
