package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * <p>A class that implements ASN.1 definition of an "DisplayText"
 * in the <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a>.</p>
 * <blockquote><pre>
 * 
 * DisplayText ::= CHOICE {
 *      ia5String        IA5String      (SIZE (1..200)),
 *      visibleString    VisibleString  (SIZE (1..200)),
 *      bmpString        BMPString      (SIZE (1..200)),
 *      utf8String       UTF8String     (SIZE (1..200)) }
 * 
 * </pre></blockquote>
 */
public class DisplayText extends AsnChoice {
    /** table name of the choice: "Visible Type" */
    public static final String VISIBLE = "Visible Type";
    /** table name of the choice: "IA5 Type" */
    public static final String IA5 = "IA5 Type";
    /** table name of the choice: "UTF8 Type" */
    public static final String UTF8 = "UTF8 Type";
    /** table name of the choice: "BMP Type" */
    public static final String BMP = "BMP Type";

    /**
     * Members are listed as visible, IA5, UTF8, BMP, not in the definition's order, so code that
     * picks a member by position must follow this array. Each member carries SIZE (1..200), which
     * puts a length of 0 or above 200 out of range.
     */
    protected static AsnMember[] info = {new AsnMember(DisplayText.asnVisibleStringClass != null ? DisplayText.asnVisibleStringClass : (asnVisibleStringClass = loadClass("com.pribenix.asn.AsnVisibleString")), VISIBLE, false,
            new AsnSizeConstraint(1, 200)), new AsnMember(DisplayText.asnIA5StringClass != null ? DisplayText.asnIA5StringClass : (asnIA5StringClass = loadClass("com.pribenix.asn.AsnIA5String")), IA5, false,
            new AsnSizeConstraint(1, 200)), new AsnMember(DisplayText.asnUTF8StringClass != null ? DisplayText.asnUTF8StringClass : (asnUTF8StringClass = loadClass("com.pribenix.asn.AsnUTF8String")), UTF8, false,
            new AsnSizeConstraint(1, 200)), new AsnMember(DisplayText.asnBMPStringClass != null ? DisplayText.asnBMPStringClass : (asnBMPStringClass = loadClass("com.pribenix.asn.AsnBMPString")), BMP, false,
            new AsnSizeConstraint(1, 200))};
    static Class asnVisibleStringClass, asnIA5StringClass, asnUTF8StringClass, asnBMPStringClass;

    /**
     * Constructor: Constructs an "DisplayText" object.
     */
    public DisplayText() {
        super(info);
    }

    public DisplayText(AsnTag tag, AsnObject value) {
        // Builds the choice directly, with the alternative identified by tag and holding value.
        super(info, tag, value);
    }

    public DisplayText(AsnMember[] members) {
        // Uses the given table instead of info. The 1..200 limits then apply only if those members
        // carry them.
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
