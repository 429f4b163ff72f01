package com.pribenix.cms;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.PublicKeyAlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * The OriginatorKeyAlgorithmIdentifier class holds the AlgorithmIdentifier
 * for the originator key algorithm.
 */

public class OriginatorKeyAlgorithmIdentifier
    extends AlgorithmIdentifier {

    /**
     * One table serves the name-to-OID lookup in the constructor and every position in
     * getTableName.
     */
    public static final String TABLE = "OriginatorKeyAlgorithms";

    public OriginatorKeyAlgorithmIdentifier() {
    }

    /**
     *
     * @param objectId the Key Algorithm OID
     * @param params the algorithm parameters
     */
    public OriginatorKeyAlgorithmIdentifier(
        AsnObjectId objectId,
        AsnObject params) {
        super(objectId, params);
    }

    public OriginatorKeyAlgorithmIdentifier(
        PublicKeyAlgorithmIdentifier pkAlgId) {
        // Copies the OID from position 0 and the parameters from position 1 of the public key
        // algorithm identifier.
        super((AsnObjectId)pkAlgId.getValue(0), pkAlgId.getValue(1));
    }

    /**
     * Constructor that uses a loaded AlgorithmParameters object if the
     * algorithm is one that requires parameters.
     *
     * @param algorithm the algorithm name
     * @param params the loaded parameters.
     */
    public OriginatorKeyAlgorithmIdentifier(
        String algorithm,
        AlgorithmParameters params) {
        // The algorithm name is looked up in TABLE to get the OID.
        super(getOID(algorithm, TABLE), params);
    }

    /**
     * pos is ignored, because every position resolves against the same table.
     */
    public String getTableName(
        int pos) {
        return TABLE;
    }
}
