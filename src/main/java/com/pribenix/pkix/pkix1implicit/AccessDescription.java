package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * <p>An class that implements ASN.1 definition of an "AccessDescription"
 * sequence in the
 * <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a>.</p>
 * <blockquote><pre>
 * 
 * AuthorityInfoAccessSyntax  ::=
 *      SEQUENCE SIZE (1..MAX) OF AccessDescription
 * 
 * AccessDescription  ::=  SEQUENCE {
 *   accessMethod          OBJECT IDENTIFIER,
 *   accessLocation        GeneralName  }
 * 
 * id-ad OBJECT IDENTIFIER ::= { id-pkix 48 }
 *
 * id-ad-caIssuers OBJECT IDENTIFIER ::= { id-ad 2 }
 *
 * id-ad-ocsp OBJECT IDENTIFIER ::= { id-ad 1 } 
 * 
 * </pre></blockquote>
 */
public class AccessDescription extends AsnSequence {
    private static final String METHOD = "Access Method";
    private static final String LOCATION = "Access Location";
    /**
     * Index 0 is accessMethod and index 1 is accessLocation, as in the definition. Neither is
     * OPTIONAL, so both flags are false.
     */
    private static AsnMember[] info = {
        new AsnMember(AccessDescription.asnObjectIdClass != null ? AccessDescription.asnObjectIdClass : (asnObjectIdClass = loadClass("com.pribenix.asn.AsnObjectId")), METHOD, false),
        new AsnMember(AccessDescription.generalNameClass != null ? AccessDescription.generalNameClass : (generalNameClass = loadClass("com.pribenix.pkix.pkix1implicit.GeneralName")), LOCATION, false)};
    /**
     * These fields have no initializer, so the classes cached while info is built stay set.
     */
    static Class asnObjectIdClass, generalNameClass;
    
    /**
     * Constructor: Constructs an "AccessDescription" object.
     */
    public AccessDescription() {
        super(info);
    }

    /**
     * Turns the checked exception into an Error so that it can leave a static initializer.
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
