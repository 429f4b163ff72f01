/*
 * Defines the ASN.1 SafeBag sequence: a bag type OID, a bag value of any type under tag 0, and
 * optional attributes. The member table is built once when the class loads and is shared by every
 * instance through the super constructor.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * The SafeBag contains a bag identified by its type, and optional attributes.
 */
public class SafeBag extends AsnSequence {

// Semantics

    static Class ObjectId;
    static Class Any;
    static Class Attributes;

    public static final String TABLE = "SafeBags";
    public static final String TYPE = "Bag Id";
    public static final String CONTENT = "Bag Value";
    public static final String ATTRIBUTES = "Bag Attributes";

// Construction

    public static final AsnTag tagContent = new AsnTag(0L, true);

    /**
     * Members are listed in encoding order, so index 0 is the type, 1 the value and 2 the
     * attributes; only the attributes may be absent.
     */
    private static AsnMember[] info = {
        new AsnMember (ObjectId != null ? ObjectId : (ObjectId = loadClass("com.pribenix.asn.AsnObjectId")), TYPE, false),
        new AsnMember (Any != null ? Any : (Any = loadClass("com.pribenix.asn.AsnAny")), CONTENT, tagContent, false, null, 0),
        new AsnMember (Attributes != null ? Attributes : (Attributes = loadClass("com.pribenix.pkcs.pkcs7.IgnorableAttributes")), ATTRIBUTES, true)
    };

    /**
     * Constructs a SafeBag.
     */
    public SafeBag ()
    {
        super(info);
    }

// Access

    public String getTableName (int n) { return TABLE; }

// Implementation

    static Class loadClass (String name)
    {
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
