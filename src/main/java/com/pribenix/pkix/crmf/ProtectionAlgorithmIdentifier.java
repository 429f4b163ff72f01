package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 *Algorithm identifier for mac or signature protection
 *specified by PKI Protection in the Certificate Request Message Format ("CRMF") document.
 */
public class ProtectionAlgorithmIdentifier
	extends AlgorithmIdentifier {

	/**
	 *Name of table used by getName and getOID();
	 *value is &quot;PKIXProtectionAlgorithms.&quot;
	 */
	public static final String TABLE = "PKIXProtectionAlgorithms";


	/**
	 *Default constructor.
	 */
	public ProtectionAlgorithmIdentifier() {
		}

	/**
	 *Sets the protection algorithm OID and the algorithm parameters
	 *from an algorithm OID
	 *and an object containing the parameters.
	 *@param id the algorithm OID
	 *@param params the algorithm parameters
	 */
	public ProtectionAlgorithmIdentifier(AsnObjectId id, AsnObject params) {
		super(id, params);
		}

	/**
	 *Sets the protection algorithm OID and the algorithm parameters
	 *from a string containing a protection algorithm name
	 *and an object containing the parameters.
	 *@param algorithmName the algorithm name,
	 *	looked up in table PKIXProtectionAlgorithms
	 *@param params the algorithm parameters
	 */
	public ProtectionAlgorithmIdentifier(String algorithmName, AsnObject params) {
		// The name is resolved only through TABLE, so only protection algorithm names are
		// accepted.
		super(AlgorithmIdentifier.getOID(algorithmName, TABLE), params);
		}

	/**
	 *Sets the protection algorithm OID and the algorithm parameters
	 *from an encoded <code>AlgorithmParameters</code> object.
	 *@param algorithmName the algorithm name,
	 *	looked up in table PKIXProtectionAlgorithms
	 *@param params the parameter object
	 *@see #TABLE
	 */
	public ProtectionAlgorithmIdentifier(String algorithmName, AlgorithmParameters params) {
		super(AlgorithmIdentifier.getOID(algorithmName, TABLE), params);
		}

    @Override
	public String getTableName(int index) {
		// Every index maps to the same table, so name and OID lookups always use
		// PKIXProtectionAlgorithms.
		return TABLE;
		}

	/**
	 *Returns {@code true} if and only if algorithm
	 *is a MAC algorithm.
	 */
	public boolean isMacAlg() {

		// Classification rests only on absence from SignatureAlgorithms. Any OID missing from that
		// table, including one not known at all, counts as a MAC.
		return AsnIdentifierMap.getName(
			"SignatureAlgorithms", (getValue(0))) == null;
		}


	/**
	 *Returns {@code true} if and only if algorithm
	 *is a signature algorithm.
	 */
	public boolean isSignatureAlg() {

		// Exact complement of isMacAlg: for a given OID exactly one of the two returns true.
		return AsnIdentifierMap.getName(
			"SignatureAlgorithms", (getValue(0))) != null;
		}

	}
