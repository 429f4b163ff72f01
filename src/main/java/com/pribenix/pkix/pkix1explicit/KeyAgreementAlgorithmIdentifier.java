package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;

import java.security.AlgorithmParameters;

/** This class represents the protocol and parameters needed to perform
 * a Key Agreement protocol. This class is used to represent OID values
 * which appear the <code>KeyAgreementAlgorithms</code> ASN.1 table.
 */
public class KeyAgreementAlgorithmIdentifier extends AlgorithmIdentifier {
	public static final String TABLE = "KeyAgreementAlgorithms";
//=============================================================
public KeyAgreementAlgorithmIdentifier () {}
//=============================================================
public KeyAgreementAlgorithmIdentifier (AsnObjectId oid, AsnObject par) {
	super(oid, par);
}
//=============================================================
/** Construct an KeyAgreementAlgorithmIdentifier by name.
 * @param algName the name of the algorithm.
 * @param params the algorithm parameters.
 */
public KeyAgreementAlgorithmIdentifier (String algName, AlgorithmParameters params) {
	super(AlgorithmIdentifier.getOID(algName, TABLE), params);
}
//=============================================================
/** Return the table name that is used in the Identifier map to obtain the
 * AlgorithmIdentifier information.
 * @param standard the version of the standard; the same table is used for
 * every version.
 * @return the table which contains appropriate information for this algorithm
 * identifier.
 */
public String getTableName(int standard) {
	return TABLE;
}
//=============================================================
}
