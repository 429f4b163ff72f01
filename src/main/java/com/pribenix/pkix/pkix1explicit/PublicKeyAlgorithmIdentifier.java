package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;

import java.security.AlgorithmParameters;

/**
	Public Key Algorithm Identifier. This identifies a public key algorithm and parameters.
	In X509c3 this is the subjectPublicKeyInfo.algorithm. 
*/
public class PublicKeyAlgorithmIdentifier extends AlgorithmIdentifier {
/* The table of algorithms for public key algorithm identifiers */
public static final String TABLE = "PublicKeyAlgorithms";
/**
	Construct a new public key algorithm identifier with no algorithm and no parameters.
*/
public PublicKeyAlgorithmIdentifier() {
}
/**
	Constructor with algorithm id and its parameters.
	@param	id	Object identifier for this public key algorithm.
	@param	parameterValue	public key algorithm parameter value (may be null).
*/
public PublicKeyAlgorithmIdentifier(AsnObjectId id, AsnObject parameterValue) {
	// The parameter value may be null for algorithms that take no parameters.
	super(id, parameterValue);
}
/**
	Constructor with an algorithm's name and its parameter value (ASN.1 parsable).
	@param	algName	Name of a particular public key algorithm.
	@param	parameterValue	public key algorithm parameters (may be null).
*/
public PublicKeyAlgorithmIdentifier(String algName, AsnObject parameterValue) {
	// The name is resolved only in the "PublicKeyAlgorithms" table, never in the signature table.
	super(AlgorithmIdentifier.getOID(algName, TABLE), parameterValue);
}
/**
	Constructor with an algorithm's name and some parameters in the form
	that the algorithm knows how to parse.
	@param	algName	Name of a particular public key algorithm.
	@param	parameterValue	public key algorithm parameters (may be null).
*/
public PublicKeyAlgorithmIdentifier(String algName, AlgorithmParameters parameterValue) {
	// This uses the same table lookup, but the parameters are passed on as AlgorithmParameters
	// rather than as an ASN.1 object.
	super(AlgorithmIdentifier.getOID(algName, TABLE), parameterValue);
}
/** Return the name of the algorithm table.
	@param	index	a selector provided for the user's interpretation (use 0).
	@return	The name of a table that describes the algorithm identifier. 
*/
public String getTableName(int index) {
	// The index is ignored, so every index gives the same table.
	return TABLE; 
}
}
