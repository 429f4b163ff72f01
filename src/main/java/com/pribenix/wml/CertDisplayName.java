package com.pribenix.wml;

import com.pribenix.utils.CharacterSets;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * WML Certificate Display Name.
 * <pre>{@code
 * struct {
 *     CharacterSet character_set;
 *     uint8 name<0..2^8-1>;
 * } CertDisplayName;
 * }</pre>
 *
 * </p>
 * @see CharacterSets
 */

public class CertDisplayName implements Encodable {

    // The IANA MIB enum value for the character set of the name string.
    private int charset;

    // The certificate display name.
    private String name;

    // Static constants used for pretty printing.
    // Place in static members, to avoid unnecessary runtime lookup.
    private static final String nl = StringUtils.NL;
    private static final String NULL_VALUE = WMLLogFacility.getString("WML_Null");
    private static final String CHARACTER_SET = WMLLogFacility.getString("WML_CharacterSet");
    private static final String DISPLAY_NAME = WMLLogFacility.getString("WML_DisplayName");


    /**
     * Creates a new instance of this object.
     */
    public CertDisplayName() {}

    /**
     * Creates a new instance of this object by decoding a stream
     * of bytes from the specified input stream.
     *
     * @param inputStream a stream of encoded bytes.
     * @exception IOException error occurring during decoding operation.
     */
    public CertDisplayName(InputStream inputStream)
    throws IOException {
        decode(inputStream);
    }

    /**
     * Creates a new instance of this object.  The character set to
     * be used to encode the name is based on the string content. If
     * the string contains 88591 characters then ISO 88591 is used
     * otherwise UTF8 is used.
     *
     * @param name the name to be encoded.
     */
    public CertDisplayName(String name) {

        // This constructor picks ISO_8859-1 when every char fits in 8 bits and UTF8 otherwise. A
        // null name throws NullPointerException in is88591.
        this.name = name;

        String cs;
        if (is88591(name))
            cs = "ISO_8859-1";
        else
            cs = "UTF8";

        try {
            charset = CharacterSets.getMIBValue(cs);
        }
        catch (UnsupportedEncodingException uee) {
            // Should never get here, since we check the string
            // for ISO 88591 characters.
            StaticLog.write(WMLLogFacility.getFacility(), 2, uee);
            // A failed lookup is logged and rethrown as an Error, so this constructor declares no
            // checked exception.
            throw new Error(uee.toString());
        }
    }

    /**
     * Creates a new instance of this object.  The IANA charset name
     * identifies the desired character set of the name String. If
     * null is passed in instead, the character set is determined
     * from the name string.
     *
     * @param    name the name associated with the certificate.
     * @param    cs the IANA characgter set name.
     * @exception UnsupportedEncodingException the encoding is not supported
     */
    public CertDisplayName(String name, String cs)
    throws UnsupportedEncodingException {

        this.name = name;

        // Detection runs only when cs is null. A given cs is not checked against the name, and
        // String.getBytes in encode replaces any characters it cannot map.
        if (cs == null) {
            if (is88591(name))
                cs = "ISO_8859-1";
            else
                cs = "UTF8";
        }

        charset = CharacterSets.getMIBValue(cs);
    }

    /**
     * Populates this object's data from the given input stream.
     *
     * @param inputStream  an stream of encoded data.
     * @exception IOException error occurring during decoding operation.
     */
    public long decode(InputStream inputStream)
    throws IOException {

        TLSInputStream tlsInputStream;
        if (inputStream instanceof TLSInputStream) {
            tlsInputStream = (TLSInputStream)inputStream;
        }
        else {
            tlsInputStream = new TLSInputStream(inputStream);
        }

        long count = 0;

        // The wire layout is a two-byte IANA MIB enum, then a one-byte length, then that many name
        // bytes.
        charset = tlsInputStream.readUInt16();  count += 2;
        byte[] b = tlsInputStream.readUInt8Array();
        // The extra one is the length byte; "Bob" in ISO 8859-1 reads 2 + 1 + 3 = 6 bytes.
        count += b.length+1;

        // The MIB value read from the stream selects the Java charset used to build the name.
        name = new String(b, CharacterSets.getJavaConverterName(charset));

        return count;
    }

    /**
     * Writes this object's encoded data to the given output stream.
     *
     * @param    outputStream  the stream to write the encoded data.
     * @exception IOException error occurring during encoding operation.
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

        long count = 0;

        tlsOutputStream.writeUInt16(charset);    count += 2;
        // The length prefix is one byte, so the encoded name must fit in 255 bytes; in UTF8,
        // characters above 127 take two or three bytes each. A default-constructed instance has a
        // null name and throws NullPointerException here.
        byte[] b = name.getBytes(CharacterSets.getJavaConverterName(charset));
        tlsOutputStream.writeUInt8Array(b);
        count += b.length+1;

        return count;
    }

    /**
     * Gets the display name of the certificate.
     *
     * @return the display name of the certificate.
     */
    public String getName() {
        return name;
    }

    /**
     * Determines whether the given string contains only ISO 88591
     * characters.
     *
     * @param s the string to test.
     * @return true if the given string contains only ISo 88591
     *         characters, false otherwise.
     */
    private static final boolean is88591(String s) {
        boolean ret = true;

        for (int i=0, len = s.length(); i < len; i++) {
            // Char values 0 to 255 are exactly the ISO 8859-1 range. An empty string counts as ISO
            // 8859-1.
            if ((int)(s.charAt(i)) > 255) {
                ret = false;
                break;
            }
        }

        return ret;
    }

    /**
     * Gets a textual representation of this object.
     * The nesting level is used as the basis for indentation.
     *
     * @param    indentLevel   the identation level of the textual
     *                       representation.
     */
    public String toString(int indentLevel) {

        String indendation = Indent.indent(indentLevel);
        StringBuffer buf = new StringBuffer();

        buf.append(indendation).append(CHARACTER_SET).append(charset).append(nl);

        buf.append(indendation).append(DISPLAY_NAME).append(getName()).append(nl);

        return buf.toString();
    }
}
