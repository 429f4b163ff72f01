/*
 * Records when a certificate was revoked and, optionally, why: a generalized time followed by a
 * revocation reason under context tag 0.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/*
 * <pre>
 * RevokedInfo ::= SEQUENCE {
 * -- OCSP ASN.1
 *  revocationTime              GeneralizedTime,
 *  revocationReason        [0] CRLReason OPTIONAL }
 * </pre>
 *
 */

public class RevokedInfo extends AsnSequence {

    public static final String REVOCATION_TIME = "Revocation Time";
    public static final String REVOCATION_REASON = "Revocation Reason";
    public static final AsnTag tagRevocationReason = new AsnTag(0L, true);
    static Class generalizedTimeClass = null;
    /**
     * Caches the class loaded for the revocation reason member, which is CRLReason from the
     * pkix1implicit package.
     */
    static Class integerClass = null;
    /**
     * The reason entry carries the true flag, matching OPTIONAL in the schema, so a record may
     * hold only the revocation time.
     */
    private static AsnMember[] info = {
        new AsnMember(generalizedTimeClass != null ? generalizedTimeClass : (generalizedTimeClass = loadClass("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")), REVOCATION_TIME, false),
        new AsnMember(integerClass != null ? integerClass : (integerClass = loadClass("com.pribenix.pkix.pkix1implicit.CRLReason")), REVOCATION_REASON, tagRevocationReason, true)
    };

    public RevokedInfo() {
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
