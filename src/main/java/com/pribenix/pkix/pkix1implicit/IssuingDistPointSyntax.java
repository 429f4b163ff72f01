/*
 * Describes a CRL issuing distribution point as an ASN.1 sequence of five members with context
 * tags 0 to 4. These are a distribution point name, two booleans about the kind of certificates
 * covered, a reason flags bit string and an indirect-CRL boolean. The three boolean entries carry
 * AsnBoolean(false) in their member entries, while the name and reason entries carry the flag
 * true. The type table is built once during static initialisation, with member classes loaded by
 * name and cached in static fields. Every instance hands that same table to AsnSequence.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnBoolean;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * ASN.1 datatype for a CRL issuing distribution point.
 */
public class IssuingDistPointSyntax extends AsnSequence {

    /**
     * The names of each member
     */
    public static final String NAME = "Distribution Point Name";
    public static final String USER_CERTS = "Only contains User certificates";
    public static final String CA_CERTS = "Only contains CA certificates";
    public static final String REASON = "Reason Flags";
    public static final String INDIRECT = "Indirect CRL";

    /**
     * The tag for each member.
     */
    public static final AsnTag nameTag = new AsnTag(0, false);
    /**
     * Tags 0 to 4 follow the order of the info entries, so each tag must stay paired with its
     * member when either is changed.
     */
    public static final AsnTag userCertsTag = new AsnTag(1, false);
    public static final AsnTag caCertsTag = new AsnTag(2, false);
    public static final AsnTag reasonTag = new AsnTag(3, false);
    public static final AsnTag indirectTag = new AsnTag(4, false);


    /**
     * Class variables
     */
    static Class distributionPointNameClass;
    /**
     * asnBooleanClass is loaded for the first boolean entry and reused by the other two through
     * the null check.
     */
    static Class asnBooleanClass;
    static Class asnNamedBitStringClass;

    /**
     * The type information for this class
     */
    private static AsnMember info[] = new AsnMember[] {
        new AsnMember((distributionPointNameClass != null) ? distributionPointNameClass :
         (distributionPointNameClass = loadClass("com.pribenix.pkix.pkix1implicit.DistributionPointName")),
         NAME,
         nameTag,
         true),
        new AsnMember((asnBooleanClass != null) ? asnBooleanClass :
         (asnBooleanClass = loadClass("com.pribenix.asn.AsnBoolean")),
         USER_CERTS,
         userCertsTag,
         new AsnBoolean(false)),
        new AsnMember((asnBooleanClass != null) ? asnBooleanClass :
         (asnBooleanClass = loadClass("com.pribenix.asn.AsnBoolean")),
         CA_CERTS,
         caCertsTag,
         new AsnBoolean(false)),
        new AsnMember((asnNamedBitStringClass != null) ? asnNamedBitStringClass :
         (asnNamedBitStringClass = loadClass("com.pribenix.asn.AsnNamedBitString")),
         REASON,
         reasonTag,
         true),
        new AsnMember((asnBooleanClass != null) ? asnBooleanClass :
         (asnBooleanClass = loadClass("com.pribenix.asn.AsnBoolean")),
         INDIRECT,
         indirectTag,
         new AsnBoolean(false))
     };


    /**
     * Construct an empty object of this class.
     */
    public IssuingDistPointSyntax() {
        // Each instance gets the same shared info array.
        super(info);
    }

    
    /**
     * Called during static initialisation of info, so a missing class becomes a
     * NoClassDefFoundError and the class fails to load.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
};
