package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;

public class DigestAlgorithmIdentifiers
    extends AsnSetOf
{

    public static final String VALUE = "Digest Algorithms";
    static Class class$com$pribenix$pkcs$pkcs7$DigestAlgorithmIdentifier;
    private static AsnMember info = new AsnMember((class$com$pribenix$pkcs$pkcs7$DigestAlgorithmIdentifier != null) ? class$com$pribenix$pkcs$pkcs7$DigestAlgorithmIdentifier : (class$com$pribenix$pkcs$pkcs7$DigestAlgorithmIdentifier = classForName("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier")), "Digest Algorithms", false);

    public DigestAlgorithmIdentifiers()
    {
        super(info);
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
