package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * <pre>
 * X520PostalCode::= CHOICE {
 *       teletexString   	TeletexString   (SIZE (1..ub-postal-code)),
 *      printableString     PrintableString (SIZE (1..ub-postal-code)),
 *      utf8String        	UTF8String      (SIZE (1..ub-postal-code)),
 *      bmpString         	BMPString       (SIZE (1..ub-postal-code)) }
 *</pre>
 */
public class X520PostalCode extends DirectoryString
{
    /** Postal code Teletext Type */
    public static final String TELETEXT = "Teletext Type";

    /** Postal code Printable Type */
    public static final String PRINTABLE = "Printable Type";

    /** Postal code UTF8 Type */
    public static final String UTF8 = "UTF8 Type";

    /** Postal code BMP Type */
    public static final String BMP = "BMP Type";

    /**
     * Declaração dos membros do ASN1
     */
    protected static AsnMember[] info =
    {
        new AsnMember((X520PostalCode.t61StringClass != null ? X520PostalCode.t61StringClass : (X520PostalCode.t61StringClass = classForName("com.pribenix.asn.AsnT61String"))), TELETEXT, false, new AsnSizeConstraint(1, 40)),
        new AsnMember((X520PostalCode.printableStringClass != null ? X520PostalCode.printableStringClass : (X520PostalCode.printableStringClass = classForName("com.pribenix.asn.AsnPrintableString"))), PRINTABLE, false, new AsnSizeConstraint(1, 40)),
        new AsnMember((X520PostalCode.utf8StringClass != null ? X520PostalCode.utf8StringClass : (X520PostalCode.utf8StringClass = classForName("com.pribenix.asn.AsnUTF8String"))), UTF8, false, new AsnSizeConstraint(1, 40)),
        new AsnMember((X520PostalCode.bmpStringClass != null ? X520PostalCode.bmpStringClass : (X520PostalCode.bmpStringClass = classForName("com.pribenix.asn.AsnBMPString"))), BMP, false, new AsnSizeConstraint(1, 40)),
    };

    /**
     * These have no initializers. info, declared above, assigns them while the class initializes,
     * and a "= null" here would run afterwards and wipe them.
     */
    static Class t61StringClass;
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    /**
     * Construtor default
     */
    public X520PostalCode()
    {
        // The static info table is shared by all instances, and all four alternatives allow 1 to
        // 40 characters.
        super(info);
    }

    /**
     * Construtor
     * @param tag Tag implicito
     * @param value Valor decodificado
     */
    public X520PostalCode(AsnTag tag, AsnObject value)
    {
        // Builds from a value that is already decoded, under the given implicit tag.
        super(info, tag, value);
    }

    /**
     * Construtor que cria o postal code a partir de uma string
     * @param code string que será armazenado como X520PostalCode
     */
    public X520PostalCode(String code)
    {
        // The default constructor runs first so the members exist before setValue.
        this();
        setValue(code);
    }

    /**
     * ClassNotFoundException is checked, so it cannot leave a field initializer. It is rethrown as
     * NoClassDefFoundError, dropping the cause and keeping only the message.
     */
    static Class classForName(String className)
    {
        try
        {
           return Class.forName(className);
        }
        catch(ClassNotFoundException cnfe)
        {
           throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
