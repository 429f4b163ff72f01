package com.pribenix.asn;

import com.pribenix.utils.Creator;
import com.pribenix.utils.CreatorException;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * This abstract class represents the super class of all ASN objects.
 *
 * <p>The ASN runtime interface provides support for encoding and decoding ASN objects to or from any <b>java.io</b> input/output stream,
 * byte arrays and files. An ASN object can also be created from an ASN object identifier (OID) value through the table mapping held
 * by {@link AsnIdentifierMap}.</p>
 *
 * <p>When decoding, the tag read from the stream must match the object's default tag (choices excepted), otherwise an
 * <b>AsnException</b> is thrown.</p>
 *
 * @see AsnIdentifierMap
 */

public abstract class AsnObject implements Serializable, Cloneable, Encodable
{
    /**
     * True if the system property "pribenix.print.suppress.class.name"
     * is set. In that case the class name is left out of the output of
     * the toString() method.
     **/

    private static final boolean suppressClassName;

    /**
     * True if the system property "pribenix.print.show.full.class"
     * is set. In that case the full class name (including package designation)
     * is displayed in the output of the toString() method; otherwise, only the
     * base class name is given. For example:
     * <br><br>
     * <i>(com.pribenix.asn.AsnTag) (IMPLICIT APPLICATION 10**** )</i>
     * <br>vs.
     * <br><i>(AsnTag) (IMPLICIT APPLICATION 10**** )</i>
     **/

    private static final boolean showFullClass;

    /** The default tag for this object. **/

    protected AsnTag defaultTag;

    /**
     * Both flags are read once, when the class loads, so changing either system property later has
     * no effect on toString output.
     */
    static
    {
        suppressClassName = SystemAccess.getSystemAccess().getBoolean ("pribenix.print.suppress.class.name");
        showFullClass = SystemAccess.getSystemAccess().getBoolean ("pribenix.print.show.full.class");
    }

    /**
     * This field is not final, so one assignment changes the line break used by the toString
     * output of every subclass.
     */
    protected static String lineSeparator = StringUtils.NL;

    /**
     * Creates an <b>AsnObject</b> with a given default tag.
     *
     * @param tag The object's default tag.
     * @see AsnTag
     */

    protected AsnObject (AsnTag tag)
    {
        // The tag may be null, and decode then accepts whatever tag comes first in the stream.
        this.defaultTag = tag;
    }

    /**
     * This method allows each new class to check its internal state for errors after
     * {@link #decode(java.io.InputStream, int) decoding} or before
     * {@link #encode(java.io.OutputStream, int) encoding} is performed. The method
     * should be overridden by those classes that are derived from the <b>AsnObject</b> class or any of its descendants.
     *
     * @exception com.pribenix.asn.AsnException the internal state is not valid.
     */

    protected void checkConstraint() throws AsnException
    {
    }

    /**
     * Decodes an ASN object and then checks its constraints. This method is reserved for
     * internal use by the <B>decode</B> method in the <B>AsnObject</B> class.
     *
     * @see #decode(java.io.InputStream, int)
     */

    long checkedDecode (InputStream in, AsnTag tag, int scheme) throws IOException
    {
        long read = decode (in, tag, scheme);

        // This runs after the contents are parsed, so overrides see the decoded values. If it
        // throws, the object still holds those values and the caller gets no byte count.
        checkConstraint();

        return read;
    }

    /**
     * Checks the constraints of an ASN object and then encodes it. This method is reserved for
     * internal use by the <B>encode</B> method in the <B>AsnObject</B> class.
     *
     * @see #encode(java.io.OutputStream, int)
     */

    long checkedEncode (OutputStream out, AsnTag tag, int scheme) throws IOException
    {
        // The check comes before any byte is written, so a failing constraint leaves this object's
        // encoding out of the stream entirely.
        checkConstraint();

        return encode (out, tag, scheme);
    }

    /**
     * Creates a copy of an <b>AsnObject</b> instance. <i>None of the internal data is copied. As a result, any modifications to the
     * contained object will affect both the parent and child objects.</i>
     *
     * @return The cloned object.
     */

    public Object clone()
    {
        try
        {
            // This class implements Cloneable, so the catch cannot be reached from here. The copy
            // shares every referenced object, including defaultTag.
            return super.clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            throw new Error (cnse.toString());
        }
    }

    /**
     * Creates an ASN object based on the given OID value and containing table name, using the class
     * mapped in {@link com.pribenix.asn.AsnIdentifierMap}.
     *
     * @return An instance of the ASN object based on the OID value.
     * @exception com.pribenix.asn.AsnException problem with the creation of the ASN object
     * @see AsnIdentifierMap
     */

