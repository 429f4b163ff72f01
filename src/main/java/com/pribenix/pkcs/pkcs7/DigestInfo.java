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
    static Class class$com$pribenix$pkcs$pkcs7$DigestAlgorithmIdentifier;
    static Class class$com$pribenix$asn$AsnOctetString;
    private static AsnMember info[] = {
        new AsnMember((class$com$pribenix$pkcs$pkcs7$DigestAlgorithmIdentifier != null) ? class$com$pribenix$pkcs$pkcs7$DigestAlgorithmIdentifier : (class$com$pribenix$pkcs$pkcs7$DigestAlgorithmIdentifier = classForName("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier")), "ALGORITHM", false), new AsnMember((class$com$pribenix$asn$AsnOctetString != null) ? class$com$pribenix$asn$AsnOctetString : (class$com$pribenix$asn$AsnOctetString = classForName("com.pribenix.asn.AsnOctetString")), "Digest", false)
    };

    public DigestInfo()
    {
        super(info);
    }

    public DigestInfo(DigestAlgorithmIdentifier digestalgorithmidentifier, byte digest[])
    {
        this();
        setValue(0, digestalgorithmidentifier);
        setValue(1, new AsnOctetString(digest));
    }

    public DigestInfo(String s, AlgorithmParameters algorithmparameters, byte digest[])
    {
        this(new DigestAlgorithmIdentifier(s, algorithmparameters), digest);
    }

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
