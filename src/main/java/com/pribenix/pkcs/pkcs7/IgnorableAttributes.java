/*
 * Represents a set of attributes whose members tolerate unknown attribute types. createMember
 * builds each member as an anonymous Attribute whose resolveAny turns an OIdNotFoundException into
 * a null result, so an unrecognised attribute does not abort processing. The constructors start
 * empty, copy another Attributes set, or take an array.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnAnyInterface;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.OIdNotFoundException;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Attribute;

public class IgnorableAttributes extends Attributes 
{

    public IgnorableAttributes ()
    {
        super () ;
    }
    
    public IgnorableAttributes (Attributes attributes)
    {
        super () ;
        // A null source leaves the set empty. Otherwise the elements are added one by one in index
        // order.
        if (attributes != null)
        {
            for (int i = 0 ; i < attributes.size () ; i++)
            {
                addValue (attributes.getValue (i)) ;
            }
        }
    }

    public IgnorableAttributes (Attribute [] attributes)
    {
        super (attributes) ;
    }
    
    
    /**
     * The class, tag and tag code arguments are ignored, so every member is created as the same
     * tolerant Attribute type.
     */
    public AsnObject createMember (Class c, AsnTag t, int tagCode)
    {
        return (new Attribute () 
                    {
                        protected AsnObject resolveAny
                            (
                                AsnAnyInterface source,
                                int index, AsnObject rootObj,
                                String name, 
                                int level
                            )
                            throws AsnException
                        {
                            // Only OIdNotFoundException is absorbed; every other AsnException
                            // still propagates to the caller.
                            try
                            {
                                return (super.resolveAny (source, index, rootObj, name, level)) ;
                            }
                            catch (OIdNotFoundException e)
                            {
                                // this is the whole purpose of this method.
                                return (null) ;
                            }
                        }
                    }) ;
    }

}
