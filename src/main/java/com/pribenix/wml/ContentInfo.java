/*
 * Holds content tagged as text or data together with a character set number. It reads and writes
 * that content as a type byte, a two-byte character set, a presence byte and, when present, the
 * content behind a two-byte length. Constructors fill the fields from a string and an encoding
 * name, from raw bytes or from a stream. decode and encode share one field order and return their
 * byte counts. Text is stored as encoded bytes and turned back into a String with the Java name
 * mapped from the character set number.
 */
package com.pribenix.wml;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.CharacterSets;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * ContentInfo := SEQUENCE {
 *    content-type ContentType,
 *    content-encoding CharacterSet,
 *    content-present BOOLEAN,
 *   -- content String<0,2^16-1>, in text 
 *   -- or OCTET STRING, in data
 *   -- Content if present
 *    }
 * ContentType  := INTEGER
 *                 {text(1),
 *                 data (2)}
 * Note: Just a simplified representation. content is not a java String
 *       or String.getBytes().
 *       rather it should store the original content received.
 */

public class ContentInfo implements Encodable {

    /** Content Type */
    public static final int TEXT = 1;
    public static final int DATA = 2;

    /* Default Content Type */
    private int contentType = TEXT;

    /* Default Character Set MIB value (106, UTF-8) */
    private int contentEncoding = 106;

    /**
     * Controls whether the content bytes are read or written at all; encode needs content non-null
     * when this is true.
     */
    private boolean contentPresent = false;

    /* empty content if not present */
    private byte[] content = null;


    private static final String nl = StringUtils.NL;
    private static final String NULL_VALUE = WMLLogFacility.getString("WML_Null");

    private static final String CONTENT_TYPE = WMLLogFacility.getString("WML_ContentType");
    private static final String CONTENT_ENCODING = WMLLogFacility.getString("WML_ContentEncoding");
    private static final String CONTENT_PRESENT = WMLLogFacility.getString("WML_ContentPresent");
    private static final String CONTENT = WMLLogFacility.getString("WML_Content");


    /**
     * Default Constructor
     */
    public ContentInfo() {
        // Repeats the field initializers, so constructors that call this() start from empty text
        // with encoding 106.
        contentType = TEXT;
        contentEncoding = 106;
        contentPresent = false;
        content = null;
    }

    /**
     * Constructor
     */
    public ContentInfo(InputStream in) throws IOException, EOFException {
        // All fields come from the stream; decode gives the layout.
        decode(in);
    }


    /**
     * Passed in a String and uses default UTF8 encoding to generate content
     */
    public ContentInfo(String content) throws UnsupportedEncodingException {
        // Uses the Java name UTF8 both for the character set number lookup and for getBytes.
        this("UTF8", content);
    }

    /**
     * Passed in a String and uses characterEncoding to generate content
     */
    public ContentInfo(String characterEncoding, String content) throws UnsupportedEncodingException {
        this();
        // A null string leaves the default empty text info; otherwise the number comes from the
        // name, and getBytes throws UnsupportedEncodingException for a name Java does not know.
        if (content != null) {
            this.contentEncoding = CharacterSets.getMIBValue(characterEncoding);
            this.contentPresent = true;
            this.content = content.getBytes(characterEncoding);
        }
    }

    /**
     * Constructor for empty content info.
     */
    public ContentInfo(boolean isData) {
        this();
        // Content stays absent; only the type differs.
        contentType = isData ? DATA : TEXT;
    }

    /**
     * Constructor for data based content.
     */
    public ContentInfo(byte[] content) {
        // Does not call this(), but the field initializers still give encoding 106 and no content;
        // a non-null array is stored as the same array.
        contentType = DATA;
        if (content != null) {
            contentPresent = true;
            this.content = content;
        }
    }

    /**
     * @return bytes read from input
     */
    public long decode(InputStream in) throws IOException, EOFException {
        TLSInputStream tin = (in instanceof TLSInputStream) ? (TLSInputStream)in:
            new TLSInputStream(in);
        long length = 0;
        // Fields are read in a fixed order, counting 1, 2 and 1 bytes for the header.
        contentType = tin.readUInt8();
        length += 1;
        contentEncoding = tin.readUInt16();
        length += 2;
        contentPresent = tin.readUInt8() != 0;
        length += 1;
        if (contentPresent) {
            // Two-byte length, then the bytes; 5 content bytes give 1 + 2 + 1 + 2 + 5 = 11 bytes
            // in all, and absent content gives 4.
            content = tin.readUInt16Array();
            length += content.length + 2;
        }
        return length;
    }