    public static final AsnObject create (AsnObjectId oid, String table) throws AsnException
    {
        String name = AsnIdentifierMap.getClass (table, oid);

        // A null name means no class is mapped for this OID in the given table.
        if (name == null)
        {
            throw new OIdNotFoundException (oid, table);
        }

        try
        {
            // The mapped class is created with no constructor arguments. A mapped class that is
            // not an AsnObject fails this cast with ClassCastException.
            return (AsnObject) Creator.create (name, new Object[0]);
        }
        catch (CreatorException e)
        {
            throw new AsnException (AsnLogFacility.getString ("Asn_Exception20",
                                                              new Object[] {e.toString(), oid}));
        }
    }

    /**
     * Creates an ASN object based on the given OID value and containing table name, using the class
     * mapped in {@link com.pribenix.asn.AsnIdentifierMap}, and decodes it from the input stream.
     *
     * @return An instance of the ASN object based on the OID value.
     * @exception com.pribenix.asn.AsnException problem with the creation or decoding of the ASN object
     * @see AsnIdentifierMap
     */

    public static final AsnObject create (AsnObjectId oid, String table, InputStream in, int scheme)
        throws IOException
    {
        AsnObject asnObject = AsnObject.create (oid, table);

        // The scheme is checked inside decode, so an unsupported scheme fails only after the
        // object has been created.
        asnObject.decode (in, scheme);

        return asnObject;
    }

    /**
     * Decodes an instance of an ASN object from an input stream using BER.
     *
     * @return Number of bytes read in decoding.
     * @exception com.pribenix.asn.AsnException an end-of-stream or invalid "tag" value encountered.
     */

    public long decode (InputStream in) throws IOException
    {
        // Decoding defaults to BER while encode(OutputStream) defaults to DER. BER decoding also
        // accepts DER input, since DER is a restricted form of BER.
        return decode (in, 1); // BER
    }

    /**
     * Decodes an ASN object based on the specified format starting at the current stream position. The method will
     * throw an exception if the {@link com.pribenix.asn.AsnTag} does not match that expected
     * at the object's position in the protocol.
     *
     * @return Number of bytes read in decoding.
     * @exception com.pribenix.asn.AsnException an end-of-stream or invalid "tag" value encountered.
     * @see AsnFormat
     */

    public long decode (InputStream in, int scheme) throws IOException
    {
        // Only BER (1) and DER (2) are supported
        if ((scheme != 2) &&
            (scheme != 1))
        {
            // The scheme is validated before anything is read, so the stream position is unchanged
            // on failure. Any value other than 1, 2 or 3 is reported as PER.
            throw new AsnException (AsnLogFacility.getString ("Asn_UnsuppScheme",
                new Object[] {(scheme == 3) ? "CER" : "PER"}));
        }

        // Ignore "null" tag since this is the most common use
        // of this method

        AsnTag tag = new AsnTag (in);

        // A choice takes the tag of its selected alternative, so it is exempt from the default-tag
        // match and receives the tag that was read instead.
        if ((defaultTag != null) &&
            (tag.equals (defaultTag) == false) &&
            (this instanceof AsnChoice == false))
        {
            throw new AsnException (AsnLogFacility.getString ("Asn_UnexpTag",
                new Object[] {tag.toString(), this.defaultTag.toString(), this.getClass().getName()}));
        }

        // The tag bytes are added here because the contents decoder counts only the bytes after
        // the tag.
        return tag.numRead() + this.checkedDecode (in, tag, scheme);
    }

    /**
     * Decodes the contents of an ASN object, whose tag has already been read, from an input stream.
     *
     * @return Number of bytes read in decoding.
     * @exception com.pribenix.asn.AsnException an end-of-stream or invalid value encountered.
     */

    abstract long decode (InputStream in, AsnTag tag, int scheme) throws IOException;

    /**
     * Decodes an ASN object from the specified file in the specified format.
     * If the file name given does not reference a file,
     * <b>java.io.IOException</b> will be thrown.
     *
     * @return Number of bytes read in decoding.
     * @exception com.pribenix.asn.AsnException an end-of-stream or invalid "tag" value encountered.
     * @exception java.io.IOException the file cannot be found
     * @see AsnFormat
     */

    public long decode (String file, int scheme) throws IOException
    {
        BufferedInputStream fis = new BufferedInputStream (new FileInputStream (file));

        try
        {
            // The count covers one encoded object, not the whole file. The finally block closes
            // the file even when decoding fails.
            return decode (fis, scheme);
        }
        finally
        {
            fis.close();
        }
    }

    /**
     * Decodes an ASN object from the byte array in the specified format.
     *
     * @return Number of bytes read in decoding.
     * @see AsnFormat
     */

    public long decode (byte[] buf, int scheme) throws AsnException
    {
        ByteArrayInputStream bis = new ByteArrayInputStream (buf);

        try
        {
            return decode (bis, scheme);
        }
        catch (AsnException ae)
        {
            // AsnException is caught first so it passes through unchanged. Other I/O failures are
            // logged and wrapped, which keeps this method's signature to AsnException.
            throw ae;
        }
        catch (IOException ioe)
        {
            StaticLog.write (AsnLogFacility.getFacility(), 2, ioe);
            throw new AsnException (ioe.toString());
        }
    }

