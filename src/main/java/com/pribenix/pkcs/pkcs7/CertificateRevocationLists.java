/*
 * Holds a set of CertificateRevocationList values. The element type comes from the single member
 * descriptor passed to AsnSetOf.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;

public class CertificateRevocationLists
    extends AsnSetOf
{

    public static final String VALUE = "Certificate Revocation List";
    static Class certificateRevocationListClass;
    private static AsnMember info = new AsnMember((certificateRevocationListClass != null) ? certificateRevocationListClass : (certificateRevocationListClass = classForName("com.pribenix.pkcs.pkcs7.CertificateRevocationList")), "Certificate Revocation List", false);

    public CertificateRevocationLists()
    {
        super(info);
    }

    /**
     * Resolves the element class by name. A missing class raises NoClassDefFoundError, which fails
     * class initialization.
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
