package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * <p>A class that implements ASN.1 definition of an "CRLDistPointsSyntax"
 * sequence in the <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a>.</p>
 * <blockquote><pre>
 * 
 * id-ce-cRLDistributionPoints OBJECT IDENTIFIER ::=  { id-ce 31 }
 * 
 * CRLDistPointsSyntax ::= SEQUENCE
 *         SIZE (1..MAX) OF DistributionPoint
 * 
 * </pre></blockquote>
 */
public class CRLDistPointsSyntax extends AsnSequenceOf {
    /** value name of "DistributionPoint": "Distribution Point" */
    public static final String VALUE = "Distribution Point";
    
    /**
     * Each element decodes as a DistributionPoint.
     */
    private static AsnMember info = new AsnMember(CRLDistPointsSyntax.distributionPointClass != null ? CRLDistPointsSyntax.distributionPointClass : (distributionPointClass = loadClass("com.pribenix.pkix.pkix1implicit.DistributionPoint")), VALUE,
            false);
    static Class distributionPointClass;
    
    /**
     * Constructs a "CRLDistPointsSyntax" object.
     */
    public CRLDistPointsSyntax() {
        super(info);
    }
    
    /**
     * Enforces SIZE (1..MAX): zero distribution points is an error, and any positive count passes.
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
