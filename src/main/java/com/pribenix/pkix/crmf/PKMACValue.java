/*
 * Holds a ProtectionAlgorithmIdentifier and an AsnBitString value as a two-member ASN.1 sequence.
 * The value constructor requires both.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class PKMACValue extends AsnSequence {
    public static final String ALGORITHM = "MAC Algorithm";
    public static final String VALUE = "Value";
    /**
     * Member 0 is the algorithm identifier and member 1 the bit string. Their classes load through
     * loadClass and are cached in the static fields at the end of the class.
     */
    private static AsnMember[] info = {new AsnMember(PKMACValue.protectionAlgorithmIdentifierClass != null ? PKMACValue.protectionAlgorithmIdentifierClass : (PKMACValue.protectionAlgorithmIdentifierClass = loadClass("com.pribenix.pkix.crmf.ProtectionAlgorithmIdentifier")), "MAC Algorithm", false), new AsnMember(PKMACValue.asnBitStringClass != null ? PKMACValue.asnBitStringClass : (PKMACValue.asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")), "Value", false)};

    public PKMACValue() {
        super(info);
    }

    public PKMACValue(ProtectionAlgorithmIdentifier algorithmIdentifier, AsnBitString value) {
        this();
        // Both arguments are checked before either is stored, so a null never leaves a half-filled
        // object. Each null raises a NullPointerException with its own localised message.
        if (algorithmIdentifier == null) {
            throw new NullPointerException(CRMFLogFacility.getString("MAC_AlgorithmIdentifier_Null"));
        }
        if (value == null) {
            throw new NullPointerException(CRMFLogFacility.getString("MAC_Value_Null"));
        }
        this.setValue(0, algorithmIdentifier);
        this.setValue(1, value);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class protectionAlgorithmIdentifierClass;
    static Class asnBitStringClass;
}
