/*
 * Algorithm identifier for the DigestEncryptionAlgorithms table. Names are resolved to OIDs there,
 * and getTableName returns that table whatever the index.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

public class DigestEncryptionAlgorithmIdentifier
    extends AlgorithmIdentifier
{

    public static final String TABLE = "DigestEncryptionAlgorithms";

    public DigestEncryptionAlgorithmIdentifier()
    {
    }

    public DigestEncryptionAlgorithmIdentifier(AsnObjectId asnobjectid, AsnObject asnobject)
    {
        super(asnobjectid, asnobject);
    }

    /**
     * The parameters are attached unchanged after the OID lookup.
     */
    public DigestEncryptionAlgorithmIdentifier(String s, AlgorithmParameters algorithmparameters)
    {
        super(AlgorithmIdentifier.getOID(s, "DigestEncryptionAlgorithms"), algorithmparameters);
    }

    public String getTableName(int i)
    {
        return "DigestEncryptionAlgorithms";
    }
}
