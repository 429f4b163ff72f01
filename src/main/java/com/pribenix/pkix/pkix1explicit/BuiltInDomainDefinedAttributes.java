package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * A sequence of BuiltInDomainDefinedAttribute elements.
 */
public class BuiltInDomainDefinedAttributes extends AsnSequenceOf
{
    // Components of this sequence.
    //
    public static final String VALUE = "Attribute";

    /** The AsnMember info for this class. */
    protected static AsnMember info = new AsnMember(BuiltInDomainDefinedAttributes.builtInDomainDefinedAttributeClass != null ? BuiltInDomainDefinedAttributes.builtInDomainDefinedAttributeClass : (BuiltInDomainDefinedAttributes.builtInDomainDefinedAttributeClass = classForName("com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute")), VALUE, false);

    /** Cached <b>com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute</b> Class. */
    static Class builtInDomainDefinedAttributeClass;

    /** Create a new <b>BuiltInDomainDefinedAttributes</b> of AsnObject. */
    public BuiltInDomainDefinedAttributes()
    {
        // Each element is created from info as a BuiltInDomainDefinedAttribute.
        super(info);
    }

    /** Used to get all the <b>Class</b>es referenced by this object. */
    static Class classForName(String name)
    {
        try { return Class.forName(name); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }
}
