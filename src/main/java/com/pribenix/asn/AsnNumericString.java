/*
 * Holds a NumericString value and maps it one character per octet, accepting only the digits 0 to
 * 9 and space, both when encoding and when decoding.
 */
package com.pribenix.asn;

import java.io.IOException;

/** The ASN.1 NumericString type: digits and space.
 */
public class AsnNumericString extends AsnString {

  public AsnNumericString() {
    super(AsnTag.TagNumericString);
  }

  /** Constructs using String for the value.
   * @param val  String value.
   */
  public AsnNumericString(String val) {
    super(AsnTag.TagNumericString, val);
  }

  protected byte [] convert(String s) throws IllegalArgumentException {
    byte [] bytes = new byte[s.length()];

    for (int i = 0; i < bytes.length; i++) {
      char ch = s.charAt(i);
      if (ch != ' ' && (ch < '0' || ch > '9'))
        throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception50", new Object [] {"\\u"+Integer.toHexString(ch)}));
      bytes[i] = (byte)ch;
    }
    return bytes;
  }

  protected String convert(byte [] bytes, int start, int length)
    throws IOException {
    String s = new String(bytes, start, length, "8859_1");
    try {
      // Decoded octets are checked by running them back through the encoding check, and a failure
      // there becomes an AsnException.
      convert(s);
    } catch (IllegalArgumentException e) {
      throw new AsnException(e.getMessage());
    }
    return s;
  }

} // AsnNumericString
