package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * <pre>
 * X520OrganizationUnitName ::= CHOICE {
 *        teletexString     TeletexString   (SIZE (1..ub-organizational-unit-name)),
 *        printableString   PrintableString (SIZE (1..ub-organizational-unit-name)),
 *        utf8String        UTF8String      (SIZE (1..ub-organizational-unit-name)),
 *        bmpString         BMPString       (SIZE (1..ub-organizational-unit-name)) }
 * </pre>
 */
public class X520OrganizationUnitName extends DirectoryString
{
    /** Organization unit name Teletext Type */
    public static final String TELETEXT = "Teletext Type";

    /** Organization unit name Printable Type */
    public static final String PRINTABLE = "Printable Type";

    /** Organization unit name UTF8 Type */
    public static final String UTF8 = "UTF8 Type";

    /** Organization unit name BMP Type */
    public static final String BMP = "BMP Type";

    /**
     * Declaração dos membros do ASN1
     */
    protected static AsnMember[] info =
    {
        new AsnMember((X520OrganizationUnitName.t61StringClass != null ? X520OrganizationUnitName.t61StringClass : (X520OrganizationUnitName.t61StringClass = classForName("com.pribenix.asn.AsnT61String"))), TELETEXT, false, new AsnSizeConstraint(1, 64)),
        new AsnMember((X520OrganizationUnitName.printableStringClass != null ? X520OrganizationUnitName.printableStringClass : (X520OrganizationUnitName.printableStringClass = classForName("com.pribenix.asn.AsnPrintableString"))), PRINTABLE, false, new AsnSizeConstraint(1, 64)),
        new AsnMember((X520OrganizationUnitName.utf8StringClass != null ? X520OrganizationUnitName.utf8StringClass : (X520OrganizationUnitName.utf8StringClass = classForName("com.pribenix.asn.AsnUTF8String"))), UTF8, false, new AsnSizeConstraint(1, 64)),
        new AsnMember((X520OrganizationUnitName.bmpStringClass != null ? X520OrganizationUnitName.bmpStringClass : (X520OrganizationUnitName.bmpStringClass = classForName("com.pribenix.asn.AsnBMPString"))), BMP, false, new AsnSizeConstraint(1, 64)),
    };

    /**
     * Declared without initializers on purpose. Static initializers run in textual order, so info
     * above fills these caches first, and an explicit "= null" here would then clear them.
     */
    static Class t61StringClass;
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    /**
     * Construtor default
     */
    public X520OrganizationUnitName()
    {
        // Every instance shares the one static info table, so each alternative is limited to 1 to
        // 64 characters.
        super(info);
    }

    /**
     * Construtor
     * @param tag Tag implicito
     * @param value Valor decodificado
     */
    public X520OrganizationUnitName(AsnTag tag, AsnObject value)
    {
        // Wraps an already decoded value under the given implicit tag, using the same shared
        // table.
        super(info, tag, value);
    }

    /**
     * Construtor que cria o nome da unidade organizacional a partir de uma string
     * @param organizationalUnitName string que será armazenada como X520OrganizationUnitName
     */
    public X520OrganizationUnitName(String organizationalUnitName)
    {
        // this() must run first so the member table is in place before setValue.
        this();
        setValue(organizationalUnitName);
    }

    /**
     * Called from a static initializer, which cannot throw checked exceptions. A missing class
     * therefore surfaces as an Error that fails class initialization, and only the message is
     * kept.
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
