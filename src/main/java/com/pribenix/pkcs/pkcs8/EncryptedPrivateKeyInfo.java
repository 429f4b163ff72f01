/*
 * Defines the PKCS#8 EncryptedPrivateKeyInfo sequence of an algorithm identifier and an octet
 * string, both required. A static member table, filled once at class load, drives parsing and
 * encoding in the AsnSequence base, and subclasses reach the parts by position: 0 for the
 * algorithm, 1 for the data.
 */
package com.pribenix.pkcs.pkcs8;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * The EncryptedPrivateKeyInfo holds an encrypted PrivateKeyInfo (PKCS#8).
 * <pre>
 *     EncryptedPrivateKeyInfo ::= SEQUENCE {
 *          encryptionAlgorithm  AlgorithmIdentifier,
 *          encryptedData        OCTET STRING }
 * </pre>
 */
public class EncryptedPrivateKeyInfo extends AsnSequence {

// Semantics

    static Class AlgorithmIdentifier;
    static Class OctetString;

    public static final String ALGORITHM = "Encryption Algorithm";
    public static final String DATA = "Encrypted Data";

// Construction

    private static AsnMember[] info =
    {
        new AsnMember (AlgorithmIdentifier != null ? AlgorithmIdentifier : (AlgorithmIdentifier = loadClass("com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier")), ALGORITHM, false),
        new AsnMember (OctetString != null ? OctetString : (OctetString = loadClass("com.pribenix.asn.AsnOctetString")), DATA, false)
    };

    /**
     * Constructs an EncryptedPrivateKeyInfo.
     */
    public EncryptedPrivateKeyInfo ()
    {
        super(info);
    }

// Implementation

    static Class loadClass (String name)
    {
        // Turns a missing class into an error, because the member table is built in a static
        // initializer that cannot throw checked exceptions.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
