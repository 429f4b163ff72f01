package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;

import java.security.AlgorithmParameters;

/**
	Signature Algorithm Identifier. In X509c3, this is the signedCertificate.signature field.
*/
public class SignatureAlgorithmIdentifier extends AlgorithmIdentifier {
/* The identifier of the signature algorithm table. */
public static final String TABLE = "SignatureAlgorithms";
/**
	Construct a new signature algorithm identifier with no algorithm and no parameters.
*/
public SignatureAlgorithmIdentifier() {
}
/**
	Constructor with algorithm id and its parameters.
	@param	id	Object identifier for this signature algorithm.
	@param	parameterValue	Signature algorithm parameter value (may be null).
*/
public SignatureAlgorithmIdentifier(AsnObjectId id, AsnObject parameterValue) {
	// The parameter value may be null for algorithms that take no parameters.
	super(id, parameterValue);
}
/**
	Constructor with an algorithm's name and its parameter value (ASN.1 parsable).
	@param	algName	Name of a particular signature algorithm.
	@param	parameterValue	Signature algorithm parameters (may be null).
*/
public SignatureAlgorithmIdentifier(String algName, AsnObject parameterValue) {
	// Resolves the name in the "SignatureAlgorithms" table, then delegates to the OID constructor.
	this(AlgorithmIdentifier.getOID(algName, TABLE), parameterValue);
}
/**
	Constructor with an algorithm's name and some parameters in the form
	that the algorithm knows how to parse.

	@param	algName	Name of a particular signature algorithm.

	@param	parameterValue	Parameters (may be null) to store in native form.
*/
public SignatureAlgorithmIdentifier(String algName, AlgorithmParameters parameterValue) {
	// This uses the same table lookup, with the parameters given as AlgorithmParameters instead of
	// an ASN.1 object.
	super(AlgorithmIdentifier.getOID(algName, TABLE), parameterValue);
}
/** Return the name of the algorithm table.
	@param	index	a selector provided for the user's interpretation (use 0).
	@return	The name of a table that describes the algorithm identifier. 
*/
public String getTableName(int index) {
	// The index is ignored, so one table serves every index.
	return TABLE; 
}
}
