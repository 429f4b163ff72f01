/*
 * Describes a sequence of an attribute OID followed by a set of values of any type, with a size
 * constraint of one to MAX. Identifiers are resolved against the fixed table named by TABLE, which
 * getTableName returns for every member.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSizeConstraint;

/**
 * Class Attribute.
 */
public class Attribute extends AsnSequence {
    static Class objectIdClass;

    static Class setOfAnyClass;

    public static final String TABLE = "Attributes";

    public static final String ID = "Attribute Identifier";

    public static final String ATTRIBUTE_VALUE = "Attribute Value";

    private static AsnMember[] info = {
            new AsnMember(objectIdClass != null ? objectIdClass : (objectIdClass
                    = loadClass("com.pribenix.asn.AsnObjectId")), ID, false),
            new AsnMember(setOfAnyClass != null ? setOfAnyClass : (setOfAnyClass
                    = loadClass("com.pribenix.asn.AsnSetOfAny")), ATTRIBUTE_VALUE, false,
                    new AsnSizeConstraint(1, AsnSizeConstraint.MAX), 0)
    };

    public Attribute() {
        super(info);
    }

    public Attribute(AsnObjectId id, AsnSetOf value) {
        super(info);
        this.setValue(0, id);
        this.setValue(1, value);
    }

    /**
     * Looks up the attribute identifier by name in the attribute table.
     */
    public Attribute(String id, AsnSetOf value) {
        // If the lookup finds no entry for id and yields null, that null is passed on as the OID.
        this((AsnObjectId) AsnIdentifierMap.getObjectIdentifier(TABLE, id), value);
    }

    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Returns the same table for every member, so the OID is always resolved in the attribute
     * table, whereas AlgorithmIdentifier searches all tables.
     */
    public String getTableName(int member) {
        return TABLE;
    }
}
