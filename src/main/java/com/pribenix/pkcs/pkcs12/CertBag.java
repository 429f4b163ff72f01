/*
 * Describes the PKCS#12 CertBag as an ASN.1 sequence. It holds a certificate type identifier
 * followed by the certificate value, an ANY tagged with number 0. The member table is built once
 * when the class loads, resolving each member class by name through loadClass, and every CertBag
 * shares it.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * The CertBag contains a certificate identified by its type.
 */
public class CertBag extends AsnSequence {

// Semantics

    static Class ObjectId;
    /**
     * Caches for the member classes. The ternaries in the member table fill them when the class is
     * initialized.
     */
    static Class Any;

    public static final String TABLE = "CertBags";
    public static final String TYPE = "Cert Id";
    public static final String CONTENT = "Cert Value";

// Construction

    public static final AsnTag tagContent = new AsnTag(0L, true);

    /**
     * Both members are required: the false argument marks neither of them optional.
     */
    private static AsnMember[] info = {
        new AsnMember (ObjectId != null ? ObjectId : (ObjectId = loadClass("com.pribenix.asn.AsnObjectId")), TYPE, false),
        new AsnMember (Any != null ? Any : (Any = loadClass("com.pribenix.asn.AsnAny")), CONTENT, tagContent, false, null, 0)
    };

    /**
     * Constructs a CertBag.
     */
    public CertBag ()
    {
        super(info);
    }

// Access

    public String getTableName (int n) { return TABLE; }

// Implementation

    static Class loadClass (String name)
    {
        // A missing member class surfaces as NoClassDefFoundError while CertBag is initialized.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
