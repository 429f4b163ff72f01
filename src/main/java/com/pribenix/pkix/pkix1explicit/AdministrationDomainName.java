/*
 * Wraps one AdministrationDomainNameMember choice in an envelope under tagDomain. The descriptor
 * is protected, so subclasses and classes in the same package can reuse it.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnEnvelope;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;

public class AdministrationDomainName extends AsnEnvelope {
    static Class memberClass;
    public static final String MEMBER = "Country Name";
    public static final AsnTag tagDomain = new AsnTag(64, 2L, true);
    protected static AsnMember info = new AsnMember((memberClass != null) ? memberClass : (memberClass = loadClass("com.pribenix.pkix.pkix1explicit.AdministrationDomainNameMember")), MEMBER, tagDomain, false);

    public AdministrationDomainName() {
        super(info);
    }

    /**
     * Builds the envelope and stores the given choice immediately through setMember.
     */
    public AdministrationDomainName(AdministrationDomainNameMember value) {
        super(info);
        setMember(value);
    }

    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
