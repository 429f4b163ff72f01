/*
 * Describes an ASN.1 SEQUENCE OF where every element is a SafeBag. One AsnMember, built once when
 * the class loads, is shared by all instances and handed to the AsnSequenceOf superclass.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * The SafeContents contains a sequence of Safe Bags.
 */
public class SafeContents extends AsnSequenceOf {

// Semantics

    static Class SafeBag;

    public static final String VALUE = "Safe Bag";

// Construction

    private static AsnMember info = new AsnMember (SafeBag != null ? SafeBag : (SafeBag = loadClass("com.pribenix.pkcs.pkcs12.SafeBag")), VALUE, false);

    /**
     * Constructs a SafeContents.
     */
    public SafeContents ()
    {
        super(info);
    }

// Implementation

    static Class loadClass (String name)
    {
        // A missing class becomes an error instead of leaving a null type, so the static member
        // cannot be built.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
