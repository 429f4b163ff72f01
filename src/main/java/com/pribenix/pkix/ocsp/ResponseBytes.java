/*
 * Wraps the body of an OCSP response as a sequence of an object identifier naming the response
 * type and an octet string holding the encoded response itself.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/*
 * <pre>
 * ResponseBytes ::=   SEQUENCE   {
 *  --  OCSP ASN.1
 *  responseType        OBJECT IDENTIFIER,
 *  response            OCTET STRING }
 *
 * </pre>
 *
 */

public class ResponseBytes extends AsnSequence {

    public static final String RESPONSE_TYPE = "Response Type";
    public static final String RESPONSE = "Response";
    static Class objectIdClass = null;
    static Class octetStringClass = null;
    /**
     * Neither member is tagged and both carry the false flag, matching the schema where neither is
     * OPTIONAL, so both appear in this fixed order.
     */
    private static AsnMember[] info = {
        new AsnMember(objectIdClass != null ? objectIdClass : (objectIdClass = loadClass("com.pribenix.asn.AsnObjectId")), RESPONSE_TYPE, false),
        new AsnMember(octetStringClass != null ? octetStringClass : (octetStringClass = loadClass("com.pribenix.asn.AsnOctetString")), RESPONSE, false)
    };

    public ResponseBytes() {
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
