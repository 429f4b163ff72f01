package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnBoolean;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * <p>An extension class that implements ASN.1 definition of an "BasicConstraints"
 * sequence in the <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a>.</p>
 * <blockquote><pre>
 * 
 * id-ce-basicConstraints OBJECT IDENTIFIER ::=  { id-ce 19 }
 * 
 * BasicConstraints ::= SEQUENCE {
 *     cA                  BOOLEAN DEFAULT FALSE,
 *     pathLenConstraint   INTEGER (0..MAX) OPTIONAL }
 * 
 * The basic constraints extension identifies whether the subject of the
 * certificate is a CA and the maximum depth of valid certification paths
 * that include this certificate.  The cA boolean indicates whether the
 * certified public key may be used to verify certificate signatures.
 *
 * The pathLenConstraint field is meaningful only if cA is set to TRUE.
 * In this case, it gives the maximum number of non-self-issued
 * intermediate certificates that may follow this certificate in a valid
 * certification path.  A pathLenConstraint of zero indicates that only
 * one more certificate may follow in a valid certification path.  
 * Where pathLenConstraint does not appear, no limit is imposed.  Note
 * that if the subject public key is not associated with a key usage
 * capable of signing certificates, the pathLenConstraint can still be
 * used to limit the number of certificates in a CA's chain. 
 * 
 * </pre></blockquote>
 */
public class BasicConstraints extends AsnSequence {
    /** table name of "cA" */
    public static final String CA = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_CA");
    /** table name of "pathLenConstraint" */
    public static final String LENGTH = PKIX1ImplicitLogFacility.getString("PKIX1Implicit_PathLengthConstraints");
    
    /**
     * Index 0 is cA and index 1 is pathLenConstraint. cA has a DEFAULT rather than being OPTIONAL,
     * so it carries AsnBoolean(false). pathLenConstraint is OPTIONAL, hence true.
     */
    private static AsnMember[] info = {
        new AsnMember(BasicConstraints.asnBooleanClass != null ? BasicConstraints.asnBooleanClass : (asnBooleanClass = loadClass("com.pribenix.asn.AsnBoolean")), CA, new AsnBoolean(false)),
        new AsnMember(BasicConstraints.asnIntegerClass != null ? BasicConstraints.asnIntegerClass : (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")), LENGTH, true)};
    static Class asnBooleanClass, asnIntegerClass;
    
    /**
     * Constructor: Constructs an "BasicConstraints" object.
     */
    public BasicConstraints() {
        super(info);
    }

    /**
     * Constructor: Constructs a "BasicConstraints" object with the given CA flag.
     * @param isCA whether the subject is a CA.
    */
    public BasicConstraints(boolean isCA) {
        // Leaves pathLenConstraint absent, so pathLength() returns -1.
        super(info);
        
        setValue(0, new AsnBoolean(isCA));
    }

    /** 
     * Constructor: Constructs a "BasicConstraints" object which is a CA.
     * @param pathLen the maximum number of non-self-issued
     * intermediate certificates that may follow this certificate in a valid
     * certification path.  
     */

    public BasicConstraints(int pathLen) {
        // A literal int selects this overload, not the boolean one: new BasicConstraints(0) makes
        // a CA with path length 0.
        super(info);

        // cA is forced to true because pathLenConstraint only has meaning for a CA.
        setValue(0, new AsnBoolean(true));
        setValue(1, new AsnInteger(pathLen));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    /** 
     * Returns the path length, that is, the maximum number of non-self-issued
     * intermediate certificates that may follow this certificate in a valid
     * certification path.
     * @return the path length, or -1 for no limit on the path length.
     */

    public int pathLength() {
        AsnInteger field = (AsnInteger) getValue(1);
        // An absent field means no limit and is reported as -1. A present 0 still allows one more
        // certificate to follow.
        return (field == null) ? -1 : field.getInt();
    }

    /**
     * Returns whether this certificate is from a CA.
     * @return true if this certificate is from a CA. 
    */
    public boolean isCA() {
        // The no-argument constructor does not set index 0, so this cast depends on the FALSE
        // default given in info.
        return ((AsnBoolean) getValue(0)).getValue();
    }
}
