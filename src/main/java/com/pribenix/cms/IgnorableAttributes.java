/*
 * Holds a set of attributes whose members, when decoded, turn an attribute value with an
 * unrecognised OID into null instead of failing. The copy constructor adds each element of another
 * attribute set one by one, and a null source gives an empty set.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnAnyInterface;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.OIdNotFoundException;
import com.pribenix.pkix.pkix1explicit.Attribute;

/**
 * Set of attributes in which attributes with an unknown OID are
 * resolved to null instead of failing.
 */
public class IgnorableAttributes extends com.pribenix.pkcs.pkcs6.Attributes
{
    public IgnorableAttributes()
    {
    }

    public IgnorableAttributes(com.pribenix.pkcs.pkcs6.Attributes s)
    {
        if (s != null)
        {
            for (int i = 0; i != s.size(); i++)
            {
                addValue(s.getValue(i));
            }
        }
    }

    public IgnorableAttributes(Attribute[] a)
    {
        super(a);
    }

    public AsnObject createMember(Class attrType, AsnTag choiceTag, int _bSetOf)
    {
        // Each member created for decoding is this anonymous Attribute, so the lenient lookup
        // applies to every element.
        return new Attribute()
        {
            protected AsnObject resolveAny(AsnAnyInterface anyIface, int bContentOnly, AsnObject choiceObj, String oid, int idType)
                throws AsnException
            {
                try
                {
                    return super.resolveAny(anyIface, bContentOnly, choiceObj, oid, idType);
                }
                catch (OIdNotFoundException e)
                {
                    return null;
                }
            }
        };
    }
}
