/*
 * Pairs a digest algorithm identifier with the digest bytes as a two-member sequence: the
 * algorithm at index 0 and an octet string at index 1. The constructors chain from an algorithm
 * name down to the no-argument one, which installs the member table. The getters unwrap each
 * member by position.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

import java.security.AlgorithmParameters;

public class DigestInfo
    extends AsnSequence
{

    public static final String ALGORITHM = "ALGORITHM";
    public static final String DIGEST = "Digest";
    static Class digestAlgorithmIdentifierClass;
    static Class asnOctetStringClass;
    /**
     * Both members are mandatory, and their names match the ALGORITHM and DIGEST constants.
     */
    private static AsnMember info[] = {
        new AsnMember((digestAlgorithmIdentifierClass != null) ? digestAlgorithmIdentifierClass : (digestAlgorithmIdentifierClass = classForName("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier")), "ALGORITHM", false), new AsnMember((asnOctetStringClass != null) ? asnOctetStringClass : (asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")), "Digest", false)
    };

    public DigestInfo()
    {
        super(info);
    }

    public DigestInfo(DigestAlgorithmIdentifier digestalgorithmidentifier, byte digest[])
    {
        // Calling this() first installs the member table, so the setValue calls have slots to
        // fill.
        this();
        setValue(0, digestalgorithmidentifier);
        setValue(1, new AsnOctetString(digest));
    }

    public DigestInfo(String s, AlgorithmParameters algorithmparameters, byte digest[])
    {
        // DigestAlgorithmIdentifier resolves the name to an OID through the DigestAlgorithms
        // table.
        this(new DigestAlgorithmIdentifier(s, algorithmparameters), digest);
    }

    /**
     * The read accessors cast by position, so they expect index 0 to hold a
     * DigestAlgorithmIdentifier and index 1 an AsnOctetString.
     */
    public String getAlgorithm()
    {
        return ((DigestAlgorithmIdentifier)getValue(0)).getAlgorithm();
    }

    public AlgorithmParameters getAlgorithmParameters()
    {
        return ((DigestAlgorithmIdentifier)getValue(0)).getParameters();
    }

    public byte[] getDigest()
    {
        return ((AsnOctetString)getValue(1)).getValue();
    }

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }


}
