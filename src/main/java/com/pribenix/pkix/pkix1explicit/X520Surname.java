package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
 * <pre>
 * X520Surname ::= CHOICE {
 *       teletexString   TeletexString   (SIZE (1..ub-surname-length)),
 *       printableString PrintableString (SIZE (1..ub-surname-length)),
 *       utf8String      UTF8String      (SIZE (1..ub-surname-length)),
 *       bmpString       BMPString      (SIZE (1..ub-surname-length)) },
 * </pre>
 */
public class X520Surname extends DirectoryString
{
    /** Teletext tag */
    public static final String TELETEXT = "Teletext Type";

    /** Printable tag */
    public static final String PRINTABLE = "Printable Type";

    /** UTF8 tag */
    public static final String UTF8 = "UTF8 Type";

    /** BMP tag */
    public static final String BMP = "BMP Type";

    /**
     * Declaração dos membros do ASN1
     */
    protected static AsnMember[] info =
    {
        new AsnMember((X520Surname.t61StringClass != null ? X520Surname.t61StringClass : (X520Surname.t61StringClass = classForName("com.pribenix.asn.AsnT61String"))), TELETEXT, false, new AsnSizeConstraint(1, 40)),
        new AsnMember((X520Surname.printableStringClass != null ? X520Surname.printableStringClass : (X520Surname.printableStringClass = classForName("com.pribenix.asn.AsnPrintableString"))), PRINTABLE, false, new AsnSizeConstraint(1, 40)),
        new AsnMember((X520Surname.utf8StringClass != null ? X520Surname.utf8StringClass : (X520Surname.utf8StringClass = classForName("com.pribenix.asn.AsnUTF8String"))), UTF8, false, new AsnSizeConstraint(1, 40)),
        new AsnMember((X520Surname.bmpStringClass != null ? X520Surname.bmpStringClass : (X520Surname.bmpStringClass = classForName("com.pribenix.asn.AsnBMPString"))), BMP, false, new AsnSizeConstraint(1, 40)),
    };

    /**
     * These must stay without initializers. info, above, assigns them during class initialization,
     * and a later "= null" would undo that.
     */
    static Class t61StringClass;
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    /**
     * Construtor default
     */
    public X520Surname()
    {
        // Shares the static info table, so all alternatives allow 1 to 40 characters.
        super(info);
    }

    /**
     * Construtor
     * @param tag Tag implicito
     * @param value Valor decodificado
     */
    public X520Surname(AsnTag tag, AsnObject value)
    {
        // Wraps a decoded value under the given implicit tag.
        super(info, tag, value);
    }

    /**
     * Construtor que cria o sobrenome a partir de uma string
     * @param surname string que será armazenada como X520Surname
     */
    public X520Surname(String surname)
    {
        // The member table must be in place, via this(), before setValue.
        this();
        setValue(surname);
    }

    /**
     * Rethrows as NoClassDefFoundError because a static field initializer cannot throw checked
     * exceptions. A missing class fails class initialization, and only the message is kept.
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
