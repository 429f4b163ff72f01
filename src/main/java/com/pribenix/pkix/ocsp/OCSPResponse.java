/*
 * Describes an OCSP response as a sequence of a status followed by response bytes under context
 * tag 0, with the info array as the layout handed to the sequence base class.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/*
 * <pre>
 * OCSPResponse ::= SEQUENCE {
 * OCSP ASN.1
 *  responseStatus          OCSPResponseStatus,
 *  responseBytes       [0] EXPLICIT ResponseBytes OPTIONAL }
 * </pre>
 *
 */

public class OCSPResponse extends AsnSequence {

    public static final String RESPONSE_STATUS = "Response Status";
    public static final String RESPONSE_BYTES = "Response Bytes";
    public static final AsnTag tagResponseBytes = new AsnTag(0L, true);
    static Class ocspResponseStatusClass = null;
    static Class responseBytesClass = null;
    /**
     * The true flag on the second member lines up with OPTIONAL in the schema; the order here is
     * the order of positions used by getValue and setValue.
     */
    private static AsnMember[] info = {
        new AsnMember(ocspResponseStatusClass != null ? ocspResponseStatusClass : (ocspResponseStatusClass = loadClass("com.pribenix.pkix.ocsp.OCSPResponseStatus")), RESPONSE_STATUS, false),
        new AsnMember(responseBytesClass != null ? responseBytesClass : (responseBytesClass = loadClass("com.pribenix.pkix.ocsp.ResponseBytes")), RESPONSE_BYTES, tagResponseBytes, true)
    };

    public OCSPResponse() {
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
