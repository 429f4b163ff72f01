package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * PKIX1 ASN.1 data type for a sequence of general subtrees.
 */
public class GeneralSubtrees extends AsnSequenceOf {
  
        
    // The member name
    public static final String VALUE = "Policy Mapping";


    // Variables static to the class
    static Class generalSubtreeClass;
  

    // Type information
    private static AsnMember info = 
        new AsnMember((generalSubtreeClass != null) ? generalSubtreeClass : 
                      (generalSubtreeClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralSubtree")), VALUE, false);


    /**
     * Construct an empty object of this type.
     */
    public GeneralSubtrees() {
        // Each member is a GeneralSubtree stored under the member name VALUE.
        super(info);
    }


    /**
     * Default constraint checking.
     */
    protected void checkConstraint() throws AsnException {
        // At least one subtree is required; an empty sequence fails the constraint check.
        if (size() < 1)
            throw new AsnException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_InvalidSizeConstraint"));
    }


    // Some utility methods to load classes in a maintable manner
    static Class loadClass(String s) {
        try {
            // Called while the static member table is built, so a missing class stops this class
            // from initialising.
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
};
