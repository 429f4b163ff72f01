/*
 * Represents a SEQUENCE of an issuer Name at index 0 and an INTEGER serial number at index 1. The
 * two-argument constructor fills both positions. The getters read them back by index, casting each
 * to its type and converting the serial to a BigInteger.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Name;

import java.math.BigInteger;

public class IssuerAndSerialNumber extends AsnSequence
{

    public static final String ISSUER = "Name" ;

    public static final String SERIAL = "Serial Number" ;

    static Class nameClass ;
    static Class asnIntegerClass ;

    /**
     * The order of this table fixes the indexes used by setValue and getValue, so reordering it
     * breaks the constructor and both getters.
     */
    private static AsnMember [] info =
    {
        new AsnMember
        (
            (nameClass != null ? nameClass :
                (nameClass = loadClass (Name.class.getName ()))),
            ISSUER,
            false
        ),
        new AsnMember
        (
            (asnIntegerClass != null ? asnIntegerClass :
                (asnIntegerClass = loadClass (AsnInteger.class.getName ()))),
            SERIAL,
            false
        ),
    } ;
    
    public  IssuerAndSerialNumber ()
    {
        super (info) ;
    }
    
    public IssuerAndSerialNumber (Name issuer, BigInteger serialNum)
    {
        super (info) ;
        setValue (0, issuer) ;
        // The BigInteger is wrapped as an AsnInteger to match the member class declared at index
        // 1.
        setValue (1, new AsnInteger (serialNum)) ;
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

    public Name getIssuer ()
    {
        return ((Name) getValue (0)) ;
    }

    public BigInteger getSerialNum ()
    {
        // Casts index 1 to AsnInteger and converts it back, so a serial stored by the constructor
        // is returned as the same number.
        return (((AsnInteger) getValue (1)).getBigInteger ()) ;
    }
}
