package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSequence;

/**
 * A domain-defined attribute: a type and a value, both printable strings.
 */
public class BuiltInDomainDefinedAttribute extends AsnSequence
{
    // Components of this sequence.
    //
    public static final String TYPE = "Domain Type";
    /**
     * TYPE is component 0 and VALUE is component 1, both PrintableString.
     */
    public static final String VALUE = "Domain Value";

    /** The AsnMember info for this class. */
    protected static AsnMember[] info = new AsnMember[] {
        new AsnMember(BuiltInDomainDefinedAttribute.asnPrintableStringClass != null ? BuiltInDomainDefinedAttribute.asnPrintableStringClass : (BuiltInDomainDefinedAttribute.asnPrintableStringClass = classForName("com.pribenix.asn.AsnPrintableString")), TYPE, false),
        new AsnMember(BuiltInDomainDefinedAttribute.asnPrintableStringClass != null ? BuiltInDomainDefinedAttribute.asnPrintableStringClass : (BuiltInDomainDefinedAttribute.asnPrintableStringClass = classForName("com.pribenix.asn.AsnPrintableString")), VALUE, false)
    };

    /** Cached <b>com.pribenix.asn.AsnPrintableString</b> Class. */
    static Class asnPrintableStringClass;

    /** Creates a new <b>BuiltInDomainDefinedAttribute</b> of AsnObject. */
    public BuiltInDomainDefinedAttribute()
    {
        super(info);
    }

    /** Creates a new <b>BuiltInDomainDefinedAttribute</b> of AsnObject. */
    public BuiltInDomainDefinedAttribute(String type, String value)
    {
        super(info);
        // The set order must match info, with type at 0 and value at 1.
        setValue(0, new AsnPrintableString(type));
        setValue(1, new AsnPrintableString(value));
    }

    /** Used to get all the <b>Class</b>es referenced by this object. */
    static Class classForName(String name)
    {
        try { return Class.forName(name); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
    }

    /** Gets the type of this attribute. */
    public String getDomainType()
    {
        // Both getters cast to AsnPrintableString, the class info declares for each slot.
        return ((AsnPrintableString)getValue(0)).getValue();
    }

    /** Gets the value of this attribute. */
    public String getDomainValue()
    {
        return ((AsnPrintableString)getValue(1)).getValue();
    }
}
