package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnString;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;

/**
 * Attribute (relative) distinguished names.
 */
public class AttributeTypeAndValue extends AsnSequence
{
    /** This component in this sequence. */
    public static final String ID    = "Attribute Type";

    /** This component in this sequence. */
    public static final String ANY   = "Attribute Value";

    /** The table of attribute OID's and names. */
    public static final String TABLE = "AttributeValueAssertions";

    /** The System property to compact attribute names, i.e. use the shortest name such as <b>CN=</b>, not <b>commonName=</b>. */
    public final static String COMPACT_ATTRIBUTES = "pribenix.compact.attributes";

    /** The System property to display attributes in their raw form, i.e. <b>AttributeTypeAndValue SEQUENCE { }</b>. */
    public final static String FULL_ATTRIBUTES = "pribenix.display.full.attributes";

    /** The AsnMember info for this class. */
    private static AsnMember[] info = new AsnMember[] {
        new AsnMember(AttributeTypeAndValue.asnObjectIdClass != null ? AttributeTypeAndValue.asnObjectIdClass : (AttributeTypeAndValue.asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), ID, false),
        new AsnMember(AttributeTypeAndValue.asnAnyClass != null ? AttributeTypeAndValue.asnAnyClass : (AttributeTypeAndValue.asnAnyClass = classForName("com.pribenix.asn.AsnAny")), ANY, false, null, 0)
    };

    /** Cached <b>com.pribenix.asn.AsnObjectId</b> Class. */
    static Class asnObjectIdClass;

    /** Cached <b>com.pribenix.asn.AsnAny</b> Class. */
    static Class asnAnyClass;

    /** Creates a new <b>AttributeTypeAndValue</b> AsnObject. */
    public AttributeTypeAndValue()
    {
        // Create the sequence.
        //
        super(info);
    }

    /** Creates a new <b>AttributeTypeAndValue</b> AsnObject. */
    public AttributeTypeAndValue(AsnObjectId oid, AsnObject value)
    {
        // The OID goes in slot 0 and the value in slot 1, matching the order of the members in
        // info.
        this();
        setValue(0, oid);
        setValue(1, value);
    }

    /** Creates a new <b>AttributeTypeAndValue</b> AsnObject. */
    public AttributeTypeAndValue(String oid, AsnObject value)
    {
        // The attribute name is resolved through TABLE, so a name such as one from toString maps
        // to the same OID.
        this((AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, oid), value);
    }

    /** Creates a new <b>AttributeTypeAndValue</b> AsnObject from an attribute name (or <b>OID.</b> prefixed OID) and a string value. */
    public AttributeTypeAndValue(String oid, String value)
    {
        this();
        // Trimming first lets " OID.1.2.3" still match the prefix and lets padded names resolve; a
        // null oid fails here.
        oid = oid.trim();

        // Get the OID.
        //
        AsnObjectId           id;
        // The prefix test ignores case, so "oid.1.2.3" and "OID.1.2.3" both become the dotted OID
        // "1.2.3".
        if (oid.regionMatches(true, 0, "oid.", 0, 4))
        {
            id  = new AsnObjectId(oid.substring(4));
            // A numeric OID must still be listed in TABLE, because the value object below is
            // created from that table.
            if (AsnIdentifierMap.getClass(TABLE, id) == null)
                throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_OidUnknown", new Object[] { oid.substring(4), TABLE }));
        }
        else
        {
            // Without the prefix, the text is taken as an attribute name from TABLE.
            id  = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, oid);
            if (id == null)
                throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_NoSuchElemName", new Object[] { oid, TABLE }));
        }

        // Get an object for this OID.
        //
        AsnObject             object;
        // By now the OID is known to be in TABLE, so a creation failure is rethrown as an Error
        // that keeps only the message text.
        try { object = AsnObject.create(id, TABLE); } catch (Exception ex) { throw new Error(ex.toString()); }

