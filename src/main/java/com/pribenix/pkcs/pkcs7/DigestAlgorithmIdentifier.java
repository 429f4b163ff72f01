/*
 * Algorithm identifier tied to the DigestAlgorithms table. The string constructor resolves names
 * to OIDs there, and getTableName returns it for every index.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

public class DigestAlgorithmIdentifier
    extends AlgorithmIdentifier
{

    public static final String TABLE = "DigestAlgorithms";

    public DigestAlgorithmIdentifier()
    {
    }

    public DigestAlgorithmIdentifier(AsnObjectId asnobjectid, AsnObject asnobject)
    {
        super(asnobjectid, asnobject);
    }

    /**
     * The OID is looked up first, then the parameters are attached.
     */
    public DigestAlgorithmIdentifier(String s, AlgorithmParameters algorithmparameters)
    {
        super(AlgorithmIdentifier.getOID(s, "DigestAlgorithms"), algorithmparameters);
    }

    /**
     * The index is ignored.
     */
    public String getTableName(int i)
    {
        return "DigestAlgorithms";
    }
}
