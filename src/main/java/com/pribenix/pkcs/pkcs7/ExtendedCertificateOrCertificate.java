/*
 * Represents an ASN.1 CHOICE that holds either a plain X.509 certificate or an extended
 * certificate. The two alternatives come from the static info table, which is passed to AsnChoice.
 * The extended alternative carries context tag 0. Each constructor chooses an alternative by
 * passing its tag. isExtended compares the inherited defaultTag with tagExtended. getCertificate
 * and getExtendedCertificate both use that test to decide how to unwrap the held value.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.ExtendedCertificate;
import com.pribenix.pkcs.pkcs6.ExtendedCertificateInfo;
import com.pribenix.pkix.pkix1explicit.Certificate;

public class ExtendedCertificateOrCertificate extends AsnChoice
{
    public static final String X509 = "X509 Certificate" ;
    public static final String EXTENDED = "Extended Certificate" ;

    /**
     * Tag 0 marks the extended-certificate alternative, and isExtended treats only this tag as
     * extended.
     */
    public static final AsnTag tagExtended =
        new AsnTag (0L, false) ;

    static Class certificateClass ;
    static Class extendedCertificateClass ;

    /**
     * The first alternative has no tag of its own and the second is tagged with tagExtended. Both
     * classes are resolved through loadClass once, during static initialisation.
     */
    protected static AsnMember info [] = new AsnMember []
    {
        new AsnMember
        (
            (certificateClass != null ? certificateClass :
                (certificateClass = loadClass
                    (com.pribenix.pkix.pkix1explicit.Certificate.class.getName
                        ()))),
            X509,
            false

        ),

        new AsnMember
        (
            (extendedCertificateClass != null ? extendedCertificateClass :
                (extendedCertificateClass = loadClass
                    (com.pribenix.pkcs.pkcs6.ExtendedCertificate.class.getName
                        ()))),
            EXTENDED,
            tagExtended,
            false
        ),

    } ;
    

    public  ExtendedCertificateOrCertificate ()
    {
        super (info) ;
    }

    public  ExtendedCertificateOrCertificate (ExtendedCertificate ec)
    {
        super (info, tagExtended, ec) ;
    }

    public  ExtendedCertificateOrCertificate (Certificate c)
    {
        // The alternative is taken from the certificate's own tag, so isExtended stays false
        // unless that tag equals tagExtended.
        super (info, c.getTag (), c) ;
    }


    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps only the message. This
     * makes a missing class fail class initialisation instead of needing a checked exception.
     */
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

    public Certificate getCertificate ()
    {
        if (isExtended ())
        {
            // Unwraps element 0 of the extended certificate as its ExtendedCertificateInfo and
            // returns the certificate inside it, so callers get a Certificate in either case.
            return (((ExtendedCertificateInfo) ((ExtendedCertificate)getChoice ()).getValue (0)).getCertificate ()) ;
        }
        else
        {
            return ((Certificate)getChoice ()) ;
        }
    }
    
    public ExtendedCertificate getExtendedCertificate ()
    {
        // Returns null for a plain certificate rather than converting it.
        if (!isExtended ()) 
            return (null) ;
        else
            return ((ExtendedCertificate)getChoice ()) ;
    }

    public boolean isExtended ()
    {
        return (defaultTag.equals (tagExtended)) ;
    }

}
