/*
 * A CHOICE among three alternatives, told apart by context tags 0, 1 and 2: a bit string for "This
 * message", an integer for "Subsequent message", and a bit string for "Message Authentication
 * Code". Both constructors pass the shared member table to the choice base, and the second also
 * supplies a selected tag and value.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

public class POPOPrivKey extends AsnChoice {
    public static final String THIS_MESSAGE = "This message";
    public static final String SUBSEQUENT_MESSAGE = "Subsequent message";
    public static final String MAC = "Message Authentication Code";
    public static final AsnTag tagThisMessage = new AsnTag(0L, false);
    public static final AsnTag tagSubsequentMessage = new AsnTag(1L, false);
    public static final AsnTag tagMAC = new AsnTag(2L, false);
    /**
     * Tags 0 and 2 both use AsnBitString, so the class of a value cannot tell those two
     * alternatives apart; only the tag does.
     */
    protected static AsnMember[] info = {new AsnMember(POPOPrivKey.asnBitStringClass != null ? POPOPrivKey.asnBitStringClass : (POPOPrivKey.asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")), "This message", tagThisMessage, false), new AsnMember(POPOPrivKey.asnIntegerClass != null ? POPOPrivKey.asnIntegerClass : (POPOPrivKey.asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")), "Subsequent message", tagSubsequentMessage, false), new AsnMember(POPOPrivKey.asnBitStringClass != null ? POPOPrivKey.asnBitStringClass : (POPOPrivKey.asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")), "Message Authentication Code", tagMAC, false)};

    public POPOPrivKey() {
        super(info);
    }

    public POPOPrivKey(AsnTag tagValue, AsnObject value) {
        super(info, tagValue, value);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class asnBitStringClass;
    static Class asnIntegerClass;
}
