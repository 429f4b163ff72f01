/*
 * Describes a choice between a numeric string and a printable string, each limited by
 * AsnSizeConstraint(0, 16). The typed constructors pass the library's tag constant for their
 * value's type, so the value's class picks the alternative. The two-argument constructor lets the
 * caller choose both the tag and the value.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNumericString;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

public class AdministrationDomainNameMember extends AsnChoice {
    static Class numericStringClass;
    static Class printableStringClass;
    public static final String NUMERIC = "Numeric Domain";
    public static final String PRINTABLE = "Printable Domain";
    private static AsnMember[] info = {new AsnMember((numericStringClass != null) ? numericStringClass : (numericStringClass = loadClass("com.pribenix.asn.AsnNumericString")), NUMERIC, false, new AsnSizeConstraint(0, 16)), new AsnMember((printableStringClass != null) ? printableStringClass : (printableStringClass = loadClass("com.pribenix.asn.AsnPrintableString")), PRINTABLE, false, new AsnSizeConstraint(0, 16)),};

    public AdministrationDomainNameMember() {
        super(info);
    }

    public AdministrationDomainNameMember(AsnNumericString value) {
        super(info, AsnTag.TagNumericString, value);
    }

    public AdministrationDomainNameMember(AsnPrintableString value) {
        super(info, AsnTag.TagPrintableString, value);
    }

    /**
     * This class does not check that the tag and the value agree, so callers must pass a pair that
     * matches one of the two members.
     */
    public AdministrationDomainNameMember(AsnTag tag, AsnObject value) {
        super(info, tag, value);
    }

    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
