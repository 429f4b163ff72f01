package com.pribenix.pkcs.pkcs10;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;

/**
 * The signed part of a PKCS#10 certification request.
 *
 * <pre>
 * CertificationRequestInfo ::= SEQUENCE {
 *     version       INTEGER { v1(0) },
 *     subject       Name,
 *     subjectPKInfo SubjectPublicKeyInfo,
 *     attributes    [0] IMPLICIT SET OF Attribute
 * }
 * </pre>
 */
public class CertificationRequestInfo extends AsnSequence {

// Semantics

    public static final String VERSION = "Version";
    public static final String SUBJECT = "Subject";
    public static final String PUBLIC_KEY_INFO = "Subject Public Key Info";
    public static final String ATTRIBUTES = "Attributes";

// Construction

    public static final AsnTag tagAttributes = new AsnTag(0L, false);

    /**
     * Attributes is not optional, so a version 1 info always carries the [0] set.
     */
    private static AsnMember[] info = {
        new AsnMember (AsnInteger.class, VERSION, false),
        new AsnMember (Name.class, SUBJECT, false),
        new AsnMember (SubjectPublicKeyInfo.class, PUBLIC_KEY_INFO, false),
        new AsnMember (Attributes.class, ATTRIBUTES, tagAttributes, false)
    };

    /**
     * Constructs a CertificationRequestInfo.
     */
    public CertificationRequestInfo ()
    {
        super(info);
    }

    /**
     * Constructs a version 1 CertificationRequestInfo.
     *
     * @param subject the subject name.
     * @param publicKey the subject public key.
     * @param attributes the attributes, or null for none.
     */
    public CertificationRequestInfo (Name subject, SubjectPublicKeyInfo publicKey, Attributes attributes)
    {
        this();
        // Version 0 stands for v1.
        setValue(0, new AsnInteger(0));
        setValue(1, subject);
        setValue(2, publicKey);
        // A null argument becomes an empty set because the member is required.
        setValue(3, attributes != null ? attributes : new Attributes());
    }
}
