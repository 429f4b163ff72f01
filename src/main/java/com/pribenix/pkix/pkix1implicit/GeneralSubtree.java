package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * PKIX1 ASN.1 data type for a general subtree.
 */
public class GeneralSubtree extends AsnSequence {

    /**
     * The names of each member.
     */
    public static final String BASE = "General Name";
    public static final String MINIMUM = "Minimum base distance";
    public static final String MAXIMUM = "Maximum base distance";

    /**
     * The member tags
     */
    public static final AsnTag minimumTag = new AsnTag(0, false);
    /**
     * Both distance members are AsnInteger, so only these tags tell them apart when either one is
     * absent.
     */
    public static final AsnTag maximumTag = new AsnTag(1, false);

   
    // Variables static to the class
    static Class generalNameClass;
    /**
     * Loaded once while building the first distance member. The second member reuses the cached
     * class.
     */
    static Class integerClass;

    /**
     * The type information for this object.
     */
    private static AsnMember[] info =
        {
            new AsnMember((generalNameClass != null) ? generalNameClass :
             (generalNameClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralName")),
                 BASE,
                 false),
            new AsnMember((integerClass != null) ? integerClass :
             (integerClass = loadClass("com.pribenix.asn.AsnInteger")),
                MINIMUM,
                minimumTag,
                new AsnInteger(0)),
            new AsnMember((integerClass != null) ? integerClass :
             (integerClass = loadClass("com.pribenix.asn.AsnInteger")),
                MAXIMUM,
                maximumTag,
                true)
    };


    /**
     * Construct an empty object of this type.
     */
    public GeneralSubtree() {
        // The base is untagged. Minimum (tag 0) defaults to 0. Maximum (tag 1) has no default and
        // carries the true flag.
        super(info);
    }


    // Some utility methods to load classes in a maintable manner
    static Class loadClass(String s) {
        try {
            // A failure here stops class initialisation, because it runs from the static member
            // table.
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
       
};
