/*
 * Models the RFC 4210 password-based MAC parameters as an ASN.1 sequence of salt, one-way
 * function, iteration count and MAC algorithm. The empty constructor leaves the values to be
 * filled by decoding, while the value constructor fills all four. The getters then read the values
 * back by position, matching the order of the member table.
 */
package com.pribenix.security;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.cmp.OWFAlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * Parameters of the password-based MAC of RFC 4210.
 * <pre>
 *   PBMParameter ::= SEQUENCE {
 *       salt                OCTET STRING,
 *       owf                 AlgorithmIdentifier,
 *       iterationCount      INTEGER,
 *       mac                 AlgorithmIdentifier }
 * </pre>
 */
public class PBMParameter extends AsnSequence {

    /** Component names */
    public final static String
        SALT = "Salt",
        OWF = "One way Function",
        ITERATION_COUNT = "Iteration Count",
        MAC = "Message Authentication Code";

    /**
     * Built while the class initializes, so if any named class is missing, NoClassDefFoundError is
     * thrown at that point.
     */
    private final static AsnMember[] info = {
        new AsnMember(loadClass("com.pribenix.asn.AsnOctetString"), SALT, false),
        new AsnMember(loadClass("com.pribenix.pkix.cmp.OWFAlgorithmIdentifier"), OWF, false),
        new AsnMember(loadClass("com.pribenix.asn.AsnInteger"), ITERATION_COUNT, false),
        new AsnMember(loadClass("com.pribenix.security.MACAlgorithmIdentifier"), MAC, false)
    };

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public PBMParameter() {
        super(info);
    }

    public PBMParameter(byte[] salt, String owf, int iterationCount, String mac) {
        super(info);
        setValue(0, new AsnOctetString(salt));
        // Both identifiers are built from algorithm names with null parameters; the MAC name is
        // resolved through the MACAlgorithms table.
        setValue(1, new OWFAlgorithmIdentifier(owf, (AlgorithmParameters) null));
        setValue(2, new AsnInteger(iterationCount));
        setValue(3, new MACAlgorithmIdentifier(mac, (AlgorithmParameters) null));
    }

    public byte[] getSalt() {
        return ((AsnOctetString) getValue(0)).getValue();
    }

    public String getDigestAlg() {
        return ((OWFAlgorithmIdentifier) getValue(1)).getAlgorithm();
    }

    public int getIterationCount() {
        return ((AsnInteger) getValue(2)).getInt();
    }

    public String getMacAlg() {
        return ((MACAlgorithmIdentifier) getValue(3)).getAlgorithm();
    }
}
