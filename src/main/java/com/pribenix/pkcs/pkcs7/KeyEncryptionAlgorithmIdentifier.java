/*
 * Represents an AlgorithmIdentifier whose algorithm names are resolved against the
 * KeyEncryptionAlgorithms table. The name-based constructors look up the OID there, and
 * getTableName names the same table.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

public class KeyEncryptionAlgorithmIdentifier
        extends AlgorithmIdentifier
{
    public static final String TABLE =
            "KeyEncryptionAlgorithms";

    public KeyEncryptionAlgorithmIdentifier()
    {
        super();
    }

    public KeyEncryptionAlgorithmIdentifier(
            AsnObjectId oid, AsnObject o)
    {
        super(oid, o);
    }

    public KeyEncryptionAlgorithmIdentifier(
            String name, AsnObject o)
    {
        super(AlgorithmIdentifier.getOID(name, TABLE), o);
    }

    public KeyEncryptionAlgorithmIdentifier(
            String name, AlgorithmParameters ap)
    {
        super(AlgorithmIdentifier.getOID(name, TABLE), ap);
    }

    /**
     * The code argument is ignored, so every lookup uses the key-encryption table.
     */
    public String getTableName(int code)
    {
        return (TABLE);
    }
}
