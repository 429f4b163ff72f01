package com.pribenix.smime;

import com.pribenix.asn.AsnAny;
import com.pribenix.asn.AsnAnyInterface;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;

/**
 * One S/MIME capability (RFC 2633 2.5.2):
 * <pre>
 * SMIMECapability ::= SEQUENCE {
 *    capabilityID OBJECT IDENTIFIER,
 *    parameters ANY DEFINED BY capabilityID OPTIONAL }
 * </pre>
 * The capability is named by an algorithm of the oid.map tables in
 * TABLES; an INTEGER parameter (e.g. the RC2 key size) is kept as an
 * AsnInteger, any other parameter as it was read.
 */
public class SMIMECapability extends AsnSequence {

    /**
     * The oid.map tables a capability name is looked up in, in order.
     */
    public static final String[] TABLES = { "ContentEncryptionAlgorithms",
        "DigestAlgorithms", "DigestEncryptionAlgorithms",
        "KeyEncryptionAlgorithms", "SignatureAlgorithms" };

    private static AsnMember info[] = {
        new AsnMember(SMIMECapability.asnObjectIdClass != null ? SMIMECapability.asnObjectIdClass
            : (SMIMECapability.asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), "Capability ID", false),
        new AsnMember(SMIMECapability.asnAnyClass != null ? SMIMECapability.asnAnyClass
            : (SMIMECapability.asnAnyClass = classForName("com.pribenix.asn.AsnAny")), "Parameters", true, null, 0) };

    static Class asnObjectIdClass;

    static Class asnAnyClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Empty constructor, for decoding.
     */
    public SMIMECapability() {
        super(info);
    }

    /**
     * Builds the capability of an algorithm.
     *
     * @param algName
     *            the algorithm name, as in one of the TABLES
     * @param params
     *            the parameters, or null
     * @exception IllegalArgumentException
     *                if no table knows the name
     */
    public SMIMECapability(String algName, AsnObject params) {
        super(info);

        AsnObject oid = null;
        for (int i = 0; i < TABLES.length && oid == null; i++)
            if (AsnIdentifierMap.getName(TABLES[i], algName) != null)
                oid = AsnIdentifierMap.getObjectIdentifier(TABLES[i], algName);
        if (oid == null)
            throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_NoOidFound",
                new Object[]{algName, "SMIMECapability"}));
        setValue(0, oid);
        // the parameters are not those of the algorithm tables (RC2: key size)
        members.setElementAt(params, 1);
    }

    /**
     * Returns the (primary) algorithm name of the capability, from the
     * first of TABLES that knows its object identifier.
     *
     * @return the algorithm name, or null if unknown
     */
    public String getName() {
        String table = getTableName(0);
        return table == null ? null : AsnIdentifierMap.getName(table, getValue(0));
    }

    /**
     * Returns the parameters.
     *
     * @return null, an AsnInteger or the parameters as read
     */
    public AsnObject getParameters() {
        return getValue(1);
    }

    /**
     * Returns the first of TABLES that knows the capability ID, or null.
     */
    public String getTableName(int member) {
        for (int i = 0; i < TABLES.length; i++)
            if (AsnIdentifierMap.getName(TABLES[i], getValue(0)) != null)
                return TABLES[i];
        return null;
    }

    /**
     * An INTEGER parameter is read as AsnInteger, anything else stays as read.
     */
    protected AsnObject resolveAny(AsnAnyInterface asnAny, int member, AsnObject oid, String table,
        int encodingRules) throws AsnException {
        byte[] raw = ((AsnAny) asnAny).getValue();
        if (raw.length == 0 || raw[0] != 0x02)
            return null;
        AsnInteger i = new AsnInteger();
        i.decode(raw, encodingRules);
        return i;
    }
}
