package com.pribenix.asn;

import java.io.Serializable;

/**
 * This class describes one member of a structured ASN type (SEQUENCE, SET, CHOICE, SEQUENCE OF, SET OF): its class, its name,
 * its tag (null for the type's own tag), whether it is OPTIONAL or has a DEFAULT value, its constraint and, for an ANY DEFINED BY
 * member, the index of the sibling member holding the object identifier.
 *
 * @see AsnTag
 * @see AsnSequence
 */

public class AsnMember implements Serializable, Cloneable
{
    private Class memberClass;

    private String name;

    private AsnTag tag;

    private boolean optional;

    private AsnConstraint constraint;

    private int identifiedBy = -1;

    private AsnObject defaultValue;

    public AsnMember (Class memberClass, String name, boolean optional)
    {
        this (memberClass, name, null, optional, null, -1);
    }

    public AsnMember (Class memberClass, String name, AsnTag tag, boolean optional)
    {
        this (memberClass, name, tag, optional, null, -1);
    }

    public AsnMember (Class memberClass, String name, boolean optional, AsnConstraint constraint)
    {
        this (memberClass, name, null, optional, constraint, -1);
    }

    public AsnMember (Class memberClass, String name, AsnTag tag, boolean optional, AsnConstraint constraint)
    {
        this (memberClass, name, tag, optional, constraint, -1);
    }

    public AsnMember (Class memberClass, String name, boolean optional, AsnConstraint constraint, int identifiedBy)
    {
        this (memberClass, name, null, optional, constraint, identifiedBy);
    }

    /**
     * Creates a member description.
     *
     * @param memberClass The class of the member's value.
     * @param name The member's name, used in messages.
     * @param tag The member's tag, or null for the type's own tag.
     * @param optional True if the member is OPTIONAL.
     * @param constraint A constraint checked on encode and decode, or null.
     * @param identifiedBy The index of the member holding the OID of this ANY DEFINED BY member, or -1.
     */

    public AsnMember (Class memberClass, String name, AsnTag tag, boolean optional, AsnConstraint constraint, int identifiedBy)
    {
        this.memberClass = memberClass;
        this.name = name;
        this.tag = tag;
        this.optional = optional;
        this.constraint = constraint;
        this.identifiedBy = identifiedBy;
    }

    public AsnMember (Class memberClass, String name, AsnObject defaultValue)
    {
        this (memberClass, name, null, defaultValue, null);
    }

    public AsnMember (Class memberClass, String name, AsnTag tag, AsnObject defaultValue)
    {
        this (memberClass, name, tag, defaultValue, null);
    }

    /**
     * Creates the description of a member with a DEFAULT value.
     */

    public AsnMember (Class memberClass, String name, AsnTag tag, AsnObject defaultValue, AsnConstraint constraint)
    {
        this (memberClass, name, tag, false, constraint, -1);
        this.defaultValue = defaultValue;
    }

    public Class getMemberClass()
    {
        return memberClass;
    }

    public String getName()
    {
        return name;
    }

    public AsnTag getTag()
    {
        return tag;
    }

    public boolean isOptional()
    {
        return optional;
    }

    public AsnConstraint getConstraint()
    {
        return constraint;
    }

    public int getIdentifiedBy()
    {
        return identifiedBy;
    }

    public AsnObject getDefaultValue()
    {
        return defaultValue;
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            throw new Error (cnse.toString());
        }
    }

    public boolean equals (Object object)
    {
        if ((object instanceof AsnMember) == false)
        {
            return false;
        }

        AsnMember m = (AsnMember) object;

        return (memberClass == m.memberClass) && (optional == m.optional) && (identifiedBy == m.identifiedBy)
            && same (name, m.name) && same (tag, m.tag) && same (constraint, m.constraint) && same (defaultValue, m.defaultValue);
    }

    private static boolean same (Object a, Object b)
    {
        return (a == null) ? (b == null) : a.equals (b);
    }

    public int hashCode()
    {
        return ((memberClass == null) ? 0 : memberClass.hashCode()) ^ ((name == null) ? 0 : name.hashCode());
    }
}
