package com.pribenix.wml;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnUTCTime;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StreamUtils;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Representation of WML authenticated attributes.
 * <pre>{@code
 *
 * enum {
 *     gmt_utc_time(1),
 *     signer_nonce(2),
 *     (255)
 * } AttributeType;
 *
 * struct {
 *     AttributeType attribute_type;
 *     case (gmt_utc_time(1)):
 *       uint8 gmt_utc_time[12];
 *
 *     case (signer_nonce(2)):
 *       opaque signer_nonce[8];
 * } AuthenticatedAttribute;
 * }</pre>
 * </p>
 */

public class AuthenticatedAttribute
implements Encodable {

    // Attribute types.
    /**
     * GMT/UTC time.
     */
    public static final int GMT_UTC_TIME      = 1;
    /**
     * Signer nonce.
     */
    public static final int SIGNER_NONCE      = 2;

    // Attribute type that this instance represents.
    private int attributeType = GMT_UTC_TIME;

    // The value of this attribute.
    private Object attributeValue = null;

    // Static constants used for pretty printing.
    // Place in static members, to avoid unnecessary runtime lookup.
    private static final String nl = StringUtils.NL;
    private static final String NULL_VALUE = WMLLogFacility.getString("WML_Null");
    private static final String ATTRIBUTE_TYPE = WMLLogFacility.getString("WML_AttributeType");
    private static final String ATTRIBUTE_VALUE = WMLLogFacility.getString("WML_AttributeValue");


    /**
     * Create a default instance of this object.
     */
    public AuthenticatedAttribute() {
        // The default is a time attribute holding the current time in the default time zone.
        attributeType = GMT_UTC_TIME;
        attributeValue = Calendar.getInstance();
    }

    /**
     * Creates an instance of this object by decoding an
     * uninterpreted stream of bytes.
     *
     * @param source  an uninterpreted stream of bytes containing
     *                an AuthenticatedAttribute.
     * @exception IOException  error reading data from stream.
     * @exception EOFException premature end of data in stream.
     */
    public AuthenticatedAttribute(InputStream source)
    throws IOException, EOFException {
        decode(source);
    }

    /**
     * Creates an instance of this object based on a String value.
     *
     * @param value  the String value of the attribute.
     */
    public AuthenticatedAttribute(String value) {
        attributeType = SIGNER_NONCE;
        // String.getBytes uses the platform default charset and the length is not checked here;
        // encode rejects any value that is not exactly 8 bytes.
        attributeValue = (value != null ? value.getBytes() : null);
    }

    /**
     * Creates an instance of this object based on a Calendar value.
     *
     * @param value  the Calendar value of the attribute.
     */
    public AuthenticatedAttribute(Calendar value) {
        attributeType = GMT_UTC_TIME;
        // Cloned so that later changes to the caller's Calendar do not alter this attribute.
        attributeValue = (value != null ? (Calendar)value.clone() : null);
    }

    /**
     * Creates an instance of this object based on a byte array.
     * The input is NOT checked for validity.
     *
     * @param value  an input byte array.
     */
    public AuthenticatedAttribute(byte[] value) {
        attributeType = SIGNER_NONCE;
        // The array is stored as given, not copied, so later changes by the caller show up in this
        // attribute.
        attributeValue = value;
    }

    /**
     * Populate this object's members from the given input stream.
     *
     * @exception IOException  error reading from the stream.
     */
    public long decode(InputStream inputStream)
    throws IOException, EOFException {

        TLSInputStream tlsInputStream;
        if (inputStream instanceof TLSInputStream) {
            tlsInputStream = (TLSInputStream)inputStream;
        }
        else {
            tlsInputStream = new TLSInputStream(inputStream);
        }

        long count = 0;
        byte timeValue[];

        // The type byte is consumed before it is checked, so an unsupported type still advances
        // the stream by one byte before the exception.
        this.attributeType = (int)tlsInputStream.readUInt8();
        count += 1;

        switch (this.attributeType) {

        case GMT_UTC_TIME:
            // The value is twelve ASCII digits, YYMMDDHHMMSS; the length check below rejects a
            // short read.
            timeValue = StreamUtils.readFully(tlsInputStream, 12);
            if (timeValue.length != 12)
                throw new IOException(WMLLogFacility.getString(
                                "WML_InvalidTimeValue",
                                new Object[] {String.valueOf(timeValue.length)}));

            count += timeValue.length;
            this.attributeValue = getTimeValue(timeValue);
            break;

        case SIGNER_NONCE:
            byte nonce[] = new byte[8];
            // read may return fewer than 8 bytes. count already holds the type byte, so only a
            // complete nonce gives exactly 9.
            count += tlsInputStream.read(nonce);
            if (count != 9)
                throw new IOException(WMLLogFacility.getString(
                                "WML_InvalidNonce",
                                new Object[] {String.valueOf(count-1)}));
            this.attributeValue = nonce;
            break;

        default:
            throw new IOException(WMLLogFacility.getString(
                                "WML_AttributeTypeNotSupported",
                                new Object[] {String.valueOf(attributeType)}));
        }

        // Includes the type byte: 13 for a time and 9 for a nonce.
        return count;
    }

    /**
     * Writes the byte representation of this object to the given
     * output stream.
     *
     * @param  outputStream an output stream.
     * @exception IOException  error writing to the stream.
     */
    public long encode(OutputStream outputStream)
    throws IOException {

        TLSOutputStream tlsOutputStream;
        if (outputStream instanceof TLSOutputStream) {
            tlsOutputStream = (TLSOutputStream)outputStream;
        }
        else {
            tlsOutputStream = new TLSOutputStream(outputStream);
        }

        byte timeString[];
        byte signerNonce[];

        long count = 0;

        // The type byte is written before the value checks, so an exception below leaves that one
        // byte on the stream with no value after it.
        tlsOutputStream.writeUInt8(attributeType);
        count += 1;

        switch (attributeType) {

        case GMT_UTC_TIME:
            // Make sure the attributeValue contains valid data.
            timeString = getTimeString(getTime());
            // Both checks keep the written value at exactly 12 bytes, so a successful call always
            // returns 13.
            if (timeString == null)
                throw new IOException(WMLLogFacility.getString(
                                    "WML_TimeValueIsNull"));
            if (timeString.length != 12)
                throw new IOException(WMLLogFacility.getString(
                                    "WML_InvalidTimeValue",
                                    new Object[] {String.valueOf(timeString.length)}));
            tlsOutputStream.write(timeString);
            count += 12;
            break;

        case SIGNER_NONCE:
            // Get signer nonce value.
            signerNonce = getSignerNonce();
            // A non-byte[] value or a non-nonce type gives null here and stops encoding.
            if (signerNonce == null)
                throw new IOException(WMLLogFacility.getString(
                                "WML_SignerNonceIsNull"));
            if (signerNonce.length != 8)
                throw new IOException(WMLLogFacility.getString(
                                    "WML_InvalidNonce",
                                    new Object[] {String.valueOf(signerNonce.length)}));
            tlsOutputStream.write(signerNonce);
            count += 8;
            break;

        default:
            throw new IOException(WMLLogFacility.getString(
                                "WML_AttributeTypeNotSupported",
                                new Object[] {String.valueOf(attributeType)}));
        }

        return count;
    }

    /**
     * Gets the attribute type of this object.
     * The constants defined in this class can be used to determine
     * the type of this object.
     *
     * @return an attribute type.
     */
    public int getAttributeType() {
        return attributeType;
    }

    /**
     * Gets a String representation of the given attribute code.
     *
     * @param  attrType an attribute type.
     * @return a String representation of the given attribute type.
     */
    private String getAttributeTypeString(int attrType) {

        String type = null;

        switch (attrType) {
        case GMT_UTC_TIME:
            type = WMLLogFacility.getString("WML_UtcGmtTime");
            break;
        case SIGNER_NONCE:
            type = WMLLogFacility.getString("WML_SignerNonce");
            break;

        default:
            // Unknown codes still get a label that includes the numeric type.
            type = WMLLogFacility.getString("WML_Others", new Object[] {new Integer(attrType)});
            break;
        }

        return type;
    }

    /**
     * Gets the signer nonce from this object.  If this object
     * is not a signer nonce then null is returned.
     *
     * @return an 8-byte signer nonce.
     */
    public byte[] getSignerNonce() {
        // Returns the stored array itself, so changing it changes this attribute.
        if ( (attributeType != SIGNER_NONCE) ||
             (!(attributeValue instanceof byte[])) ) {
            return null;
        }
        else {
            return (byte[])attributeValue;
        }
    }

    /**
     * Gets the time from this object.  If this object
     * is not a time attribute then null is returned.
     *
     * @return the time value of this attribute.
     */
    public Calendar getTime() {
        if ( (attributeType != GMT_UTC_TIME) ||
             (!(attributeValue instanceof Calendar)) ) {
            return null;
        }
        else {
            return (Calendar)attributeValue;
        }
    }

    /**
     * Gets the time as a sequence of 12 bytes.
     *
     * @param time    the time to create the byte string from.
     * @return an 12-byte representation of the time.
     */
    private byte[] getTimeString(Calendar time)
    throws AsnException {

        AsnUTCTime asnTime = new AsnUTCTime(time);

        // Drops the first two bytes of the AsnUTCTime encoding; encode accepts the result only if
        // it is 12 bytes long.
        return ArrayUtils.subarray(asnTime.encode(2), 2, 12);
    }

    /**
     * Converts a byte array containing time in the format
     * YYMMDDHHMMSS into an equivalent Calendar instance.
     *
     * @param  time  input time in byte form.
     * @return equivalent Calendar object.
     */
    private Calendar getTimeValue(byte[] time) {

        String s = new String(time);
        // Each field is two decimal digits, and a non-digit raises NumberFormatException;
        // "991231235959" gives 99, 12, 31, 23, 59, 59.
        int year = Integer.parseInt(s.substring(0,2));
        int month = Integer.parseInt(s.substring(2,4));
        int day = Integer.parseInt(s.substring(4,6));
        int hour = Integer.parseInt(s.substring(6,8));
        int minute = Integer.parseInt(s.substring(8,10));
        int second = Integer.parseInt(s.substring(10));

        // Two-digit years 50..99 map to 1950..1999 and 00..49 map to 2000..2049, so 99 becomes
        // 1999 and 07 becomes 2007.
        if (year >= 50)
            year += 1900;
        else
            year += 2000;

        // Fields are read as UTC, to match the GMT/UTC wire format.
        Calendar val = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar months start at 0, so 12 becomes 11 (December). The Calendar is lenient by
        // default, so out-of-range fields roll over instead of failing.
        val.set(year, month-1, day, hour, minute, second);

        return val;
    }

    /**
     * Gets the time as a sequence of 12 bytes.
     *
     * @return an 12-byte representation of this object's time value.
     */
    public byte[] getUTCTimeString() {
        byte[] timeString = null;

        if ( (attributeType == GMT_UTC_TIME) &&
             (attributeValue instanceof Calendar) ) {
            try {
                // A conversion failure is logged and returned as null, the same result as a
                // non-time attribute.
                timeString = getTimeString((Calendar)attributeValue);
            } catch (AsnException ae) {
                StaticLog.write(WMLLogFacility.getFacility(), 2, ae);
            }
        }

        return timeString;
    }

    /**
     * Gets the number of bytes required to represent this object.
     *
     * @return the number of bytes required to represent this object.
     * @exception IOException if this object cannot encode itself into
     *                        a byte array.
     */
    public int size()
    throws IOException {

        int size = 0;

        // The size comes from a full encode, so this throws under the same conditions as encode.
        byte[] val = ArrayUtils.encode(this);
        if (val == null)
            size = 0;
        else
            size = val.length;

        return size;
    }

    /**
     * Produces a user friendly representation of this object.
     * This is essentially the information present in the toString()
     * method without the ASN.1 definition data.
     *
     * @param  indentLevel   the identation level of the textual
     *                       representation.
     * @return a String describing this object.
     */
    public String toFriendlyString(int indentLevel) {

        String indendation = Indent.indent(indentLevel);

        StringBuffer buf = new StringBuffer();
        // Times are printed in the default locale and time zone, not in UTC.
        DateFormat df = DateFormat.getInstance();

        buf.append(indendation).append(ATTRIBUTE_TYPE)
           .append(getAttributeTypeString(attributeType)).append(nl);

        buf.append(indendation).append(ATTRIBUTE_VALUE);

        if (attributeValue != null) {
            if (attributeValue instanceof byte[])
                buf.append(ArrayUtils.toHex(getSignerNonce(), ' '));
            else if (attributeValue instanceof Calendar)
                buf.append(df.format(getTime().getTime()));
            else
                buf.append(attributeValue.toString());
        }
        else
            buf.append(NULL_VALUE);

        buf.append(nl);

        return buf.toString();
    }

    /**
     * Gets the textual representation of this object, including the ASN.1
     * definition data.
     * The nesting level is used as the basis for indentation.
     *
     * @param  indentLevel   the identation level of the textual
     *                       representation.
     * @return a String describing this object.
     */
    public String toString(int indentLevel) {

        String indendation = Indent.indent(indentLevel);
        String indentation2 = Indent.indent(indentLevel + 2);
        String indentation3 = Indent.indent(indentLevel + 4);

        StringBuffer buf = new StringBuffer();
        DateFormat df = DateFormat.getInstance();

        buf.append(indendation) .append("struct (AuthenticatedAttribute) {").append(nl);
        buf.append(indentation2).append("AttributeType attribute_type (")
           .append(getAttributeTypeString(attributeType))
           .append("(").append(attributeType).append("))").append(nl);

        buf.append(indentation2).append("case (")
           .append(getAttributeTypeString(attributeType))
           .append("(").append(attributeType).append(")) {").append(nl);

        // A value whose Java type does not match the attribute type prints an empty case body.
        switch (attributeType) {
        case GMT_UTC_TIME:
            if (attributeValue instanceof Calendar)
                buf.append(indentation3).append("uint8[12] (")
                   .append(df.format(getTime().getTime()))
                   .append(")").append(nl);
            break;

        case SIGNER_NONCE:
            if (attributeValue instanceof byte[])
                buf.append(indentation3).append("opaque signer_nonce[8] (")
                   .append(ArrayUtils.toHex(getSignerNonce()))
                   .append(")").append(nl);
            break;

        default:
            break;
        }

        buf.append(indentation2).append("}").append(nl);  // end case
        buf.append(indendation).append("}").append(nl);

        return buf.toString();
    }
}
