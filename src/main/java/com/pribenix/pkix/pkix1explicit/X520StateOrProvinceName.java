package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * <pre>
 * X520StateOrProvinceName ::= CHOICE {
 *     teletexString   TeletexString   (SIZE (1..ub-state-name)),
 *     printableString PrintableString (SIZE (1..ub-state-name)),
 *     utf8String       UTF8String      (SIZE (1..ub-state-name)),
 *     bmpString       BMPString       (SIZE (1..ub-state-name)) }
 * </pre>
 */
public class X520StateOrProvinceName extends DirectoryString
{
    /** State or province name Teletext Type */
    public static final String TELETEXT = "Teletext Type";

    /** State or province name Printable Type */
    public static final String PRINTABLE = "Printable Type";

    /** State or province name UTF8 Type */
    public static final String UTF8 = "UTF8 Type";

    /** State or province name BMP Type */
    public static final String BMP = "BMP Type";

    /**
     * Declaração dos membros do ASN1
     */
    protected static AsnMember[] info =
    {
        new AsnMember((X520StateOrProvinceName.t61StringClass != null ? X520StateOrProvinceName.t61StringClass : (X520StateOrProvinceName.t61StringClass = classForName("com.pribenix.asn.AsnT61String"))), TELETEXT, false, new AsnSizeConstraint(1, 128)),
        new AsnMember((X520StateOrProvinceName.printableStringClass != null ? X520StateOrProvinceName.printableStringClass : (X520StateOrProvinceName.printableStringClass = classForName("com.pribenix.asn.AsnPrintableString"))), PRINTABLE, false, new AsnSizeConstraint(1, 128)),
        new AsnMember((X520StateOrProvinceName.utf8StringClass != null ? X520StateOrProvinceName.utf8StringClass : (X520StateOrProvinceName.utf8StringClass = classForName("com.pribenix.asn.AsnUTF8String"))), UTF8, false, new AsnSizeConstraint(1, 128)),
        new AsnMember((X520StateOrProvinceName.bmpStringClass != null ? X520StateOrProvinceName.bmpStringClass : (X520StateOrProvinceName.bmpStringClass = classForName("com.pribenix.asn.AsnBMPString"))), BMP, false, new AsnSizeConstraint(1, 128)),
    };

    /**
     * Left without initializers because info, declared earlier, stores the loaded classes here
     * during class initialization. An explicit initializer would run later and reset them.
     */
    static Class t61StringClass;
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    /**
     * Construtor default
     */
    public X520StateOrProvinceName()
    {
        // Uses the shared static table, where each of the four alternatives is bounded to 1 to 128
        // characters.
        super(info);
    }

    /**
     * Construtor
     * @param tag Tag implicito
     * @param value Valor decodificado
     */
    public X520StateOrProvinceName(AsnTag tag, AsnObject value)
    {
        // Wraps a decoded value carrying an implicit tag, against the same shared table.
        super(info, tag, value);
    }

    /**
     * Construtor que cria o nome do estado ou província a partir de uma string
     * @param stateOrProvinceName string que será armazenada como X520StateOrProvinceName
     */
    public X520StateOrProvinceName(String stateOrProvinceName)
    {
        // The no-argument constructor must run before setValue so the member table is installed.
        this();
        setValue(stateOrProvinceName);
    }

    /**
     * Used inside a static initializer, where checked exceptions are not allowed. A missing class
     * becomes a NoClassDefFoundError that aborts class initialization, with only the original
     * message kept.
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
