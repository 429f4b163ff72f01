/*
 * Describes an ASN.1 SET OF whose elements are SecurityCategory objects. Its constraint check
 * rejects sets with fewer than 1 or more than 64 members, and the element descriptor is built once
 * and shared by every instance.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;

public class SecurityCategories extends AsnSetOf {

    public static final int SIZE = 64;

    //+* Constructor for SecurityCategories. Default constructor for SecurityCategories. *
    public SecurityCategories() {
        super(info);
    }

    //+* checkConstraint. Check that the set holds between 1 and 64 SecurityCategory members. *
    protected void checkConstraint()
        throws AsnException
    {
        // An empty set fails, and so does one with 65 or more members; sets of exactly 1 or
        // exactly 64 pass.
        if (size() < 1 || size() > 64)
            throw new AsnException(SMIMELogFacility.getString("SMIME_MemberOutOfRange"));
    }

    /**
     * During static initialization securityCategoryClass still holds its default null, so
     * loadClass runs here and caches the resolved class.
     */
    private static AsnMember info = new AsnMember((SecurityCategories.securityCategoryClass != null) ? SecurityCategories.securityCategoryClass : (securityCategoryClass = loadClass("com.pribenix.smime.SecurityCategory")), "Security Categories", false);

    static Class securityCategoryClass;
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            // A missing element class becomes an Error, so it fails class initialization instead
            // of raising a checked exception.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
