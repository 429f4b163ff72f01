package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * PKIX1 ASN.1 data type for a sequence of general names.
 */
public class GeneralNames extends AsnSequenceOf {
  
        
    // The member name
    public static final String VALUE = "General Name";


    // Variables static to the class
    static Class generalNameClass;
  

    // Type information
    private static AsnMember info = 
        new AsnMember((generalNameClass != null) ? generalNameClass : 
                      (generalNameClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralName")), VALUE, false);

    
    /**
     * Construct an empty object of this type.
     */
    public GeneralNames() {
        super(info);
    }

    
    /**
     * A null name leaves the sequence empty, and checkConstraint then rejects it.
     */
    public GeneralNames(GeneralName name) {
        super(info);
        if (name != null)
            addValue(name);
    }

    /**
     * A null array throws NullPointerException. Null entries are skipped, and the others keep
     * their order.
     */
    public GeneralNames(GeneralName[] names) {
        super(info);
        for (int i = 0; i < names.length; i++)
            if (names[i] != null)
                addValue(names[i]);
    }
    
    

    /**
     * Default constraint checking.
     */
    protected void checkConstraint() throws AsnException {
        // A sequence of general names must hold at least one name.
        if (size() < 1)
            throw new AsnException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_InvalidSizeConstraint"));
    }


    // Some utility methods to load classes in a maintable manner
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

     /**
      * Casts the stored member, so the index must be within 0 to size()-1.
      */
     public GeneralName getName(int i) {
           return (GeneralName)getValue(i);
     }
    
    public GeneralName[] getNames() {
        // The array is new, so resizing or replacing its slots does not change this sequence. The
        // GeneralName objects themselves are shared.
        GeneralName[] retval = new GeneralName[size()];
        members.copyInto(retval);
        return retval;
    }
       
};
