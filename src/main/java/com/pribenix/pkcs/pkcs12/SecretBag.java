/*
 * Describes an ASN.1 SEQUENCE holding a secret's type object identifier followed by its content as
 * ANY under tagContent. The superclass works from the static member table.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * The SecretBag contains a secret identified by its type.
 */
public class SecretBag extends AsnSequence {

// Semantics

    static Class ObjectId;
    /**
     * These Class objects are cached and filled on first use while the member table is built.
     */
    static Class Any;

    /**
     * getTableName returns this for any index.
     */
    public static final String TABLE = "SecretBags";
    public static final String TYPE = "Type";
    public static final String CONTENT = "Content";

// Construction

    public static final AsnTag tagContent = new AsnTag(0L, true);

    /**
     * Order fixes the indexes: 0 is the type and 1 is the content.
     */
    private static AsnMember[] info = {
        new AsnMember (ObjectId != null ? ObjectId : (ObjectId = loadClass("com.pribenix.asn.AsnObjectId")), TYPE, false),
        new AsnMember (Any != null ? Any : (Any = loadClass("com.pribenix.asn.AsnAny")), CONTENT, tagContent, false, null, 0)
    };

    /**
     * Constructs a SecretBag.
     */
    public SecretBag ()
    {
        super(info);
    }

// Access

    public String getTableName (int n) { return TABLE; }

// Implementation

    static Class loadClass (String name)
    {
        // A missing class raises NoClassDefFoundError, which fails class initialization.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
