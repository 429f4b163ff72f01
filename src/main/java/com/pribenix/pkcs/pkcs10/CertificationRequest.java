package com.pribenix.pkcs.pkcs10;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.security.SecurityUtils;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * A PKCS#10 certification request (RFC 2986).
 *
 * <pre>
 * CertificationRequest ::= SEQUENCE {
 *     certificationRequestInfo CertificationRequestInfo,
 *     signatureAlgorithm       AlgorithmIdentifier,
 *     signature                BIT STRING
 * }
 * </pre>
 */
public class CertificationRequest extends AsnSequence {

// Semantics

    public static final String INFO = "Certification Request Info";
    public static final String ALGORITHM = "Signature Algorithm";
    public static final String SIGNATURE = "Signature";

// Construction

    private static AsnMember[] info = {
        new AsnMember (CertificationRequestInfo.class, INFO, false),
        new AsnMember (SignatureAlgorithmIdentifier.class, ALGORITHM, false),
        new AsnMember (AsnBitString.class, SIGNATURE, false)
    };

    /**
     * Constructs a CertificationRequest.
     */
    public CertificationRequest ()
    {
        super(info);
    }

    /**
     * Constructs an unsigned CertificationRequest.
     *
     * @param requestInfo the part to sign.
     */
    public CertificationRequest (CertificationRequestInfo requestInfo)
    {
        // Only member 0 is set here. sign fills the algorithm and the signature.
        this();
        setValue(0, requestInfo);
    }

// Access

    public CertificationRequestInfo getRequestInfo () { return (CertificationRequestInfo)getValue(0); }

// Operations

    /**
     * Signs the request.
     *
     * @param algorithm the SignatureAlgorithms name, e.g. SHA1withRSA.
     * @param parameters the signature parameters, or null.
     * @param privateKey the key of the subject.
     */
    public void sign (String algorithm, AlgorithmParameters parameters, PrivateKey privateKey) throws AsnException, GeneralSecurityException
    {
        // The signature covers only the encoding of the request info. The algorithm name is mapped
        // through SignatureAlgorithms before the lookup.
        Signature sig = (Signature)SecurityUtils.getPreferredInstance(Signature.class, AsnIdentifierMap.getName("SignatureAlgorithms", algorithm));
        sig.initSign(privateKey);
        sig.update(getRequestInfo().encode(2));
        // The identifier and signature are set only after signing succeeds, so a failure leaves
        // the previous values in place.
        setValue(1, new SignatureAlgorithmIdentifier(algorithm, parameters));
        setValue(2, new AsnBitString(sig.sign()));
    }

    /**
     * Verifies the signature of the request.
     *
     * @param publicKey the key to verify with.
     * @return true if the signature is right.
     */
    public boolean verify (PublicKey publicKey) throws AsnException, GeneralSecurityException
    {
        // The algorithm comes from member 1, so the request must already be signed or decoded.
        Signature sig = (Signature)SecurityUtils.getPreferredInstance(Signature.class, ((SignatureAlgorithmIdentifier)getValue(1)).getAlgorithm());
        sig.initVerify(publicKey);
        // The request info is encoded again here, so the check holds only if this gives the same
        // bytes that were signed.
        sig.update(getRequestInfo().encode(2));
        return sig.verify(((AsnBitString)getValue(2)).getRawValue());
    }
}
