package com.pribenix.pkix;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.cmp.InfoTypeAndValue;

/**
 * TypeAndValueMessages are used to convey general information
 * about a transaction.
 */
public class TypeAndValueMessage extends InfoTypeAndValue
{
	// Static roots
	private static final String REQ_MGT_ROOT = "1.3.6.1.4.1.3156.10.";		// Request management
	/**
	 * The trailing dot keeps matching to whole arcs: "1.3.6.1.4.1.3156.10.5" matches,
	 * "1.3.6.1.4.1.3156.100" does not.
	 */
	private static final String POL_MGT_ROOT = "1.3.6.1.4.1.3156.20.";		// Policy management

	/**
	 * Empty constructor
	 */
	public TypeAndValueMessage() {}

	/**
	 * Creates a <code>TypeAndValueMessage</code> from the type and the corresponding
	 * information.
	 * @param	type		Type of the announced information.
	 * @param	value		Corresponding <code>AsnObject</code>.
	 */
	public TypeAndValueMessage(AsnObjectId type, AsnObject value) {
		super(type, value);
	}

	/**
	 * Check if the OID matches one of the administration root.
	 * @return		True if this matches.
	 */
	public boolean isAdministration() {
		// Value 0 is the information type OID, compared as its dotted string.
		String id = ((AsnObjectId) getValue(0)).getValue();
		return id.startsWith(REQ_MGT_ROOT) || id.startsWith(POL_MGT_ROOT);
	}
}
