/*
 * Holds an OCSP signature block: the signature algorithm identifier, the signature value as a bit
 * string, and a certificate list under context tag 0. OCSPRequest.sign builds one with the
 * three-argument constructor. OCSPRequest.verify reads the algorithm name through
 * getSignatureAlgorithm and the raw bits from position 1.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;

/*
 * <pre>
 * Signature   ::=   SEQUENCE   {
 * OCSP ASN.1
 *  signatureAlgorithm   SignatureAlgorithmIdentifier,
 *  signature            BIT STRING,
 *  certs            [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL}
 * </pre>
 *
 */
public class Signature extends AsnSequence {

    public static final String ALGORITHM = "Algorithm Identifier";
    public static final String SIGNATURE = "Signature";
    public static final String CERTIFICATES = "Certificates";
    public static final AsnTag tagCertificates = new AsnTag(0L, true);
    static Class signatureAlgorithmIdentifierClass = null;
    static Class bitStringClass = null;
    static Class certificatesClass = null;
    private static AsnMember[] info = {
        new AsnMember(signatureAlgorithmIdentifierClass != null ? signatureAlgorithmIdentifierClass : (signatureAlgorithmIdentifierClass = loadClass("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")), ALGORITHM, false),
        new AsnMember(bitStringClass != null ? bitStringClass : (bitStringClass = loadClass("com.pribenix.asn.AsnBitString")), SIGNATURE, false),
        new AsnMember(certificatesClass != null ? certificatesClass : (certificatesClass = loadClass("com.pribenix.pkix.ocsp.Certificates")), CERTIFICATES, tagCertificates, true)
    };

    public Signature() {
        super(info);
    }

    /**
     * Fills positions 0, 1 and 2 in the order of info; the raw bytes are wrapped in a bit string
     * so verify can get them back with getRawValue.
     */
    public Signature(SignatureAlgorithmIdentifier algorithmIdentifier, byte[] signature, Certificates other) {
        this();
        setValue(0, algorithmIdentifier);
        setValue(1, new AsnBitString(signature));
        setValue(2, other);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Returns the algorithm name from the identifier at position 0, which OCSPRequest.verify hands
     * to the signature engine lookup; any other value type stored there fails the cast.
     */
    public String getSignatureAlgorithm() {
        SignatureAlgorithmIdentifier signatureAlgorithmIdentifier = (SignatureAlgorithmIdentifier) getValue(0);
        return signatureAlgorithmIdentifier.getAlgorithm();
    }
}
