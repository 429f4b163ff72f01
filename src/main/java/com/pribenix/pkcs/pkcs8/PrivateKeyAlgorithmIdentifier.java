/*
 * Wraps an algorithm identifier whose OID names are looked up in the PrivateKeyAlgorithms table,
 * the same table PrivateKeyInfo.getKey maps to a KeyFactory name.
 */
package com.pribenix.pkcs.pkcs8;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

/**
 * The PrivateKeyAlgorithmIdentifier identifies a private key algorithm and its parameters (PKCS#8).
 */
public class PrivateKeyAlgorithmIdentifier extends AlgorithmIdentifier {

    public static final String TABLE = "PrivateKeyAlgorithms";

    public PrivateKeyAlgorithmIdentifier ()
    {
    }

    public PrivateKeyAlgorithmIdentifier (AsnObjectId id, AsnObject parameters)
    {
        super(id, parameters);
    }

    /**
     * The index is ignored, so every member resolves in one table.
     */
    public String getTableName (int index)
    {
        return TABLE;
    }
}
