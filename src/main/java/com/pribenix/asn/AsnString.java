package com.pribenix.asn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Abstract class to handle the ASN.1 string type.
 */
public abstract class AsnString extends AsnPrimitive {

  /** @serial */
  protected String string = "";

  /**
   * @param tag  tag.
   */
  protected AsnString(AsnTag tag) {
    super(tag);
  }

  /**
   * @param tag        tag.
   * @param val        string value.
   */
  protected AsnString(AsnTag tag, String val) {
    this(tag);
    setValue(val);
  }

  /** Convert this type into bytes for encoding
   */
  protected abstract byte[] convert(String s)
    throws IllegalArgumentException;

  /** Convert the bytes into a string after decoding
   */
  protected abstract String convert(byte[] bytes, int start, int length)
    throws IOException;

  /**
   * {@inheritDoc AsnPrimitive#decode}
   */
  long decode(InputStream in, AsnTag tag, int encodingRules) throws IOException {
    // A constructed encoding gets a 2000-byte starting buffer, and a primitive one passes null.
    // The bytes are then read from buf[0] after the call, with len[0] giving the byte count.
    byte [][] buf = { (tag.isConstructed()) ? new byte [2000] : null };
    long [] len = new long[1];
    long read = AsnOctetString.decodeFormat(in, tag, encodingRules, buf, len,AsnTag.TagOctetString);
    // Decoding uses octet-string framing, and only this conversion makes the result specific to
    // the subtype.
    string = convert(buf[0], 0, (int)len[0]);

    return read;
  }

  /**
   * {@inheritDoc AsnPrimitive#encode}
   */
  long encode(OutputStream out, AsnTag tag, int encodingRules) throws IOException {
    // The length written is the number of converted bytes, not the number of characters.
    byte [] bytes = convert(string);

    long written = tag.encode(out);

    written += new AsnLen(bytes.length).encode(out, encodingRules);

    out.write(bytes);

    written += bytes.length;

    return written;
  }

  /**
   * {@inheritDoc AsnPrimitive#encodedLength}
   */
  long encodedLength(AsnTag tag, int encodingRules) throws AsnException {
    if (tag == null)
      tag = defaultTag;
    // The value is converted again here so the result matches encode exactly.
    byte [] bytes = convert(string);

    return tag.size(encodingRules) + new AsnLen(bytes.length).size(encodingRules)
      + bytes.length;
  }

  /**
   * @param object String to compare.
   * @return true if the string values are equal, false otherwise.
   */
  public boolean equals(AsnString object) {
    return string.equals(object.string);
  }

  /**
   * {@inheritDoc AsnPrimitive#equals}
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof AsnString))
      return false;

    return equals((AsnString)obj);
  }

  /**
   * @return string value.
   * @see AsnObject#getValue
   */
  public String getValue() {
    return (string);
  }

  /**
   * {@inheritDoc AsnPrimitive#hashCode}
   */
  public int hashCode() {
    return string.hashCode();
  }

  /**
   * {@inheritDoc AsnObject#setValue}
   */
  public void setValue(String s) {
    if (s == null)
      throw new NullPointerException(AsnLogFacility.getString("Asn_Exception29"));
    // Check for bad chars
    convert(s);
    string = s;
  }

  /**
   * {@inheritDoc AsnObject#toString}
   */
  public String toString(int level) {
    return defaultTag.toString(level)+"\""+string+"\"";
  }

} // AsnString
