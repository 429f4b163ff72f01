package com.pribenix.pkcs.pkcs6;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * The ExtendedCertificate contains an X509 Certificate with a set of attributes.
 */
public class ExtendedCertificate extends AsnSequence {

// Semantics

    static Class extendedCertificateInfo;
    static Class signatureAlgorithmIdentifier;
    static Class bitString;

    public static final String INFO = "Certificate Information";
    public static final String ALGORITHM = "Signature Algorithm";
    public static final String SIGNATURE = "Signature";

// Construction

    private static AsnMember[] info = {
        new AsnMember (extendedCertificateInfo != null ? extendedCertificateInfo : (extendedCertificateInfo = loadClass("com.pribenix.pkcs.pkcs6.ExtendedCertificateInfo")), INFO, false),
        new AsnMember (signatureAlgorithmIdentifier != null ? signatureAlgorithmIdentifier : (signatureAlgorithmIdentifier = loadClass("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")), ALGORITHM, false),
        new AsnMember (bitString != null ? bitString : (bitString = loadClass("com.pribenix.asn.AsnBitString")), SIGNATURE, false)
    };

    /**
     * Constructs an ExtendedCertificate.
     */
    public ExtendedCertificate ()
    {
        super(info);
    }

    /**
     * Constructs an ExtendedCertificate.
     *
     * @param i specifies the certificate information.
     */
    public ExtendedCertificate (ExtendedCertificateInfo i)
    {
        // The algorithm and signature stay unset until sign fills them.
        this();
        setValue(0, i);
    }

    /**
     * Constructs an ExtendedCertificate.
     *
     * @param i specifies the certificate information.
     * @param a specifies the algorithm used to sign the certificate.
     */
    public ExtendedCertificate (ExtendedCertificateInfo i, SignatureAlgorithmIdentifier a)
    {
        super(info);

        setValue(0, i);
        setValue(1, a);
    }

    /**
     * Constructs an ExtendedCertificate.
     *
     * @param i specifies the certificate information.
     * @param a specifies the algorithm used to sign the certificate.
     * @param s specifies the signature of the certificate.
     */
    public ExtendedCertificate (ExtendedCertificateInfo i, SignatureAlgorithmIdentifier a, AsnBitString s)
    {
        super(info);

        setValue(0, i);
        setValue(1, a);
        setValue(2, s);
    }

// Access

    /**
     * Gets the certificate information.
     *
     * @return the certificate information.
     */
    public ExtendedCertificateInfo getCertInfo () { return (ExtendedCertificateInfo)getValue(0); }

    /**
     * Gets the certificate's public key.
     *
     * @return the certificate's public key.
     */
    public PublicKey getPublicKey () throws NoSuchAlgorithmException
    {
        // This requires the certificate information at index 0 to hold a certificate.
        return getCertInfo().getCertificate().getPublicKey();
    }

// Security

    /**
     * Return the encoded certificate information that the signature covers.
     *
     * @return the data to be signed.
     */
    private byte[] getSigFood () throws IOException
    {
        // sign and verify both hash this encoding of member 0 only, so any change here must keep
        // the two in step.
        return ((ExtendedCertificateInfo)getValue(0)).encode(2);
    }

    /**
     * Signs the certificate and stores the signature.
     *
     * @param s specifies the signature algorithm.
     */
    public void sign (Signature s) throws IOException, SignatureException
    {
	// The Signature must already be initialised for signing; otherwise update throws
	// SignatureException.
	s.update(getSigFood());

        byte[] b = s.sign();

        // verify reads back the raw value of this same member.
        setValue(2, new AsnBitString(b));

        // The identifier is built from s.getAlgorithm() with null parameters only when none is
        // set. An identifier given to the constructor is kept even if it names a different
        // algorithm.
        if (getValue(1) == null) setValue(1, new SignatureAlgorithmIdentifier(s.getAlgorithm(), (AsnObject)null));
    }

    /**
     * Validate the digital signature of a certificate.
     *
     * @param s specifies the signature algorithm.
     *
     * @return true if the signature is valid; else false.
     */
    public boolean verify (Signature s) throws IOException, SignatureException
    {
	// The Signature must already be initialised for verification. This requires a signature stored
	// at index 2 by sign or by the constructor.
	s.update(getSigFood());
        return s.verify(((AsnBitString)getValue(2)).getRawValue());
    }

// Implementation

    static Class loadClass (String name)
    {
        // Class.forName failures are rethrown as an unchecked Error so they can leave the static
        // initializer.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
