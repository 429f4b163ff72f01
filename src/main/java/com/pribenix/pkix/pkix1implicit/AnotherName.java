package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * <p>An extension class that implements ASN.1 definition of an "anotherName"
 * used in a "AnotherName" in the
 * <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a>.</p>
 * <blockquote><pre>
 * 
 * AnotherName  ::=  SEQUENCE  {
 *       type-id    OBJECT IDENTIFIER,
 *       value      [0] EXPLICIT ANY DEFINED BY type-id  }
 * 
 * </pre></blockquote>
 */
public class AnotherName extends AsnSequence {
    /** table name of the value: "OtherNames" */
    public static final String TABLE = "OtherNames";
    /** identifier name of the value: "Identifier" */
    public static final String ID = "Identifier";
    /** value name of the value: "Name Value" */
    public static final String VALUE = "Name Value";
    
    /** ASN tag for "value": context specific of 0 */
    public static final AsnTag tagAny = new AsnTag(0L, true);
    
    /**
     * Index 0 holds type-id and index 1 holds the value. The value's meaning depends on type-id,
     * so it is held as AsnAny. The definition marks it [0] EXPLICIT, and unlike the other tags
     * here, tagAny is built with true.
     */
    private static AsnMember[] info = {
        new AsnMember(AnotherName.asnObjectIdClass != null ? AnotherName.asnObjectIdClass : (asnObjectIdClass = loadClass("com.pribenix.asn.AsnObjectId")), ID, false),
        new AsnMember(AnotherName.asnAnyClass != null ? AnotherName.asnAnyClass : (asnAnyClass = loadClass("com.pribenix.asn.AsnAny")), VALUE, tagAny, false, null, 0)};
    static Class asnObjectIdClass, asnAnyClass;
    
    /**
     * Constructor: Constructs an "AnotherName" object.
     */
    public AnotherName() {
        super(info);
    }

    /**
     * Index 0 takes the type identifier and index 1 takes the value, matching the member order in
     * info.
     */
    public AnotherName(AsnObjectId id, AsnObject value) {
        super(info);

        setValue(0, id);
        setValue(1, value);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
    
    /**
     * Gets the table name of an item.
     * @param index the item index.
     * @return the table name "OtherNames".
     */
    public String getTableName(int index) {
        // The index is ignored, so every item reports the same table.
        return TABLE;
    }
}
