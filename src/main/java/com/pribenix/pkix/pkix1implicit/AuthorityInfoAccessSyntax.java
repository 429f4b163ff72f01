package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * <p>An class that implements ASN.1 definition of an "AuthorityInfoAccessSyntax"
 * sequence in the <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a>.</p>
 * <blockquote><pre>
 * 
 * AuthorityInfoAccessSyntax  ::=
 *      SEQUENCE SIZE (1..MAX) OF AccessDescription
 * 
 * 
 * </pre></blockquote>
 *
 */
public class AuthorityInfoAccessSyntax extends AsnSequenceOf {
    /** value name of the value: "Access Description" */
    public static final String VALUE = "Access Description";
    
    /**
     * This is the single element type of the list; each entry decodes as an AccessDescription.
     */
    private static AsnMember info = new AsnMember(AuthorityInfoAccessSyntax.accessDescriptionClass != null ? AuthorityInfoAccessSyntax.accessDescriptionClass : (accessDescriptionClass = loadClass("com.pribenix.pkix.pkix1implicit.AccessDescription")), VALUE, false);
    static Class accessDescriptionClass;
    
    /**
     * Constructor: Constructs an "AuthorityInfoAccessSyntax" object.
     */
    public AuthorityInfoAccessSyntax() {
        super(info);
    }

    /**
     * Enforces SIZE (1..MAX): an empty list is rejected, and there is no upper bound.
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
