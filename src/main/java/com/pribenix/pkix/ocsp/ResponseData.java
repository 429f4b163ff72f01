/*
 * Models the data of an OCSP response: a version, the responder's identifier, the production time,
 * the list of single responses and extensions. The version member carries a default value rather
 * than an optional flag, and context tags 0 and 1 set off the two members the schema marks as
 * tagged.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/*
 * <pre>
 * ResponseData ::= SEQUENCE {
 * OCSP ASN.1
 *  version             [0] EXPLICIT Version DEFAULT v1,
 *  responderID             ResponderID,
 *  producedAt              GeneralizedTime,
 *  responses               SEQUENCE OF SingleResponse,
 *  responseExtensions  [1] EXPLICIT Extensions OPTIONAL }
 * </pre>
 *
 */

public class ResponseData extends AsnSequence {

    public static final String VERSION = "Version";
    public static final String RESPONDER_ID = "Responder Identifier";
    public static final String PRODUCED_AT = "Produced At";
    public static final String RESPONSES = "Responses";
    public static final String EXTENSIONS = "Extensions";
    /**
     * Tag 0 marks the version and tag 1 the extensions, matching the schema.
     */
    public static final AsnTag tagVersion = new AsnTag(0L, true);
    public static final AsnTag tagExtensions = new AsnTag(1L, true);
    static Class integerClass = null;
    static Class responderIdClass = null;
    static Class generalizedTimeClass = null;
    static Class singleResponsesClass = null;
    static Class extensionsClass = null;
    /**
     * Positions run version 0, responder 1, produced-at 2, responses 3, extensions 4, and any
     * caller indexing by position depends on this order. The default AsnInteger(0) holds the
     * schema's DEFAULT v1.
     */
    private static AsnMember[] info = {
        new AsnMember(integerClass != null ? integerClass : (integerClass = loadClass("com.pribenix.asn.AsnInteger")), VERSION, tagVersion, new AsnInteger(0)),
        new AsnMember(responderIdClass != null ? responderIdClass : (responderIdClass = loadClass("com.pribenix.pkix.ocsp.ResponderID")), RESPONDER_ID, false),
        new AsnMember(generalizedTimeClass != null ? generalizedTimeClass : (generalizedTimeClass = loadClass("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime")), PRODUCED_AT, false),
        new AsnMember(singleResponsesClass != null ? singleResponsesClass : (singleResponsesClass = loadClass("com.pribenix.pkix.ocsp.SingleResponses")), RESPONSES, false),
        new AsnMember(extensionsClass != null ? extensionsClass : (extensionsClass = loadClass("com.pribenix.pkix.pkix1explicit.Extensions")), EXTENSIONS, tagExtensions, true)
    };

    public ResponseData() {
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