    /**
     * Encodes an ASN object based on the specified encoding rules into an array of bytes. Since the destination for the byte values
     * is a byte array, any other input/output exception is considered to be a program error and results in an <b>Error</b>.
     * If the encoding scheme is not valid, <b>AsnException</b> will be generated.
     *
     * @return Byte array of octets representing the ASN object in the format indicated.
     * @exception com.pribenix.asn.AsnException an invalid scheme or value encountered.
     * @see AsnFormat
     */

    public byte[] encode (int scheme) throws AsnException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try
        {
            encode (out, scheme);
        }
        catch (AsnException ae)
        {
            // Passed through unchanged so scheme and constraint failures stay AsnException rather
            // than becoming an Error.
            throw ae;
        }
        catch (IOException ioe)
        {
            StaticLog.write (AsnLogFacility.getFacility(), 2, ioe);
            throw new Error (ioe.toString());
        }

        return out.toByteArray();
    }

    /**
     * Encodes an ASN object into an output stream using DER.
     *
     * @return Number of bytes written.
     * @see AsnFormat
     */

    public long encode (OutputStream out) throws IOException
    {
        // DER is the default here, unlike decode(InputStream), which defaults to BER.
        return encode (out, 2); // DER
    }

    /**
     * Encodes an ASN object into an output stream corresponding to the specified encoding rules. If the destination of the output
     * stream is not valid, <b>IOException</b> will be thrown.
     *
     * @return Number of bytes written.
     * @exception com.pribenix.asn.AsnException an unsupported scheme was given.
     * @see AsnFormat
     */

    public long encode (OutputStream out, int scheme) throws IOException
    {
        // Only BER (1) and DER (2) are supported
        if ((scheme != 2) &&
            (scheme != 1))
        {
            // The rule matches decode, with 1 for BER and 2 for DER. The check happens before any
            // byte is written.
            throw new AsnException (AsnLogFacility.getString ("Asn_UnsuppScheme",
                new Object[] {(scheme == 3) ? "CER" : "PER"}));
        }

        // Encoding uses the default tag; the subclass encode writes the tag itself.
        return this.checkedEncode (out, this.defaultTag, scheme);
    }

    /**
     * Encodes an ASN object with the given tag into an output stream in the specified format.
     *
     * @return Number of bytes written.
     * @see AsnFormat
     */

    abstract long encode (OutputStream out, AsnTag tag, int scheme) throws IOException;

    /**
     * Encodes an ASN object into the specified file with the specified format.
     * If the file cannot be created or written,
     * <b>java.io.IOException</b> will be thrown.
     *
     * @return Number of bytes written.
     **/

    public long encode (String file, int scheme) throws IOException
    {
        BufferedOutputStream fos = new BufferedOutputStream (new FileOutputStream (file));

        try
        {
            // Closing in the finally block flushes the buffered bytes. A failure part way still
            // closes the file, which may then hold a partial encoding.
            return encode (fos, scheme);
        }
        finally
        {
            fos.close();
        }
    }

    /**
     * Returns the size of the object, with its default tag, if it were encoded with the specified format.
     *
     * @return Number of bytes encoded.
     **/

    public long encodedLength (int scheme) throws AsnException
    {
        return encodedLength (this.defaultTag, scheme);
    }

    /**
     * Returns the size of an object if it were encoded with the given tag.
     *
     * @return Number of bytes encoded.
     **/

    abstract long encodedLength (AsnTag tag, int scheme) throws AsnException;

    private String getClassName (boolean showFull)
    {
        String clazz = this.getClass().getName();

        if (showFull)
        {
            return clazz;
        }
        else
        {
            // A class in no package gives -1 from lastIndexOf, so the whole name is kept. Nested
            // classes keep their '$' separator.
            return clazz.substring (clazz.lastIndexOf('.') + 1);
        }
    }

    String getClassString()
    {
        // Returns an empty string when suppressed. Otherwise the trailing space separates the name
        // from the value text.
        return (suppressClassName ? "" : "(" + getClassName (showFullClass) + ") ");
    }

    public AsnTag getTag()
    {
        // May be null when the object was built without a default tag.
        return this.defaultTag;
    }

    /**
     * Returns a String representation of this ASN object. The String object returned is not intended to be parsable into the ASN
     * object, but it useful for trouble shooting purposes.
     *
     * @return String representation of this ASN object.
     * @see String
     */

    public String toString()
    {
        // Level 0 means no indentation.
        return this.toString (0);
    }

    /**
     * Returns a String representation of this ASN object with a specific indentation level. The String object returned is not
     * intended to be parsable into the ASN object, but it useful for trouble shooting purposes.
     *
     * @return String representation of this ASN object.
     * @see String
     */

    public abstract String toString (int indentLevel);
}
