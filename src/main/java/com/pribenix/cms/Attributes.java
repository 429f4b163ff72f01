package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.pkix.pkix1explicit.Attribute;

/**
 * A list of attributes that must not be empty.
 *
 * @see Attribute
 */
public class Attributes extends com.pribenix.pkcs.pkcs6.Attributes
{

    /**
     * Default empty constructor.
     */
    public Attributes()
    {
        super();
    }

    /**
     * Instantiates a new Attributes and adds the specified Attributes to the
     * list.
     *
     * @param attr
     *            Attributes to add.
     */
    public Attributes(Attribute[] attr)
    {
        super(attr);
    }

    /**
     * Checks the size of the list.
     *
     * @exception AsnException
     *                Thrown when an empty list is found
     */
    protected void checkConstraint() throws AsnException
    {
        // The no-argument constructor builds an empty list, so this check is what enforces the
        // non-empty rule.
        if (size() == 0)
        {
            throw new AsnException(CMSLogFacility.getString("AT_EmptyList"));
        }
    }
}
