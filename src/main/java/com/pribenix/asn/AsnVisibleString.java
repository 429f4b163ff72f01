/*
 * Holds a VisibleString value, one octet per character, limited to 0x20 through 0x7E both when
 * encoding and when decoding.
 */
package com.pribenix.asn;

import java.io.IOException;

/** The ASN.1 VisibleString type: the characters 0x20 to 0x7E.
 */
public class AsnVisibleString extends AsnString {

  public AsnVisibleString() {
    super(AsnTag.TagVisibleString);
  }

  /** Constructs using String for the value.
   * @param val  String value.
   */
  public AsnVisibleString(String val) {
    super(AsnTag.TagVisibleString, val);
  }

  protected byte [] convert(String s) throws IllegalArgumentException {
    byte [] bytes = new byte[s.length()];

    for (int i = 0; i < bytes.length; i++) {
      char ch = s.charAt(i);
      // Space (0x20) and '~' (0x7E) pass, while a tab (0x09) or any character above 0x7E throws
      // with its hex code.
      if (ch < 0x20 || ch > 0x7E)
        throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception51", new Object [] {"\\u"+Integer.toHexString(ch)}));
      bytes[i] = (byte)ch;
    }
    return bytes;
  }

  protected String convert(byte [] bytes, int start, int length)
    throws IOException {
    String s = new String(bytes, start, length, "8859_1");
    try {
      // Reuses the encoding check to validate the received octets and turns its
      // IllegalArgumentException into an AsnException.
      convert(s);
    } catch (IllegalArgumentException e) {
      throw new AsnException(e.getMessage());
    }
    return s;
  }

} // AsnVisibleString
