/*
 * Set of DigestAlgorithmIdentifier values. The element type comes from the single member
 * descriptor passed to AsnSetOf.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;

public class DigestAlgorithmIdentifiers
    extends AsnSetOf
{

    public static final String VALUE = "Digest Algorithms";
    static Class digestAlgorithmIdentifierClass;
    private static AsnMember info = new AsnMember((digestAlgorithmIdentifierClass != null) ? digestAlgorithmIdentifierClass : (digestAlgorithmIdentifierClass = classForName("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier")), "Digest Algorithms", false);

    public DigestAlgorithmIdentifiers()
    {
        super(info);
    }

    /**
     * Looks up the element class once for the descriptor. A missing class raises
     * NoClassDefFoundError, failing class initialization.
     */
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
