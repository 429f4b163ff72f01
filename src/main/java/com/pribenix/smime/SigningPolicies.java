/*
 * Describes an ASN.1 SEQUENCE OF whose elements are PolicyInformation objects, and uses one
 * element descriptor that is built at class load and shared by all instances.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class SigningPolicies extends AsnSequenceOf {

    //+* Constructor for SigningPolicies. Default constructor for SigningPolicies. *
    public SigningPolicies() {
        super(info);
    }

    /**
     * policyInformationClass is still null here, so loadClass resolves the element class and
     * caches it; a missing class fails class initialization.
     */
    private static AsnMember info = new AsnMember((SigningPolicies.policyInformationClass != null) ? SigningPolicies.policyInformationClass : (policyInformationClass = loadClass("com.pribenix.pkix.pkix1implicit.PolicyInformation")), "list", false);

    static Class policyInformationClass;
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
