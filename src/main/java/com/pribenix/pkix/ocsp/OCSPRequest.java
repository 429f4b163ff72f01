/*
 * Models an OCSP request as a two-member ASN.1 sequence: the request to be signed and an optional
 * signature over it. sign encodes member 0, signs those bytes with a private key and stores the
 * value, algorithm and certificates as member 1. verify re-encodes member 0 and checks it against
 * the stored bits. Members are reached by position, so the indexes 0 and 1 depend on the order of
 * info, and signing must come after the request content is final.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

/*
 * <pre>
 * OCSPRequest ::= SEQUENCE{
 *  -- OCSP ASN.1
 *  tbsRequest      TBSRequest,
 *  optionalSignature   [0] EXPLICIT Signature OPTIONAL }
 *
 * TBSRequest	::=	SEQUENCE	{
 *  --  OCSP ASN.1
 *  version             [0] EXPLICIT Version DEFAULT v1,
 *  requestorName       [1] EXPLICIT GeneralName OPTIONAL,
 *  requestList         SEQUENCE OF Request,
 *  requestExtensions   [2] EXPLICIT Extensions OPTIONAL }
 *
 * Signature   ::=   SEQUENCE   {
 *  --  OCSP ASN.1
 *  signatureAlgorithm   SignatureAlgorithmIdentifier,
 *  signature            BIT STRING,
 *  certs            [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL}
 * </pre>
 *
 */

public class OCSPRequest extends AsnSequence {

    public static final String REQUEST = "Request";
    public static final String SIGNATURE = "Signature";
    public static final AsnTag tagRequestBytes = new AsnTag(0L, true);
    /**
     * These start null when info is built, so each ternary there loads its class;
     * securitySignatureClass is filled on the first sign or verify and reused after that.
     */
    static Class tbsRequestClass = null;
    static Class ocspSignatureClass = null;
    static Class securitySignatureClass = null;
    private static AsnMember[] info = {
        new AsnMember(tbsRequestClass != null ? tbsRequestClass : (tbsRequestClass = loadClass("com.pribenix.pkix.ocsp.TBSRequest")), REQUEST, false),
        new AsnMember(ocspSignatureClass != null ? ocspSignatureClass : (ocspSignatureClass = loadClass("com.pribenix.pkix.ocsp.Signature")), SIGNATURE, tagRequestBytes, true)
    };

    public OCSPRequest() {
        super(info);
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so it can escape the static
     * initializer; a missing class then stops this type from initializing.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void sign(String digestAlgorithm, AlgorithmParameters params, PrivateKey key, Certificate[] certs) throws IOException, SignatureException {
        TBSRequest tbsRequest = (TBSRequest) getValue(0);
        // Signing is refused with an IOException when no requestor name is set, before any key
        // work is done.
        if (tbsRequest.getRequestorName() == null) {
            throw new IOException(OCSPLogFacility.getString("OCSP_RequestorNameRequired"));
        }
        java.security.Signature signature = null;
        String algorithmName = null;
        try {
            // The name looked up here is also stored in the algorithm identifier, which is where
            // verify gets it back.
            algorithmName = AsnIdentifierMap.getName("SignatureAlgorithms", digestAlgorithm);
            signature = (java.security.Signature) SecurityUtils.getPreferredInstance(securitySignatureClass != null ? securitySignatureClass : (securitySignatureClass = loadClass("java.security.Signature")), algorithmName);
            signature.initSign(key);
            signature.update(tbsRequest.encode(2));
        } catch (Exception e) {
            StaticLog.write(OCSPLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
        // Outside the try, so a SignatureException from the engine reaches the caller as declared.
        byte[] sigBytes = signature.sign();
        SignatureAlgorithmIdentifier algorithmId = new SignatureAlgorithmIdentifier(algorithmName, params);
        setValue(1, new Signature(algorithmId, sigBytes, new Certificates(certs)));
    }

    public boolean verify(PublicKey key) throws IOException {
        Signature signature = (Signature) getValue(1);
        if (signature == null) {
            throw new IOException(OCSPLogFacility.getString("OCSP_RequestNotSigned"));
        }
        java.security.Signature sig = null;
        try {
            sig = (java.security.Signature) SecurityUtils.getPreferredInstance(securitySignatureClass != null ? securitySignatureClass : (securitySignatureClass = loadClass("java.security.Signature")), signature.getSignatureAlgorithm());
            sig.initVerify(key);
        } catch (Exception e) {
            StaticLog.write(OCSPLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
        return verify(sig);
    }

    /**
     * Expects an engine already initialized for verifying; returns false on a mismatch, passes
     * IOExceptions through unchanged, and logs and wraps any other failure.
     */
    public boolean verify(java.security.Signature sig) throws IOException {
        AsnSequence signature = (Signature) getValue(1);
        if (signature == null) {
            throw new IOException(OCSPLogFacility.getString("OCSP_RequestNotSigned"));
        }
        try {
            TBSRequest tbsRequest = (TBSRequest) getValue(0);
            // The check passes only if encoding member 0 with the same argument as sign yields the
            // bytes that were signed.
            sig.update(tbsRequest.encode(2));
            byte[] sigValue = ((AsnBitString) signature.getValue(1)).getRawValue();
            return sig.verify(sigValue);
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            StaticLog.write(OCSPLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
    }
}