    /**
     * @return bytes written into output
     */
    public long encode(OutputStream out) throws IOException {
        TLSOutputStream tout = (out instanceof TLSOutputStream) ? (TLSOutputStream)out:
            new TLSOutputStream(out);
        long length = 0;
        tout.writeUInt8(contentType);
        length += 1;
        tout.writeUInt16(contentEncoding);
        length += 2;
        tout.writeUInt8(contentPresent ? 1 : 0);
        length += 1;
        // A set presence flag with null content throws after the four header bytes have been
        // written.
        if (contentPresent) {
            if (content != null) {
                tout.writeUInt16Array(content);
                length += content.length + 2;
            } else {
                throw new IOException(WMLLogFacility.getString("WML_ContentIsNull"));
            }
        }
        return length;
    }

    /**
     * Maps the stored number back to a Java converter name for use with String and getBytes.
     */
    public String getContentEncoding() throws UnsupportedEncodingException {
        return CharacterSets.getJavaConverterName(contentEncoding);
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * Readable name of a content type; unknown values are reported as "others".
     */
    private String getContentTypeString(int contentType) {
        switch (contentType) {
            case TEXT:
                return WMLLogFacility.getString("WML_Text");
            case DATA:
                return WMLLogFacility.getString("WML_Data");
            default:
                return WMLLogFacility.getString("WML_Others", new Object[]{new Integer(contentType)});
        }
    }

    /**
     * Returns the stored array itself, which is null when no content was set.
     */
    public byte[] getDataContent() {
        return content;
    }

    public String getTextContent() throws UnsupportedEncodingException {
        // Needs content non-null; the bytes are decoded with the converter name for
        // contentEncoding.
        return new String(content, CharacterSets.getJavaConverterName(contentEncoding));
    }

    public boolean isContentPresent() {
        return contentPresent;
    }

    public String toFriendlyString(int indentLevel) {

        String indent = Indent.indent(indentLevel);

        StringBuffer buffer = new StringBuffer();
        buffer.append(indent).append(CONTENT_TYPE).append(getContentTypeString(contentType)).append(nl);
        buffer.append(indent).append(CONTENT_ENCODING).append(contentEncoding).append(nl);
        buffer.append(indent).append(CONTENT_PRESENT).append(contentPresent).append(nl);
        // Content is shown as space-separated hex, or the null label when there is none, whatever
        // the presence flag says.
        buffer.append(indent).append(CONTENT);
        if (content != null) {
            buffer.append(ArrayUtils.toHex(content, ' '));
        } else {
            buffer.append(NULL_VALUE);
        }
        buffer.append(nl);

        return buffer.toString();
    }

    public String toString(int indentLevel) {
        String indent = Indent.indent(indentLevel);
        String indent1 = Indent.indent(indentLevel + 2);
        String indent2 = Indent.indent(indentLevel + 4);

        StringBuffer buffer = new StringBuffer();
        buffer.append(indent).append("struct (ContentInfo) {").append(nl);
        buffer.append(indent1).append("ContentType content_type (").append(getContentTypeString(contentType))
            .append("(").append(contentType).append("))").append(nl);

        // An encoding number Java cannot map is shown as an error text instead of failing the
        // whole dump.
        try {
            buffer.append(indent1).append("uint16 content_encoding (")
                .append(CharacterSets.getJavaConverterName(contentEncoding))
                .append("(").append(contentEncoding).append("))").append(nl);
        } catch (UnsupportedEncodingException e) {
            buffer.append(indent1).append("uint16 content_encoding (")
                .append("Error: unsupported content encoding")
                .append("(").append(contentEncoding).append(")").append(nl);
        }
        buffer.append(indent1).append("Boolean content_present (").append(contentPresent).append(")").append(nl);
        buffer.append(indent1).append("case (").append(contentPresent).append(") {").append(nl);
        // The hex dump of the content is written only when the presence flag is set.
        if (contentPresent) {
            buffer.append(indent2).append("opaque content<0..2^16-1> (");
            buffer.append(ArrayUtils.toHex(indentLevel + 6, content)).append(nl);
            buffer.append(indent2).append(")").append(nl);
        }
        buffer.append(indent1).append("}").append(nl);
        buffer.append(indent).append("}").append(nl);
        return buffer.toString();
    }

}
