/*
 * Algorithm identifier bound to the ContentEncryptionAlgorithms table. The name-based constructor
 * resolves its OID there, and getTableName reports that table for every index.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

public class ContentEncryptionAlgorithmIdentifier
    extends AlgorithmIdentifier
{

    public static final String TABLE = "ContentEncryptionAlgorithms";

    public ContentEncryptionAlgorithmIdentifier()
    {
    }

    public ContentEncryptionAlgorithmIdentifier(AsnObjectId asnobjectid, AsnObject asnobject)
    {
        super(asnobjectid, asnobject);
    }

    /**
     * The name is mapped to an OID through the same table, and the parameters are then attached.
     */
    public ContentEncryptionAlgorithmIdentifier(String s, AlgorithmParameters algorithmparameters)
    {
        super(AlgorithmIdentifier.getOID(s, "ContentEncryptionAlgorithms"), algorithmparameters);
    }

    public String getTableName(int i)
    {
        return "ContentEncryptionAlgorithms";
    }
}
