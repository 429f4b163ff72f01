package com.pribenix.cms;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;

/**
 * The OtherKeyAttribute class provides support for identifying key
 * attributes that are not specifically supported by a CMS API.
 */

public class OtherKeyAttribute
    extends AsnSequence {
    public static final String TABLE = "OtherKeyAttributes";
    public static final String KEY_ATTR_ID = "Key Attribute Identifier";
    public static final String KEY_ATTR = "Key Attribute";

    static Class asnObjectIdClass;
    static Class asnAnyClass;

    /**
     * The attribute value is an optional AsnAny, so any encoding can be held, or none.
     */
    private static AsnMember[] info = {
        new AsnMember((asnObjectIdClass != null ? asnObjectIdClass
                                                  : (asnObjectIdClass
                                                     = classForName("com.pribenix.asn.AsnObjectId"))),
                      KEY_ATTR_ID,
                      false),
        new AsnMember((asnAnyClass != null ? asnAnyClass
                                                  : (asnAnyClass
                                                     = classForName("com.pribenix.asn.AsnAny"))),
                      KEY_ATTR,
                      true, null, 0)
    };

    /**
     * Construct an empty OtherKeyAttribute.
     */
    public OtherKeyAttribute() {
        super(info);
    }

    /**
     * Construct a OtherKeyAttribute from a OID and the contents of a key attribute.
     *
     * @param objectId the identifier for the key attribute
     * @param fldValue the contents of the key attribute
     */
    public OtherKeyAttribute(AsnObjectId objectId, AsnObject fldValue) {
        this();

        // A null OID is rejected before any field is set.
        if (objectId == null) {
            throw new NullPointerException(
                CMSLogFacility.getString("OKA_IdNull"));
        }

        setValue(0, objectId);
        // A null value leaves the field absent, unless the table marks its parameter as mandatory.
        // In that case an ASN.1 NULL is stored, so the encoding still carries a value.
        if (fldValue != null) {
            setValue(1, fldValue);
        } else if (AsnIdentifierMap.isParameterMandatory(TABLE, objectId)) {
            setValue(1, new AsnNull());
        }
    }

    /**
     * Construct a OtherKeyAttribute from a known key attribute name, and the
     * contents of the key attribute.
     *
     * @param attribute the identifier for the key attribute in the table
     *                   OtherKeyAttributes
     * @param fldValue the contents of the key attribute
     */
    public OtherKeyAttribute(String attribute, AsnObject fldValue) {
        // The name must be in TABLE; getOID throws IllegalArgumentException for an unknown name.
        this(getOID(attribute), fldValue);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exp) {
            throw new NoClassDefFoundError(exp.getMessage());
        }
    }

    /**
     * The error message names both the missing entry and the table that was searched.
     */
    static private final AsnObjectId getOID(String objId) {
        AsnObjectId objectId
            = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, objId);
        if (objectId == null) {
            throw new IllegalArgumentException(CMSLogFacility.getString("OKA_NoSuchKeyId",
                           new Object[]{objId, TABLE}));
        }

        return objectId;
    }

    /**
     * Return the object identifier for the OtherKeyAttribute.
     *
     * @return the underlying object id for the OtherKeyAttribute.
     */
    public String getObjectIdentifier() {
        return (((AsnObjectId)getValue(0)).getValue());
    }

    /**
     * pos is ignored, because every position resolves against TABLE.
     */
    public String getTableName(
        int pos) {
        return TABLE;
    }

}
