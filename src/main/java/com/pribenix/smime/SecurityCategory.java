package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * A two-member sequence with Type at index 0 and Value at index 1. The getters and the field
 * constructor rely on this order.
 */
public class SecurityCategory extends AsnSequence {

    //+* Constructor for SecurityCategory. Default constructor for SecurityCategory. *
    public SecurityCategory() {
        super(info);
    }

    //+* Constructor for SecurityCategory. Constuctor for SecurityCategory with some fields. *
    public SecurityCategory(AsnObjectId id, AsnObject val) {
        super(info);
        setValue(0, id);
        setValue(1, val);
    }

    //+* getTableName. Get table's name which contains the element with specified index. *
    public String getTableName(int i)
    {
        // Every index maps to the same table name.
        return TABLE;
    }

    //+* getType. Get value of field contained in SecurityCategory.Type. *
    public AsnObjectId getType()
    {
        // Throws ClassCastException if index 0 holds anything other than an AsnObjectId.
        return (AsnObjectId)getValue(0);
    }

    //+* getValue. Get value of field contained in SecurityCategory.Value. *
    public AsnObject getValue()
    {
        return getValue(1);
    }

    private static AsnMember info[];
    public static final String TABLE = "SecurityCategory";
    public static final String ID = "Type";
    public static final String ANY = "Value";
    /**
     * Type is tagged 0 and Value is tagged 1. The member array below must list them in that same
     * order.
     */
    public static final AsnTag tagId = new AsnTag(0L, false);
    public static final AsnTag tagAny = new AsnTag(1L, true);

    static Class asnObjectIdClass;
    static Class asnAnyClass;
    static  {
        info = (new AsnMember[] {
            new AsnMember((asnObjectIdClass != null) ? asnObjectIdClass : (asnObjectIdClass = loadClass("com.pribenix.asn.AsnObjectId")), "Type", tagId, false), new AsnMember((asnAnyClass != null) ? asnAnyClass : (asnAnyClass = loadClass("com.pribenix.asn.AsnAny")), "Value", tagAny, false, null, 0)
        });
    }

    /**
     * Returns a Class object according to string.
     * @param className name of the class.
     * @return Class. Class associated with ClassLoader.
     */
    static Class loadClass(String className)
    {
        try
        {
            // A missing class becomes NoClassDefFoundError, so the failure shows up while this
            // class initializes.
            return Class.forName(className);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
