package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * <p>An extension class that implements ASN.1 definition of an "CertificatePolicies"
 * sequence in the <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a>.</p>
 * <blockquote><pre>
 * 
 * id-ce-certificatePolicies ::= { id-ce 32 }                             
 * 
 * certificatePolicies ::= SEQUENCE (SIZE (1..MAX)) OF PolicyInformation   
 * 
 * </pre></blockquote>
 */
public class CertificatePolicies extends AsnSequenceOf {
    /** table name of "PolicyInformation": "Policy" */
    public static final String VALUE = "Policy";
    
    /**
     * Each element decodes as a PolicyInformation.
     */
    private static AsnMember info = new AsnMember(CertificatePolicies.policyInformationClass != null ? CertificatePolicies.policyInformationClass : (policyInformationClass = loadClass("com.pribenix.pkix.pkix1implicit.PolicyInformation")), VALUE,
            false);
    static Class policyInformationClass;
    
    /**
     * Constructs a "CertificatePolicies" object.
     */
    public CertificatePolicies() {
        super(info);
    }
    
    /**
     * Enforces SIZE (1..MAX): a value with no policies is rejected.
     */
    protected void checkConstraint() throws AsnException {
        if (size() < 1) {
            throw new AsnException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_InvalidSizeConstraint"));
        }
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