        // Check for HEX bytes.
        //
        if (value.startsWith("#"))
        {
            // Decode the HEX bytes
            //
            try { object.decode(ArrayUtils.fromHex(value.substring(1)), 1); }
            catch (AsnException ex)
            {
                // A bad "#" value is logged and then reported as an IllegalArgumentException
                // carrying the hex text and value class.
                StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 5, ex);
                throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_InvalidAVAValue", new Object[] { value.substring(1), object.getClass().getName(), ex }));
            }
        }

        // Parse the string.
        //
        else
        {
            // Only string and DirectoryString values take plain text; any other type must be given
            // as "#" followed by hex.
            if (object instanceof AsnString)
                ((AsnString)object).setValue(value);
            else
            if (object instanceof DirectoryString)
                ((DirectoryString)object).setValue(value);
            else
                throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_InvalidAVAType", new Object[] { object.getClass().getName() }));
        }
        setValue(0, id);
        setValue(1, object);
    }

    /** Used to get all the <b>Class</b>es referenced by this object. */
    static Class classForName(String name)
    {
        // The checked exception becomes an unchecked error so this can run inside the static info
        // initializer.
        try { return Class.forName(name); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }

    /** Returns the table name for the specified component of this sequence. */
    public String getTableName(int index)
    {
        // Every component uses the same table, so the index is ignored.
        return TABLE;
    }

    /** Returns <b>value</b>, escaped with quotes if needed. */
    static final String quoteReserved(String value)
    {
        // Check for leading and trailing white-space.
        //
        boolean quoted = value.length() > 0 && (Character.isWhitespace(value.charAt(0)) || Character.isWhitespace(value.charAt(value.length() - 1)));

        // Reserved characters; embedded quotes get a backslash.
        //
        for (int i = 0 ; i < value.length() ; i++)
        {
            // The loop bound is re-read on each pass because inserting a backslash makes value
            // longer.
            char c = value.charAt(i);

            // Characters at or above RESERVED.length (93) never force quoting.
            if ((c < RESERVED.length) && RESERVED[c])
                quoted = true;

            // The backslash goes before the quote, and i++ moves past the quote so it is not
            // escaped again; a"b becomes "a\"b".
            if (c == '"')
                value = value.substring(0, i) + '\\' + value.substring(i++);
        }
        
        // Return the quoted string.
        //
        return quoted ? ('"' + value + '"') : value;
    }

    /**
     * Size 93 covers indexes up to '\\' (92), the highest reserved character; a reserved character
     * above 92 needs a larger array.
     */
    private static final boolean[] RESERVED = new boolean[93];
    static
    {
        // Characters that force the value to be quoted.
        //
        RESERVED[','] = true;
        RESERVED['='] = true;
        RESERVED['\r'] = true;
        RESERVED['+'] = true;
        RESERVED['<'] = true;
        RESERVED['>'] = true;
        RESERVED['#'] = true;
        RESERVED[';'] = true;
        RESERVED['\\'] = true;
        RESERVED['"'] = true;
    }

    /**
     * Returns this object as a string, with attribute names and string values if
     * possible; if not, octets are in ASCII HEX.
     */
    public String toString(int indent)
    {
        // Really print the full dump?
        //
        if (Boolean.getBoolean(FULL_ATTRIBUTES))
            return super.toString(indent);

        // Get the name of the attribute
        //
        String attrName = AsnIdentifierMap.getName(TABLE, getValue(0));

        // Use the shortest alternate name?
        //
        if (Boolean.getBoolean(COMPACT_ATTRIBUTES))
        {
            // With several names, the shortest wins, and on equal length the earlier one is kept.
            String[] attrNames = AsnIdentifierMap.getNames(TABLE, getValue(0));
            if (attrNames != null)
            {
                // The search starts from the first name so that a single name is used as is.
                attrName = attrNames[0];
                for (int i = 0 ; i < attrNames.length ; i++)
                    if (attrNames[i].length() < attrName.length())
                        attrName = attrNames[i];
            }
        }

        // Unknown name?
        //
        if (attrName == null)
            attrName = "OID." + ((AsnObjectId)getValue(0)).getValue();

        // Get the value as a string.
        //
        String value;
        // Plain string values are shown as text, quoted when quoteReserved requires it.
        if (getValue(1) instanceof AsnString)
        {
            value = ((AsnString)getValue(1)).getValue();
            value = quoteReserved(value);
        }
        else if (getValue(1) instanceof DirectoryString)
        {
            // Only PrintableString and UTF8String choices are shown as text; other choices fall
            // through to the "#" hex form.
            AsnString string = (AsnString)((DirectoryString)getValue(1)).getChoice();
            if ((string instanceof AsnPrintableString) || (string instanceof AsnUTF8String))
            {
                value = string.getValue();
                value = quoteReserved(value);
            }
            else
            {
                // I don't know how to print this as a string.
                //
                try { value = '#' + ArrayUtils.toHex(string.encode(1)); }
                catch (AsnException ex)
                {
                    // An encoding failure is logged and then thrown, so toString can throw
                    // IllegalArgumentException.
                    StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 5, ex);
                    throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_ErrEncAVAValue", new Object[] { string.getValue(), string.getClass().getName(), ex }));
                }
            }
        }
        else
        {
            // I don't know how to print this as a string.
            //
            try { value = '#' + ArrayUtils.toHex(getValue(1).encode(1)); }
            catch (AsnException ex)
            {
                StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 5, ex);
                throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_ErrEncAVAValue", new Object[] { getValue(1), getValue(1).getClass().getName(), ex }));
            }
        }
        
        // Return the formatted string.
        //
        return Indent.indent(indent) + attrName + '=' + value;
    }
}
