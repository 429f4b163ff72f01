package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * The MacData holds the MAC of a PFX with the salt and iteration count of its key.
 *
 * <pre>
 * MacData ::= SEQUENCE {
 *     mac         DigestInfo,
 *     macSalt     OCTET STRING,
 *     iterations  INTEGER DEFAULT 1
 * }
 * </pre>
 */
public class MacData extends AsnSequence {

// Semantics

    static Class DigestInfo;
    static Class OctetString;
    static Class Integer;

    public static final String MAC = "Mac";
    public static final String SALT = "Mac Salt";
    public static final String ITERATIONS = "Iterations";

// Construction

    private static AsnMember[] info = {
        new AsnMember (DigestInfo != null ? DigestInfo : (DigestInfo = loadClass("com.pribenix.pkcs.pkcs7.DigestInfo")), MAC, false),
        new AsnMember (OctetString != null ? OctetString : (OctetString = loadClass("com.pribenix.asn.AsnOctetString")), SALT, false),
        new AsnMember (Integer != null ? Integer : (Integer = loadClass("com.pribenix.asn.AsnInteger")), ITERATIONS, new AsnInteger(1))
    };

    /**
     * Constructs a MacData.
     */
    public MacData ()
    {
        super(info);
    }

// Implementation

    static Class loadClass (String name)
    {
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
