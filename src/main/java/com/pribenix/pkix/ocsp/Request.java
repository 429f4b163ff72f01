/*
 * Describes one entry of an OCSP request list: the identifier of the certificate asked about, then
 * per-entry extensions under context tag 0.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/*
 * <pre>
 * Request ::= SEQUENCE{
 * -- OCSP ASN.1
 *  reqCert             CertID,
 *  singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 *
 */

public class Request extends AsnSequence {

    public static final String CERT_ID = "Certificate Identifier";
    public static final String EXTENSIONS = "Extensions";
    public static final AsnTag tagExtensions = new AsnTag(0L, true);
    static Class certIdClass = null;
    static Class extensionsClass = null;
    /**
     * Element order fixes the positions used by getValue and setValue; the extensions class comes
     * from the pkix1explicit package and carries the true flag, matching OPTIONAL.
     */
    private static AsnMember[] info = {
        new AsnMember(certIdClass != null ? certIdClass : (certIdClass = loadClass("com.pribenix.pkix.ocsp.CertID")), CERT_ID, false),
        new AsnMember(extensionsClass != null ? extensionsClass : (extensionsClass = loadClass("com.pribenix.pkix.pkix1explicit.Extensions")), EXTENSIONS, tagExtensions, true)
    };

    public Request() {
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
