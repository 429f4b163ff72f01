package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * The AuthenticatedSafes contains a sequence of ContentInfos, each holding safe contents.
 */
public class AuthenticatedSafes extends AsnSequenceOf {

// Semantics

    static Class ContentInfo;

    public static final String VALUE = "Content Info";

// Construction

    private static AsnMember info = new AsnMember (ContentInfo != null ? ContentInfo : (ContentInfo = loadClass("com.pribenix.pkcs.pkcs7.ContentInfo")), VALUE, false);

    /**
     * Constructs an AuthenticatedSafes.
     */
    public AuthenticatedSafes ()
    {
        super(info);
    }

// Implementation

    static Class loadClass (String name)
    {
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
