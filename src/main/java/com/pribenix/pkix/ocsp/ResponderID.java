/*
 * Identifies an OCSP responder as a CHOICE between a name under context tag 1 and a key hash under
 * context tag 2, the hash held as a plain octet string.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;

/*
 * <pre>
 * ResponderID ::= CHOICE {
 * OCSP ASN.1
 *  byName          [1] Name,
 *  byKey           [2] KeyHash }
 * </pre>
 *
 */

public class ResponderID extends AsnChoice {

    public static final String NAME = "Name";
    public static final String KEY_HASH = "Key Hash";
    public static final AsnTag tagName = new AsnTag(1L, true);
    public static final AsnTag tagKeyHash = new AsnTag(2L, true);
    static Class nameClass = null;
    static Class octetStringClass = null;
    /**
     * The two alternatives are told apart by their distinct tags 1 and 2; both carry the false
     * flag, and their order matches the schema.
     */
    private static AsnMember[] info = {
        new AsnMember(nameClass != null ? nameClass : (nameClass = loadClass("com.pribenix.pkix.pkix1explicit.Name")), NAME, tagName, false),
        new AsnMember(octetStringClass != null ? octetStringClass : (octetStringClass = loadClass("com.pribenix.asn.AsnOctetString")), KEY_HASH, tagKeyHash, false)
    };

    public ResponderID() {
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
