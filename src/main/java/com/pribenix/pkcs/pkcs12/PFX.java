package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * The PFX is the top level PKCS#12 structure: a version, the authenticated safe and its MAC.
 *
 * <pre>
 * PFX ::= SEQUENCE {
 *     version     INTEGER {v3(3)}(v3,...),
 *     authSafe    ContentInfo,
 *     macData     MacData OPTIONAL
 * }
 * </pre>
 */
public class PFX extends AsnSequence {

// Semantics

    static Class Integer;
    static Class ContentInfo;
    static Class MacData;

    public static final String VERSION = "Version";
    public static final String AUTH_SAFE = "Authenticated Safe";
    public static final String MAC_DATA = "Mac Data";

// Construction

    private static AsnMember[] info = {
        new AsnMember (Integer != null ? Integer : (Integer = loadClass("com.pribenix.asn.AsnInteger")), VERSION, false),
        new AsnMember (ContentInfo != null ? ContentInfo : (ContentInfo = loadClass("com.pribenix.pkcs.pkcs7.ContentInfo")), AUTH_SAFE, false),
        new AsnMember (MacData != null ? MacData : (MacData = loadClass("com.pribenix.pkcs.pkcs12.MacData")), MAC_DATA, true)
    };

    /**
     * Constructs a PFX.
     */
    public PFX ()
    {
        super(info);
    }

// Implementation

    static Class loadClass (String name)
    {
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
