package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * <p>A class that implements ASN.1 definition of an "DistributionPoint"
 * sequence in the <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a>.</p>
 * <blockquote><pre>
 * 
 * DistributionPoint ::= SEQUENCE {
 *   distributionPoint       [0]     DistributionPointName OPTIONAL,
 *   reasons                 [1]     ReasonFlags OPTIONAL,
 *   cRLIssuer               [2]     GeneralNames OPTIONAL }
 * 
 * </pre></blockquote>
 */
public class DistributionPoint extends AsnSequence {
    /** table name of the value:
     * "Distribution Point Name" */
    public static final String NAME = "Distribution Point Name";
    /** table name of the value: "Reason Flags" */
    public static final String REASON = "Reason Flags";
    /** table name of the value: "CRL Issuer" */
    public static final String ISSUER = "CRL Issuer";
    
    /** ASN tag for "distributionPoint": context specific of 0 */
    public static final AsnTag nameTag = new AsnTag(0L, false);
    /** ASN tag for "reasons": context specific of 1 */
    public static final AsnTag reasonTag = new AsnTag(1L, false);
    /** ASN tag for "cRLIssuer": context specific of 2 */
    public static final AsnTag issuerTag = new AsnTag(2L, false);
    
    /**
     * Index 0 is distributionPoint [0], index 1 is reasons [1], and index 2 is cRLIssuer [2]. All
     * three are OPTIONAL, so every flag is true and a sequence with no fields set can be built.
     * reasons is held as an AsnNamedBitString.
     */
    private static AsnMember[] info = {
        new AsnMember(DistributionPoint.distributionPointNameClass != null ? DistributionPoint.distributionPointNameClass : (distributionPointNameClass = loadClass("com.pribenix.pkix.pkix1implicit.DistributionPointName")), NAME, nameTag, true),
        new AsnMember(DistributionPoint.asnNamedBitStringClass != null ? DistributionPoint.asnNamedBitStringClass : (asnNamedBitStringClass = loadClass("com.pribenix.asn.AsnNamedBitString")), REASON, reasonTag, true),
        new AsnMember(DistributionPoint.generalNamesClass != null ? DistributionPoint.generalNamesClass : (generalNamesClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralNames")), ISSUER, issuerTag, true)};
    /**
     * These fields have no initializer, so the classes cached while info is built stay set.
     */
    static Class distributionPointNameClass, asnNamedBitStringClass, generalNamesClass;
    
    /**
     * Constructs a "DistributionPoint" object.
     */
    public DistributionPoint() {
        super(info);
    }
    
    /**
     * A missing class surfaces as NoClassDefFoundError while this class initializes.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
