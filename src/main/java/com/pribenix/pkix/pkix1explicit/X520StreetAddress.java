package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * <pre>
 * X520StreetAddress ::= CHOICE {
 *       teletexString   TeletexString   (SIZE (1..ub-street-address)),
 *       printableString PrintableString (SIZE (1..ub-street-address)),
 *       utf8String       UTF8String      (SIZE (1..ub-street-address)),
 *       bmpString       BMPString       (SIZE (1..ub-street-address)) }
 * </pre>
 */
public class X520StreetAddress extends DirectoryString
{
    /** Street address Teletext Type */
    public static final String TELETEXT = "Teletext Type";

    /** Street address Printable Type */
    public static final String PRINTABLE = "Printable Type";

    /** Street address UTF8 Type */
    public static final String UTF8 = "UTF8 Type";

    /** Street address BMP Type */
    public static final String BMP = "BMP Type";

    /**
     * Declaração dos membros do ASN1
     */
    protected static AsnMember[] info =
    {
        new AsnMember((X520StreetAddress.t61StringClass != null ? X520StreetAddress.t61StringClass : (X520StreetAddress.t61StringClass = classForName("com.pribenix.asn.AsnT61String"))), TELETEXT, false, new AsnSizeConstraint(1, 128)),
        new AsnMember((X520StreetAddress.printableStringClass != null ? X520StreetAddress.printableStringClass : (X520StreetAddress.printableStringClass = classForName("com.pribenix.asn.AsnPrintableString"))), PRINTABLE, false, new AsnSizeConstraint(1, 128)),
        new AsnMember((X520StreetAddress.utf8StringClass != null ? X520StreetAddress.utf8StringClass : (X520StreetAddress.utf8StringClass = classForName("com.pribenix.asn.AsnUTF8String"))), UTF8, false, new AsnSizeConstraint(1, 128)),
        new AsnMember((X520StreetAddress.bmpStringClass != null ? X520StreetAddress.bmpStringClass : (X520StreetAddress.bmpStringClass = classForName("com.pribenix.asn.AsnBMPString"))), BMP, false, new AsnSizeConstraint(1, 128)),
    };

    /**
     * No initializers here on purpose. info, which comes first in textual order, fills these
     * fields, and "= null" would clear them afterwards.
     */
    static Class t61StringClass;
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    /**
     * Construtor default
     */
    public X520StreetAddress()
    {
        // All instances share info, which limits every alternative to 1 to 128 characters.
        super(info);
    }

    /**
     * Construtor
     * @param tag Tag implicito
     * @param value Valor decodificado
     */
    public X520StreetAddress(AsnTag tag, AsnObject value)
    {
        // Takes a value that is already decoded together with its implicit tag.
        super(info, tag, value);
    }

    /**
     * Construtor que cria o endereço a partir de uma string
     * @param code string que será armazenada como X520StreetAddress
     */
    public X520StreetAddress(String code)
    {
        // this() installs the member table first, and only then can setValue be applied.
        this();
        setValue(code);
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so it can be used in a field
     * initializer. If the class is absent, class initialization fails, and only the message
     * survives.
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
