package com.pribenix.pkcs.pkcs6;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Certificate;

/**
 * The ExtendedCertificateInfo contains an X509 Certificate with a set of attributes.
 */
public class ExtendedCertificateInfo extends AsnSequence {

// Semantics

    static Class Integer;
    static Class Certificate;
    static Class Attributes;

    public static final String VERSION = "version";
    public static final String CERTIFICATE = "certificate";
    public static final String ATTRIBUTES = "attributes";

// Construction

    private static AsnMember[] info = {
        new AsnMember (Integer != null ? Integer : (Integer = loadClass("com.pribenix.asn.AsnInteger")), VERSION, false),
        new AsnMember (Certificate != null ? Certificate : (Certificate = loadClass("com.pribenix.pkix.pkix1explicit.Certificate")), CERTIFICATE, false),
        new AsnMember (Attributes != null ? Attributes : (Attributes = loadClass("com.pribenix.pkcs.pkcs6.Attributes")), ATTRIBUTES, false)
    };

    /**
     * Constructs an ExtendedCertificateInfo.
     */
    public ExtendedCertificateInfo ()
    {
        super(info);
    }

    /**
     * Constructs an ExtendedCertificateInfo.
     *
     * @param c specifies the base X509 certificate.
     * @param a specifies the certificate attributes.
     */
    public ExtendedCertificateInfo (Certificate c, Attributes a)
    {
        // this() installs the members first. Indexes follow the order version, certificate,
        // attributes, which the getters also use.
        this();
        // This constructor always writes version 0.
        setValue(0, new AsnInteger(0));
        setValue(1, c);
        setValue(2, a);
    }

// Access

    /**
     * Gets the certificate attributes.
     *
     * @return the certificate attributes.
     */
    public Attributes getAttributes () { return (Attributes)getValue(2); }

    /**
     * Gets the certificate.
     *
     * @return the certificate.
     */
    public Certificate getCertificate () { return (Certificate)getValue(1); }

// Implementation

    static Class loadClass (String name)
    {
        // Class.forName failures are rethrown as an unchecked Error so they can leave the static
        // initializer.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
