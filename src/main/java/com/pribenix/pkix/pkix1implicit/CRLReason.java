package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnEnumerated;

/**
 * <p>A class that implements ASN.1 definition of an "CRLReason"
 * enumeration in the <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a>.</p>
 * <blockquote><pre>
 * 
 * id-ce-cRLReasons OBJECT IDENTIFIER ::=  { id-ce 21 }
 * 
 * CRLReason ::= ENUMERATED {
 *      unspecified             (0),
 *      keyCompromise           (1),
 *      cACompromise            (2),
 *      affiliationChanged      (3),
 *      superseded              (4),
 *      cessationOfOperation    (5),
 *      certificateHold         (6),
 *      removeFromCRL           (8) }
 * 
 * </pre></blockquote>
 */
public class CRLReason extends AsnEnumerated {
    /**
     * Parallel to values: identifiers[i] names the code values[i], so the two orders must match.
     */
    private static String[] identifiers = {PKIX1ImplicitLogFacility.getString("CRLR_Unspecified"),
                PKIX1ImplicitLogFacility.getString("CRLR_KeyCompromise"), PKIX1ImplicitLogFacility.getString("CRLR_CACompromise"), PKIX1ImplicitLogFacility.getString("CRLR_AffiliationChanged"),
                PKIX1ImplicitLogFacility.getString("CRLR_Superseded"), PKIX1ImplicitLogFacility.getString("CRLR_CessationOfOp"), PKIX1ImplicitLogFacility.getString("CRLR_CertificateHold"),
                PKIX1ImplicitLogFacility.getString("CRLR_RemoveFromCRL")};
    /**
     * Code 7 is unused, so positions are not codes: position 7 holds code 8, removeFromCRL. A new
     * reason goes into both arrays at the same position.
     */
    private static int[] values = new int[] {0, 1, 2, 3, 4, 5, 6, 8};
    
    /**
     * Constructor: Constructs a "CRLReason" object.
     */
    public CRLReason() {
        super(identifiers, values);
    }

    /**
     * Constructor: Constructs a "CRLReason" object with specific reason.
     * @param reason the revocation reason.
     */
    public CRLReason(int reason) {
        super(identifiers, values, reason);
    }
}
