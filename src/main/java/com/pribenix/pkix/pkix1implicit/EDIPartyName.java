package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * ASN.1 datatype for an EDI party name.
 */
public class EDIPartyName extends AsnSequence {

    // The member names
    public static final String NAME_ASSIGNER = "Name Assigner";
    public static final String PARTY_NAME = "Party Name";

    // Members tags
    public static final AsnTag tagAssigner = new AsnTag(0, false);
    public static final AsnTag tagParty = new AsnTag(1, false);

    // Variables static to the class
    static Class directoryStringClass;

    // The type information for this class
    private static AsnMember[] info =
        {
            new AsnMember(
                (directoryStringClass != null) ? directoryStringClass
                               :
                 (directoryStringClass =
                   loadClass("com.pribenix.pkix.pkix1explicit.DirectoryString")),
                               NAME_ASSIGNER,
                               tagAssigner,
                               true),
            new AsnMember(
                (directoryStringClass != null) ? directoryStringClass
                               :
                 (directoryStringClass =
                  loadClass("com.pribenix.pkix.pkix1explicit.DirectoryString")),
                               PARTY_NAME,
                               tagParty,
                false)
        };

    /**
     * Construct an empty object of this type.
     */
    public EDIPartyName() {
        // The members are the name assigner under tag 0 and the party name under tag 1, both
        // DirectoryString. The trailing flag is true only for the assigner.
        super(info);
    }

    // Some utility methods to load classes in a maintable manner
    static Class loadClass(String s) {
        try {
            // Runs while the static member table is built. A missing class therefore stops this
            // class from initialising at all.
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error so the static initialiser needs no checked exception. An Error
            // escapes class initialisation unwrapped.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
};
