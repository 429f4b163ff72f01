package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

/**
 * <p>A class that implements ASN.1 definition of an "DistributionPointName"
 * in the <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a>.</p>
 * <blockquote><pre>
 * 
 * DistributionPointName ::= CHOICE {
 *      fullName                [0]     GeneralNames,
 *      nameRelativeToCRLIssuer [1]     RelativeDistinguishedName }
 * 
 * </pre></blockquote>
 */
public class DistributionPointName extends AsnChoice {
    /** table name of the choice: "Full Name" */
    public static final String FULL_NAME = "Full Name";
    /** table name of the choice: "RDN Name" */
    public static final String RDN = "RDN Name";
    
    /** ASN tag for "fullName": context specific of 0 */
    public static final AsnTag fullNameTag = new AsnTag(0L, false);
    /** ASN tag for "nameRelativeToCRLIssuer": context specific of 1 */
    public static final AsnTag rdnTag = new AsnTag(1L, false);
    
    /**
     * fullName [0] holds GeneralNames. nameRelativeToCRLIssuer [1] holds a
     * RelativeDistinguishedName from the pkix1explicit package.
     */
    protected static AsnMember[] info = {new AsnMember(DistributionPointName.generalNamesClass != null ? DistributionPointName.generalNamesClass : (generalNamesClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralNames")), FULL_NAME, fullNameTag,
            false), new AsnMember(DistributionPointName.relativeDistinguishedNameClass != null ? DistributionPointName.relativeDistinguishedNameClass : (relativeDistinguishedNameClass = loadClass("com.pribenix.pkix.pkix1explicit.RelativeDistinguishedName")),
            RDN, rdnTag, false)};
    static Class generalNamesClass, relativeDistinguishedNameClass;
    
    /**
     * Constructs an "DistributionPointName" object.
     */
    public DistributionPointName() {
        super(info);
    }
    
    public DistributionPointName(AsnTag tag, AsnObject value) {
        // The tag picks the alternative: fullNameTag for GeneralNames, rdnTag for a
        // RelativeDistinguishedName.
        super(info, tag, value);
    }
    
    public DistributionPointName(AsnMember[] members) {
        // Uses the given table in place of info.
        super(members);
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
