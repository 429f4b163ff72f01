/*
 * Represents a SET OF certificate choices, where each element is described by the single member
 * info typed as ExtendedCertificateOrCertificate. The array constructor wraps every certificate as
 * the plain-certificate alternative.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.pkix.pkix1explicit.Certificate;

public class ExtendedCertificatesAndCertificates extends AsnSetOf
{

    public static final String VALUE = "Extended Certificate or Certificate" ;

    static Class extendedCertificateOrCertificateClass ;

    /**
     * The element class is resolved once, during static initialisation. A missing class surfaces
     * as NoClassDefFoundError.
     */
    private static AsnMember info = new AsnMember
        (
            (extendedCertificateOrCertificateClass != null ?
                extendedCertificateOrCertificateClass :
                (extendedCertificateOrCertificateClass = loadClass
                    (com.pribenix.pkcs.pkcs7.ExtendedCertificateOrCertificate.class.getName ()))),
            VALUE,
            false
        ) ;
        
    public ExtendedCertificatesAndCertificates ()
    {
        super (info) ;
    }

    public ExtendedCertificatesAndCertificates (Certificate [] c)
    {
        super (info) ;
        // Null entries are skipped, so the array {a, null, b} yields a set of two elements. A null
        // array itself throws NullPointerException at c.length.
        for (int i = 0 ; i < c.length ; i++)
        {
            if (c[i] != null)
            {
                addValue (new ExtendedCertificateOrCertificate (c [i])) ;
            }
        }
    }

    static Class loadClass (String name)
    {
        try
        {
            return (Class.forName (name)) ;
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError (e.getMessage ()) ;
        }
    }

}
