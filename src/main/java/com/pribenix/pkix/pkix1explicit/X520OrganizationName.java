package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * ASN class for representing an X.520 organization name
 *
 * @asn.com X.520-Core.OrganizationName
 */
public class X520OrganizationName extends DirectoryString {

    /**
     * Member name of the teletext string choice.
     */
    public static final String TELETEXT = "Teletext Type";
    /**
     * Member name of the printable string choice.
     */
    public static final String PRINTABLE = "Printable Type";
    /**
     * Member name of the UTF8 string choice.
     */
    public static final String UTF8 = "UTF8 Type";
    /**
     * Member name of the BMP string choice.
     */
    public static final String BMP = "BMP Type";

    /**
     * Choice members for an organization name, each limited to 1 to 64 characters. The Class
     * fields are declared below without initializers, so they are still null while this array is
     * built. classForName therefore runs, and its result is stored in the field.
     */
    protected static AsnMember[]
            info
            =
            {
                    new AsnMember((X520OrganizationName.t61StringClass != null)
                            ? X520OrganizationName.t61StringClass
                            : (t61StringClass = classForName("com.pribenix.asn.AsnT61String")),
                            TELETEXT,
                            false,
                            new AsnSizeConstraint(1, 64)),
                    new AsnMember((X520OrganizationName.printableStringClass != null)
                            ? X520OrganizationName.printableStringClass
                            : (printableStringClass = classForName("com.pribenix.asn.AsnPrintableString")),
                            PRINTABLE,
                            false,
                            new AsnSizeConstraint(1, 64)),
                    new AsnMember((X520OrganizationName.utf8StringClass != null)
                            ? X520OrganizationName.utf8StringClass
                            : (utf8StringClass = classForName("com.pribenix.asn.AsnUTF8String")),
                            UTF8,
                            false,
                            new AsnSizeConstraint(1, 64)),
                    new AsnMember((X520OrganizationName.bmpStringClass != null)
                            ? X520OrganizationName.bmpStringClass
                            : (bmpStringClass = classForName("com.pribenix.asn.AsnBMPString")),
                            BMP,
                            false,
                            new AsnSizeConstraint(1, 64))

            };

    static Class t61StringClass;
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    /**
     * Creates an empty instance.
     */
    public X520OrganizationName() {
        super(info);
    }

    /**
     * Creates an instance with the given tag.
     *
     * @param attrs     The tag of the value being created.
     * @param parentTag The object passed on to the superclass.
     */
    public X520OrganizationName(AsnTag attrs, AsnObject parentTag) {
        super(info, attrs, parentTag);
    }

    /**
     * Initialize an instance of this class from a string.
     *
     * @param value Java String object contained in object
     */
    public X520OrganizationName(String value) {
        // this() hands info to the superclass before the value is set.
        this();
        setValue(value);
    }

    /**
     * @asn.exclude
     */
    static Class classForName(String className) {
        // Class.forName throws a checked exception, which a static initializer may not propagate.
        // Wrapping it in NoClassDefFoundError lets the info array call this, and a missing class
        // then fails class initialization.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
