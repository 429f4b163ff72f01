package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnEnumerated;

/*
 * <pre>
 * OCSPResponseStatus ::= ENUMERATED {
 * OCSP ASN.1
 * successful      (0),  -- Response has valid confirmations
 * malformedRequest    (1),  -- Illegal confirmation request
 * internalError       (2),  -- Internal error in issuer
 * tryLater            (3),  -- Try again later
 *                          -- (4) is not used
 * sigRequired         (5),  -- Must sign the request
 * unauthorized        (6)   -- Request unauthorized
 * }
 * </pre>
 *
 */

public class OCSPResponseStatus extends AsnEnumerated {

    /**
     * Parallel to values: identifiers[i] names values[i]. The entry for 4 is kept although the
     * schema leaves 4 unused, so the positions stay aligned.
     */
    private static String[] identifiers = {
        OCSPLogFacility.getString("OCSP_ValidConfirm"),
        OCSPLogFacility.getString("OCSP_IllegalConfirm"),
        OCSPLogFacility.getString("OCSP_InternalError"),
        OCSPLogFacility.getString("OCSP_Retry"),
        OCSPLogFacility.getString("OCSP_NotUsed"),
        OCSPLogFacility.getString("OCSP_SignatureRequired"),
        OCSPLogFacility.getString("OCSP_Unauthorized")
    };
    private static int[] values = {0, 1, 2, 3, 4, 5, 6};

    public OCSPResponseStatus() {
        super(identifiers, values);
    }

    /**
     * value is the enumerated number, e.g. 5 for sigRequired.
     */
    public OCSPResponseStatus(int value) {
        super(identifiers, values, value);
    }
}
