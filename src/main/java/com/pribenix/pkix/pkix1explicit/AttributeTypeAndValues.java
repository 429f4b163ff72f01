package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequenceOf;

/**
 * A sequence of AttributeTypeAndValue elements, searched by attribute name.
 */
public class AttributeTypeAndValues extends AsnSequenceOf
{
    /** This component in this sequence. */
    public static final String VALUE = "Attribute Type and Value";

    /** The AsnMember info for this class. */
    private static AsnMember info = new AsnMember(AttributeTypeAndValues.attributeTypeAndValueClass != null ? AttributeTypeAndValues.attributeTypeAndValueClass : (AttributeTypeAndValues.attributeTypeAndValueClass = classForName("com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue")), VALUE, false);

    /** Cached <b>com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue</b> Class. */
    static Class attributeTypeAndValueClass;

    /** Creates a new <b>AttributeTypeAndValues</b> of AsnObject. */
    public AttributeTypeAndValues()
    {
        super(info);
    }

    /** Used to get all the <b>Class</b>es referenced by this object. */
    static Class classForName(String name)
    {
        try { return Class.forName(name); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }

    /** Returns the index of the next component matching the named OID, starting at <b>search</b>, or -1. */
    public int find(String oid, int search)
    {
        // If the name does not exist, --- nothing matches it.
        //
        AsnObjectId id = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("AttributeValueAssertions", oid);
        // An unknown name matches nothing, so no scan is done.
        if (id == null)
            return -1;

        // Look for matching OID.
        //
        for (int i = search ; i < size() ; i++)
            if (id.equals(((AttributeTypeAndValue)getValue(i)).getValue(0)))
                return i;
        // -1 is also returned when search is at or beyond size(); to find every match, call again
        // with the last index plus one.
        return -1;
    }

    /** Finds the first one matching the specified object OID. */
    public AsnObject findFirst(String oid)
    {
        // If the name does not exist, --- nothing matches it.
        //
        AsnObjectId id = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("AttributeValueAssertions", oid);
        // Returns the value component rather than the pair, or null when the name is unknown or
        // not present.
        if (id == null)
            return null;

        // Look for matching OID.
        //
        for (int i = 0 ; i < size() ; i++)
            if (id.equals(((AttributeTypeAndValue)getValue(i)).getValue(0)))
                return getAttributeValue(i);
        return null;
    }

    /** Gets the value of the "Attribute Value" from one of the "Attribute Type and Value"'s in this sequence. */
    public AsnObject getAttributeValue(int index)
    {
        // The cast relies on info, which limits elements to AttributeTypeAndValue.
        return ((AttributeTypeAndValue)getValue(index)).getValue(1);
    }
}
