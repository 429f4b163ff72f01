package com.pribenix.pkix;

import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.pkix.crmf.CertId;
import com.pribenix.utils.Bits;

/**
 * Class which encapsulates a pair:
 * <ul>
 * 	<li>a <code>CertId</code>, which could be null</li>
 * 	<li>a <code>PKIStatusInfo</code> (status code, plus optional free text 
 * 		plus optional failure codes)</li>
 * </ul>
 */

public class RevocationStatus {

	// Attributes
	protected PKIStatusInfo status;
	/**
	 * Null when the status has no matching certificate id.
	 */
	protected CertId id;

	/**
	 * Creates a <code>RevocationStatus</code> from a status code,
	 * a description and a failure mask.
	 * @param		code				The status code, as defined in the <code>PKIStatusInfo</code>
	 * @param		description			The optional description, could be null
	 * @param		failures			The optional failure mask
	 */
	public RevocationStatus(int code, String description, Bits failures)
	{
		status = new PKIStatusInfo(code, description, failures);
		// Built from a code alone, the pair never carries a certificate id.
		id = null;
	}

	/**
	 * Creates a <code>RevocationStatus</code> from a <code>PKIStatusInfo</code>
	 * and the corresponding <code>CertId</code>, which could be null. 
	 * @param		stat				The corresponding status
	 * @param		identifier			The corresponding certificate id, could be null
	 */
	public RevocationStatus(PKIStatusInfo stat, CertId identifier)
	{
		status = stat;
		id = identifier;
	}

	/**
	 * Gets the <code>CertId</code> associated to this object.
	 * @return		The corresponding <code>CertId</code>; could be null.
	 */
	public CertId getId()
	{
		return id;
	}

	/**
	 * Gets a reference to the <code>PKIStatusInfo</code>.
	 * @return		The corresponding <code>PKIStatusInfo</code>.
	 */
	public PKIStatusInfo getStatus()
	{
		// The stored PKIStatusInfo itself is returned, not a copy, so changes to it change this
		// status.
		return status;
	}

	/**
	 * Gets the status code of this status.
	 * @return		The corresponding status code, as defined
	 * 			in the <code>PKIStatusInfo</code>.
	 */
	public int getStatusCode()
	{
		return status.getStatus();
	}
}
