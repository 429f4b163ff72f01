/*
 * Represents a SET OF RecipientInfo entries, each described by the single member info. The
 * protected constructor lets subclasses supply a different member, for example a RecipientInfo
 * subclass.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSetOf;

public class RecipientInfos extends AsnSetOf
{
    public static final String VALUE = "Recipient Information" ;

    static Class recipientInfoClass ;

    /**
     * The element class is resolved once, during static initialisation. A missing class raises
     * NoClassDefFoundError through loadClass.
     */
    private static AsnMember info = new AsnMember
        (
            (recipientInfoClass != null ? recipientInfoClass :
                (recipientInfoClass = loadClass
                    (RecipientInfo.class.getName ()))),
            VALUE,
            false
        ) ;
    
    public RecipientInfos ()
    {
        super (info) ;
    }
    
    /**
     * This constructor is for subclasses :
     * instead of a RecipientInfo, RecipientInfo
     * subclass can be the components of the set
     */
    protected RecipientInfos (AsnMember member)
    {
       super (member) ; 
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
