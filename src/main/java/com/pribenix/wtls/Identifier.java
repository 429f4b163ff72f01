/*
 * Models a tagged identifier: a one-byte type code followed by a value whose layout depends on
 * that code. The value can be a textual name, raw bytes, a fixed 20-byte key hash or an X.509
 * distinguished name. Objects are built directly or through decode, which reads the same layout
 * that encode writes; both return the number of bytes handled, including the type byte. equals,
 * toString and the codec each switch on the stored type and cast the value to the class that type
 * implies, so the two fields must always stay paired.
 */
package com.pribenix.wtls;

import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StreamUtils;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class Identifier implements Encodable
{
  /**
   * Wire codes are written and read as a single unsigned byte; decode rejects any byte other than
   * these five with an IOException.
   */
  public static final int NULL         = 0;
  public static final int TEXT         = 1;
  public static final int BINARY       = 2;
  public static final int KEY_HASH_SHA = 254;
  public static final int X509_NAME    = 255;

  private int identifierType;
  /**
   * Holds null for NULL, a TextualName for TEXT, a byte[] for BINARY and KEY_HASH_SHA, and an
   * X509Name for X509_NAME; every cast in this class assumes that pairing.
   */
  private Object identifierValue;

  private static final String nl = StringUtils.NL;

  /**
   * Constructor.
   */
  public Identifier()
  {
     // An empty identifier: encode writes only the type byte 0 and returns 1.
     identifierType = NULL;
     identifierValue = null;
  }


  /**
   * Constructor.
   */
  public Identifier (int identifierType , byte[] identifierValue)
  {
    // Only the two byte-array types fit this constructor; TEXT and X509_NAME have their own
    // constructors, and any other code is refused here.
    if ((identifierType != KEY_HASH_SHA) && (identifierType != BINARY) )
      throw new IllegalArgumentException(WTLSLogFacility.getString(
          "WTLS_IdentifierTypeNotSupported", new Object[] {new Integer(identifierType)}));

    this.identifierType  = identifierType;
    // The array is kept by reference, so later changes made by the caller show up in encode and
    // equals.
    this.identifierValue = identifierValue;
  }


  /**
   * Constructor.
   */
  public Identifier (X509Name identifierValue)
  {
    this.identifierType  = X509_NAME;
    this.identifierValue = identifierValue;
  }


  /**
   * Constructor.
   */
  public Identifier (TextualName identifierValue)
  {
    this.identifierType  = TEXT;
    this.identifierValue = identifierValue;
  }


  /**
   * Constructor. Decode an Identifier from a TLS input stream.
   *
   * @param stream from which decode
   * @exception IOException if the source does not contain a correct Identifier
   * @exception EOFException on end of stream
   */
  public Identifier(InputStream stream)
     throws IOException, EOFException
  {
    // All fields are filled by decode; if it throws, the exception propagates out of the
    // constructor.
    decode(stream);
  }


  /**
   * Constructor.
   */
  public Identifier(String text)
  {
    this.identifierType  = TEXT;
    this.identifierValue = new TextualName(text);
  }


  /**
   * Constructor.
   */
  public Identifier(String controllingAuthority,
                    String countryName,
                    String organizationName,
                    String organizationUnitName,
                    Hashtable serviceOptions)
  {
    this.identifierType  = TEXT;
    this.identifierValue = new TextualName(controllingAuthority,
                                           countryName,
                                           organizationName,
                                           organizationUnitName,
                                           serviceOptions);
  }


  /**
  * Decode the Identifier.
  *
  * @throws IOException
  */
  public long decode(InputStream stream) throws IOException, EOFException
  {
    // An existing TLSInputStream is reused so reads continue from its current position; any other
    // stream is wrapped.
    TLSInputStream tlsIn = ((stream instanceof TLSInputStream) ? ((TLSInputStream)stream) : (new TLSInputStream(stream)));
    long length = 0;

    identifierType = tlsIn.readUInt8();
    // The returned total counts every byte consumed, starting with this type byte.
    length += 1;

    switch (identifierType) {
      case NULL:
        // NULL identifier type, field not present.
      break;
      case TEXT:
        // Java evaluates arguments left to right, so the uint16 character set is read before the
        // length-prefixed name bytes, matching the order encode writes them.
        identifierValue = new TextualName(tlsIn.readUInt16(),
                                          tlsIn.readUInt8Array());
        // This counts two bytes of character set, one length byte and the name; a 5-byte name
        // gives 1 + 2 + 1 + 5 = 9 in total.
        length += (2 + 1 + ((TextualName)identifierValue).getName().length);
      break;
      case BINARY:
        identifierValue = tlsIn.readUInt8Array();
        // The 1 is the array's length byte; a 3-byte value returns 1 + 1 + 3 = 5.
        length += (1 + ((byte[])identifierValue).length);
      break;
      case KEY_HASH_SHA:
        final int keySHALength = 20;
        // The hash has no length prefix and exactly 20 bytes are read, so a KEY_HASH_SHA value
        // must be 20 bytes long to survive an encode/decode round trip.
        identifierValue = StreamUtils.readFully(tlsIn, keySHALength);
        length += keySHALength;
      break;
      case X509_NAME:
        identifierValue = new X509Name();
        // The name is carried as a length-prefixed byte block and is decoded with the same
        // argument 2 that encode passes.
        byte[] crtDNValue = tlsIn.readUInt8Array();
        ((X509Name)identifierValue).decode(crtDNValue, 2);
        length += (1 + crtDNValue.length);
      break;
      default:
        // Unknown type codes stop decoding with an IOException; the type byte has already been
        // consumed from the stream.
        throw new IOException(WTLSLogFacility.getString(
          "WTLS_InvalidIdentifierType", new Object[] {new Integer(identifierType)}));
    }

    return length;
  }


  /**
   * Encode the Identifier.
   *
   * @throws IOException
   */
  public long encode(OutputStream stream) throws IOException
  {
    TLSOutputStream tlsOut = ((stream instanceof TLSOutputStream) ? ((TLSOutputStream)stream) : (new TLSOutputStream(stream)));
    long length = 0;

    tlsOut.writeUInt8(identifierType);
    length += 1;

    // With a null value only the type byte is written and 1 is returned.
    if (identifierValue != null) {
      switch (identifierType) {
        case NULL:
          // NULL identifier type, field not present.
        break;
        case TEXT:
          tlsOut.writeUInt16(((TextualName)identifierValue).getCharacterSet());
          length += 2;
          tlsOut.writeUInt8Array(((TextualName)identifierValue).getName());
          // The length is counted as in decode: the name's length byte plus its bytes.
          length += (1 + ((TextualName)identifierValue).getName().length);
        break;
        case BINARY:
          tlsOut.writeUInt8Array((byte[])identifierValue);
          length += (1 + ((byte[])identifierValue).length);
        break;
        case KEY_HASH_SHA:
          // The hash is written raw without a length byte, mirroring the fixed-size read in
          // decode.
          tlsOut.write((byte[])identifierValue);
          length += ((byte[])identifierValue).length;
        break;
        case X509_NAME:
          byte[] crtDNValue = ((X509Name)identifierValue).encode(2);
          tlsOut.writeUInt8Array(crtDNValue);
          length += (1 + crtDNValue.length);
        break;
        default:
          throw new IOException(WTLSLogFacility.getString(
            "WTLS_InvalidIdentifierType", new Object[] {new Integer(identifierType)}));
      }
    }

    return length;
  }


  /**
   * Returns whether two Identifiers are equal.
   *
   * @param obj - the object with which to compare.
   * @return true if the two identifiers are equal.
   */
  public boolean equals (Object obj)
  {
    // A null argument fails this instanceof check and yields false.
    if (!(obj instanceof Identifier))
      return false;

    Identifier otherIdentifier = (Identifier) obj;

    if (otherIdentifier.getIdentifierType() != getIdentifierType())
      return false;

    switch (identifierType) {
      case NULL:
        // NULL identifier type.
      return true;
      // TEXT values compare only their name bytes; the character set is not compared.
      case TEXT:
        return ArrayUtils.areEqual(((TextualName)identifierValue).getName(),
                                   ((TextualName)otherIdentifier.getIdentifierValue()).getName());
      case BINARY:
      // Both byte-array types compare contents rather than references.
      case KEY_HASH_SHA:
        return ArrayUtils.areEqual((byte[])identifierValue,
                                   (byte[])otherIdentifier.getIdentifierValue());
      case X509_NAME:
        return ((X509Name)identifierValue).equals(
                  ((X509Name)otherIdentifier.getIdentifierValue()));
      default:
        // This is reached only when the stored type is none of the five codes, and it is thrown as
        // an Error instead of returning false.
        throw new Error(WTLSLogFacility.getString("WTLS_InvalidIdentifierType",
                                                  new Object[] {new Integer(identifierType)}));
    }
  }


  /**
   * Returns the identifier type.
   *
   * @return the identifier type.
   */
  public int getIdentifierType ()
  {
    return identifierType;
  }


  /**
   * Returns a formatted Identifier type name.
   *
   * @param identifierType - IdentifierType.
   * @return A formatted Identifier type name.
   */
  private String getIdentifierTypeName (int identifierType)
  {
    // Builds display labels for toString, with the numeric code in parentheses; for example, TEXT
    // gives "TEXT(1)".
    switch (identifierType) {
      case NULL:
        return "NULL(0)";
      case TEXT:
        return "TEXT(1)";
      case BINARY:
        return "BINARY(2)";
      case KEY_HASH_SHA:
        return "KEY_HASH_SHA(254)";
      case X509_NAME:
        return "X509_NAME(255)";
      default:
        return (new StringBuffer("Error: unknow identifier type(").
                       append(identifierType).append(")").toString());
    }
  }


  /**
   * Returns a localized string representing this Identifier type.
   *
   * @return the string representing the Identifier type.
   */
  private String getIdentifierTypeString()
  {
    // Labels come localized from WTLSLogFacility; any type without its own case falls through to
    // the invalid-type message.
    switch (identifierType) {
      case NULL:
        return (WTLSLogFacility.getString("WTLS_Null"));
      case BINARY:
        return (WTLSLogFacility.getString("WTLS_Binary"));
      case KEY_HASH_SHA:
        return (WTLSLogFacility.getString("WTLS_KeyHashSha"));
      case X509_NAME:
        return (WTLSLogFacility.getString("WTLS_X509Name"));
      default:
        return (WTLSLogFacility.getString(
          "WTLS_InvalidIdentifierType", new Object[] {new Integer(identifierType)}));
    }
  }


  /**
   * Returns the identifier value.
   *
   * @return the identifier value.
   */
  public Object getIdentifierValue ()
  {
    return identifierValue;
  }


  /**
   * Returns a a nicely formatted representation of this Identifier,
   * as a String.
   *
   * @param indentLevel - Level of indentation desired.
   * @return the formatted Identifier.
   */
  public String toString(int indentLevel)
  {
    String indentStr = Indent.indent(indentLevel);
    String indentStr2 = Indent.indent(indentLevel+2);
    String indentStr3 = Indent.indent(indentLevel+4);
    StringBuffer buf = new StringBuffer();

    // The output nests the struct, then the type line and a case block, and the value inside is
    // indented four columns past indentLevel.
    buf.append(indentStr).append("struct (Identifier) {").append(nl);
    buf.append(indentStr2).append("IdentifierType identifier_type (").append(
               getIdentifierTypeName(identifierType)).append(")").append(nl);
    buf.append(indentStr2).append("case (").append(
               getIdentifierTypeName(identifierType)).append(") {").append(nl);

    // NULL, unknown types and null values leave the case block empty.
    if (identifierValue != null) {
      switch (identifierType) {
        case NULL:
          // NULL identifier type, field not present.
        break;
        case TEXT:
          buf.append(((TextualName)identifierValue).toString(indentLevel+4));
        break;
        case BINARY:
          buf.append(indentStr3).append("opaque identifier<1..2^8> (");
          // The hex dump is indented two columns deeper than the opaque line around it.
          buf.append(ArrayUtils.toHex(indentLevel+6, (byte[])identifierValue)).append(nl);
          buf.append(indentStr3).append(")").append(nl);
        break;
        case KEY_HASH_SHA:
          buf.append(indentStr3).append("opaque key_hash[20] (");
          buf.append(ArrayUtils.toHex(indentLevel+6, (byte[])identifierValue)).append(nl);
          buf.append(indentStr3).append(")").append(nl);
        break;
        case X509_NAME:
          // We will present this field in der encoded format,
          // we don't want to get into big details.
          buf.append(indentStr3).append("opaque distinguished_name<1..2^8-1> (");
          // If re-encoding the name throws, the exception is swallowed and the parentheses stay
          // empty, so formatting does not fail on a bad name.
          try {
            byte[] crtDNValue = ((X509Name)identifierValue).encode(2);
            buf.append(ArrayUtils.toHex(indentLevel+6, crtDNValue)).append(nl);
          }
          catch (Exception e) {
            // We won't insert anything in the description of this field.
          }
          buf.append(indentStr3).append(")").append(nl);
        break;
        default:
          // This won't happen, as invalid identifier types have been checked upstream.
        break;
      }
    }

    buf.append(indentStr2).append("}").append(nl);
    buf.append(indentStr).append("}").append(nl);

    return buf.toString();
  }
}
