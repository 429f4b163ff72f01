/*
 * Models RC5-CBC parameters as an ASN.1 sequence of version, rounds and block-size integers,
 * followed by an optional IV octet string. The constructors validate rounds and block size, always
 * write version 16, and add the IV only when one is given. checkContraint applies the same rules,
 * plus a version check, to held values. The getters read the sequence by fixed indexes 0 to 3,
 * matching the order of info.
 */
package com.pribenix.security;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

import java.io.IOException;

public class RC5CBCParameters extends AsnSequence {
    public static final String VERSION = "RC5 Parameter Version";
    public static final String ROUNDS = "Rounds";
    public static final String BLK_SIZE = "Block Size";
    public static final String IV = "Initialization Vector";

    static Class asnIntegerClass;
    static Class asnOctetStringClass;

    /**
     * Member layout in index order; only the last member, the IV, is marked optional, by the true
     * flag.
     */
    private static AsnMember[] info = {
            new AsnMember(
                    (asnIntegerClass != null ? asnIntegerClass : (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger"))),
                    VERSION, false),
            new AsnMember(
                    (asnIntegerClass != null ? asnIntegerClass : (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger"))),
                    ROUNDS, false),
            new AsnMember(
                    (asnIntegerClass != null ? asnIntegerClass : (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger"))),
                    BLK_SIZE, false),
            new AsnMember((asnOctetStringClass != null ? asnOctetStringClass
                    : (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString"))), IV,
                    true)};

    public RC5CBCParameters() {
        super(info);
    }

    public RC5CBCParameters(int rounds, int blkSize) {
        this(rounds, blkSize, null);
    }

    /**
     * Rounds must be in 8..127 and block size exactly 64 or 128, otherwise an
     * IllegalArgumentException with a localized message is thrown. The IV length is not checked.
     */
    public RC5CBCParameters(int rounds, int blkSize, byte[] iv) {
        super(info);
        if (rounds < 8 || rounds > 127) {
            throw new IllegalArgumentException(SecurityLogFacility.getString("R5_IllNumRounds",
                    new Object[] { new Integer(rounds)}));
}
        if (blkSize != 64 && blkSize != 128) {
            throw new IllegalArgumentException(SecurityLogFacility.getString("R5_IllBlkSize",
                    new Object[] { new Integer(blkSize)}));
        }
        
        // Version is fixed at 16, the only value checkContraint accepts.
        setValue(0, new AsnInteger(16));
        setValue(1, new AsnInteger(rounds));
        setValue(2, new AsnInteger(blkSize));
        
        // A null IV leaves index 3 unset, so getIV later returns null.
        if (iv != null)
            setValue(3,  new AsnOctetString(iv));
    }
    
    /**
     * Re-applies the constructor rules to held values, so rounds of 7 or a block size of 96 fail,
     * and also rejects any version other than 16. Each failure is an IOException with a localized
     * message.
     */
    protected void checkContraint() throws IOException {
        int t = getRounds();
        if (t < 8 || t > 127) {
            throw new IOException(SecurityLogFacility.getString("R5_IllNumRounds",
                                                             new Object[] { new Integer(t)}));
        }
        
        t = getBlockSize();
        if (t != 64 && t != 128) {
            throw new IOException(SecurityLogFacility.getString("R5_IllBlkSize",
                                                             new Object[] { new Integer(t)}));
        }     
        
        t = getVersion();
        if (t != 16) {
            throw new IOException(SecurityLogFacility.getString("R5_IllVersion",
                                                             new Object[] { new Integer(t)}));
        }
    }

    // Loads a class by name, turning a missing class into a linkage error.
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    public int getBlockSize() {
        return ((AsnInteger)getValue(2)).getInt();
    }
    
    /**
     * Unlike the other getters, tolerates an absent optional IV and returns null for it.
     */
    public byte[] getIV() {
        AsnOctetString iv = (AsnOctetString)getValue(3);
        return iv != null ? iv.getValue() : null;
    }

    public int getRounds() {
        return ((AsnInteger)getValue(1)).getInt();
    }

    public int getVersion() {
        return ((AsnInteger)getValue(0)).getInt();
    }
}
