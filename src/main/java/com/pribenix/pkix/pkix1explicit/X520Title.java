package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * <pre>
 * X520Title ::= CHOICE {
 *      teletexString   TeletexString   (SIZE (1..ub-title)),
 *      printableString PrintableString (SIZE (1..ub-title)),
 *      utf8String      UTF8String      (SIZE (1..ub-title)),
 *      bmpString       BMPString       (SIZE (1..ub-title)) }
 * </pre>
 */
public class X520Title extends DirectoryString
{
    /** Title Teletext Type */
    public static final String TELETEXT = "Teletext Type";

    /** Title Printable Type */
    public static final String PRINTABLE = "Printable Type";

    /** Title UTF8 Type */
    public static final String UTF8 = "UTF8 Type";

    /** Title BMP Type */
    public static final String BMP = "BMP Type";

    /**
     * Declaração dos membros do ASN1
     */
    protected static AsnMember[] info =
    {
        new AsnMember((X520Title.t61StringClass != null ? X520Title.t61StringClass : (X520Title.t61StringClass = classForName("com.pribenix.asn.AsnT61String"))), TELETEXT, false, new AsnSizeConstraint(1, 64)),
        new AsnMember((X520Title.printableStringClass != null ? X520Title.printableStringClass : (X520Title.printableStringClass = classForName("com.pribenix.asn.AsnPrintableString"))), PRINTABLE, false, new AsnSizeConstraint(1, 64)),
        new AsnMember((X520Title.utf8StringClass != null ? X520Title.utf8StringClass : (X520Title.utf8StringClass = classForName("com.pribenix.asn.AsnUTF8String"))), UTF8, false, new AsnSizeConstraint(1, 64)),
        new AsnMember((X520Title.bmpStringClass != null ? X520Title.bmpStringClass : (X520Title.bmpStringClass = classForName("com.pribenix.asn.AsnBMPString"))), BMP, false, new AsnSizeConstraint(1, 64)),
    };

    /**
     * Kept without initializers. Static initializers run in textual order, so info fills these
     * first, and an initializer here would reset them.
     */
    static Class t61StringClass;
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    /**
     * Construtor default
     */
    public X520Title()
    {
        // info is shared across instances, and each alternative is limited to 1 to 64 characters.
        super(info);
    }

    /**
     * Construtor
     * @param tag Tag implicito
     * @param value Valor decodificado
     */
    public X520Title(AsnTag tag, AsnObject value)
    {
        // Builds from an already decoded value with the given implicit tag.
        super(info, tag, value);
    }

    /**
     * Construtor que cria o título a partir de uma string
     * @param title string que será armazenada como X520Title
     */
    public X520Title(String title)
    {
        // Runs the default constructor first so the members exist before setValue.
        this();
        setValue(title);
    }

    /**
     * Usable from a static initializer because a missing class is rethrown as an Error. That Error
     * fails class initialization, and only the message is kept.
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
