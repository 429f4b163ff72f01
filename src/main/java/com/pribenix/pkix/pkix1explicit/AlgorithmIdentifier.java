/*
 * Holds an algorithm OID and optional parameters as a sequence, and converts the parameters to and
 * from java.security.AlgorithmParameters. Lookups by OID, name and parameter class go through
 * AsnIdentifierMap under a table name from getTableName, which reads member 0. The OID must
 * therefore be set before any call that needs the table. Failures during conversion are logged
 * through StaticLog and rethrown as Error.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTable;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.NoSuchProviderException;

public class AlgorithmIdentifier extends AsnSequence {
    static Class objectIdClass;
    static Class anyClass;
    public static final String ID = "Identifier";
    public static final String PARAMETERS = "Algorithm Parameters";
    static Class algorithmParametersClass;
    /**
     * Cache for getTableName; no code here clears it, so if the OID is changed later, lookups
     * still use the first table that was found.
     */
    private String table;
    private static AsnMember[] generalInfo = new AsnMember[]{new AsnMember((objectIdClass != null) ? objectIdClass : (objectIdClass = loadClass("com.pribenix.asn.AsnObjectId")), ID, false), new AsnMember((anyClass != null) ? anyClass : (anyClass = loadClass("com.pribenix.asn.AsnAny")), PARAMETERS, true, null, 0)};

    public AlgorithmIdentifier() {
        super(generalInfo);
    }

    public AlgorithmIdentifier(AsnObjectId oid, AsnObject parameters) {
        this();
        if (oid == null) throw new NullPointerException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_IdNull"));
        setValue(0, oid);
        // When no parameters are given, an AsnNull is stored only if the OID's table marks
        // parameters as mandatory; otherwise the member stays unset.
        if (parameters != null) setValue(1, parameters);
        else if (AsnIdentifierMap.isParameterMandatory(getTableName(0), oid)) setValue(1, new AsnNull());
    }

    public AlgorithmIdentifier(AsnObjectId oid, AlgorithmParameters parameters) {
        this();
        if (oid == null) throw new NullPointerException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_IdNull"));
        setValue(0, oid);
        if (parameters != null) {
            try {
                // Creates an instance of the class that the table maps to this OID and decodes the
                // JCA encoding into it, so the stored member has the table's type.
                AsnObject value = AsnObject.create(oid, getTableName(0));
                value.decode(parameters.getEncoded(), 2);
                setValue(1, value);
            } catch (Exception exception) {
                StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, exception);
                throw new Error(exception.toString());
            }
        } else if (AsnIdentifierMap.isParameterMandatory(getTableName(0), oid)) setValue(1, new AsnNull());
    }

    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Copies this identifier into a new instance of destclass, which needs an accessible
     * no-argument constructor and must be an AlgorithmIdentifier. The parameters are kept only if
     * the destination table's class for the OID accepts their runtime class. Otherwise the member
     * is left empty when it is optional and not mandatory in the destination, and set to AsnNull
     * in every other case.
     */
    public AlgorithmIdentifier convert(Class destclass) {
        try {
            AlgorithmIdentifier out = (AlgorithmIdentifier) destclass.newInstance();
            AsnObjectId value = (AsnObjectId) getValue(0);
            out.setValue(0, value);
            AsnObject params = (AsnObject) getValue(1);
            if (params != null && Class.forName(AsnIdentifierMap.getClass(out.getTableName(0), value)).isAssignableFrom(params.getClass())) out.setValue(1, params);
            else if (out.info[1].isOptional() && !(AsnIdentifierMap.isParameterMandatory(out.getTableName(0), value))) {
            } else out.setValue(1, new AsnNull());
            return out;
        } catch (Exception exception) {
            StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, exception);
            throw new Error(exception.toString());
        }
    }

    public String getAlgorithm() {
        return AsnIdentifierMap.getName(getTableName(0), (AsnObjectId) getValue(0));
    }

    /**
     * Throws IllegalArgumentException, naming the algorithm and the table, when the name has no
     * mapping, so this method never returns null.
     */
    protected static AsnObjectId getOID(String alg, String table) throws IllegalArgumentException {
        AsnObjectId out = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier(table, alg);
        if (out == null) throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_NoSuchAlg", new Object[]{alg, table}));
        return out;
    }

    public String getObjectIdentifier() {
        return ((AsnObjectId) getValue(0)).getValue();
    }

    public AlgorithmParameters getParameters() {
        try {
            return getParameters(null);
        } catch (NoSuchProviderException exception) {
            StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, exception);
            throw new Error(exception.toString());
        }
    }

    /**
     * Returns null when the parameters are absent or are an AsnNull. The JCA name comes from
     * AsnAlgorithmMap's AlgorithmParameters entry, falling back to the algorithm name itself. A
     * given provider is asked directly; otherwise SecurityUtils chooses the instance. The stored
     * member is re-encoded and passed to init, and any failure is logged and rethrown as Error.
     */
    public AlgorithmParameters getParameters(String provider) throws NoSuchProviderException {
        if (getValue(1) == null) return null;
        if (getValue(1) instanceof AsnNull) return null;
        try {
            String alg = AsnAlgorithmMap.getName(getTableName(0), "AlgorithmParameters", getAlgorithm());
            if (alg == null) alg = getAlgorithm();
            AlgorithmParameters out = null;
            if (provider != null) out = AlgorithmParameters.getInstance(alg, provider);
            else out = (AlgorithmParameters) SecurityUtils.getPreferredInstance((algorithmParametersClass != null) ? algorithmParametersClass : (algorithmParametersClass = loadClass("java.security.AlgorithmParameters")), alg);
            out.init(getValue(1).encode(2));
            return out;
        } catch (Exception exception) {
            StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, exception);
            throw new Error(exception.toString());
        }
    }

    /**
     * componentId is ignored. The first table in getTables() order that maps the OID to a class is
     * cached and returned. A NullPointerException is thrown when the OID is unset or no table maps
     * it.
     */
    public String getTableName(int componentId) {
        if (table != null) return table;
        else if (getValue(0) == null) throw new NullPointerException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_IdNull"));
        AsnTable[] tables = AsnIdentifierMap.getTables();
        AsnTable[] tableArray = tables;
        int count = tableArray.length;
        for (int index = 0; index < count; index++) {
            AsnTable entry = tableArray[index];
            if (AsnIdentifierMap.getClass(entry.getName(), (AsnObjectId) getValue(0)) != null) {
                table = entry.getName();
                return table;
            }
        }
        throw new NullPointerException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_TableNull"));
    }
}
