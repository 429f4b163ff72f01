package com.pribenix.pkcs.pkcs6;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.pkix.pkix1explicit.Attribute;

/**
 * The Attributes contains a set of attributes.
 */
public class Attributes extends AsnSetOf {

// Semantics

    static Class attribute;

    public static final String VALUE = "Attribute";

// Construction

    private static AsnMember info = new AsnMember (attribute != null ? attribute : (attribute = loadClass("com.pribenix.pkix.pkix1explicit.Attribute")), VALUE, false);

    /**
     * Constructs an Attributes.
     */
    public Attributes ()
    {
        super(info);
    }

    /**
     * Constructs an Attributes initialized with a set of attributes.
     *
     * @param a specifies the set of attributes.
     */
    public Attributes (Attribute[] a)
    {
        super(info);
        // A null array or null elements are skipped, so new Attributes(null) yields an empty set.
        if (a != null) for (int i=0; i<a.length; i++) if (a[i] != null) addValue(a[i]);
    }

// Access

    /**
     * Returns the index of the first occurrence of an attribute within the sequence.
     *
     * @param n specifies an attribute name.
     * @param i specifies an index in which to begin the search.
     *
     * @return the index of the attribute; if not found, -1.
     */
    public int find (String n, int i)
    {
        // The name is resolved through the "Attributes" identifier map. An unknown name returns -1
        // without scanning.
        AsnObjectId id = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("Attributes", n);

        if (id == null) return -1;

        // Member 0 of each Attribute is compared against the identifier. The search starts at i,
        // so calling find(n, k + 1) after a hit at k returns the next occurrence.
        for (int k=i; k<size(); k++) if (id.equals(((Attribute)getValue(k)).getValue(0)))
            return k;

        return -1;
    }

    /**
     * Returns the first attribute with a specified name.
     *
     * @param n specifies an attribute name.
     *
     * @return the attribute; else null.
     */
    public AsnSetOf findFirst (String n)
    {
        AsnObjectId id = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("Attributes", n);

        if (id == null) return null;

        // This returns the value set (member 1) of the first match, not the Attribute itself.
        for (int i=0; i<size(); i++) if (id.equals(((Attribute)getValue(i)).getValue(0)))
            return getAttribute(i);

        return null;
    }

    /**
     * Returns the value of the specified attribute.
     *
     * @param i specifies the index of the attribute in the sequence.
     *
     * @return the value of the attribute; else null.
     */
    public AsnSetOf getAttribute (int i) { return (AsnSetOf)((Attribute)getValue(i)).getValue(1); }

// Implementation

    static Class loadClass (String name)
    {
        // Class.forName failures are rethrown as an unchecked Error so they can leave the static
        // initializer.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
