/*
 * Pairs an issuer name with the access locations for that issuer's services in a two-member
 * sequence.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/*
 *
 * <pre>
 * ServiceLocator ::= SEQUENCE {
 * -- OCSP ASN.1
 *  issuer      Name,
 *  locator     AuthorityInfoAccessSyntax }
 * </pre>
 *
 */
public class ServiceLocator extends AsnSequence {

    public static final String NAME = "Name";
    public static final String LOCATOR = "Locator";
    static Class nameClass = null;
    static Class authorityInfoAccessSyntaxClass = null;
    /**
     * Neither member is tagged and both carry the false flag, so they are encoded in this order
     * with no tag to set them apart; the locator type comes from the pkix1implicit package.
     */
    private static AsnMember[] info = {
        new AsnMember(nameClass != null ? nameClass : (nameClass = loadClass("com.pribenix.pkix.pkix1explicit.Name")), NAME, false),
        new AsnMember(authorityInfoAccessSyntaxClass != null ? authorityInfoAccessSyntaxClass : (authorityInfoAccessSyntaxClass = loadClass("com.pribenix.pkix.pkix1implicit.AuthorityInfoAccessSyntax")), LOCATOR, false)
    };

    public ServiceLocator() {
        super(info);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
