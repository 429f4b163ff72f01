package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * Sequence of PKIStatusInfo entries; checkConstraint rejects an empty one.
 */
public class SubscriptionResponse extends AsnSequenceOf {
	public static final String VALUE = "Status";
	private static AsnMember info;
	static {
		Class c;
		// Qualified read, since pkiStatusInfoClass is declared after this block.
		if (SubscriptionResponse.pkiStatusInfoClass != null) {
			c = SubscriptionResponse.pkiStatusInfoClass;
			} else {

				{
					pkiStatusInfoClass = classForName("com.pribenix.pkix.cmp.PKIStatusInfo");

				}

				c = SubscriptionResponse.pkiStatusInfoClass;
				}

		info = new AsnMember(c, VALUE, false);
	}

	/**
	 * Must stay without an initializer, or it would reset the value the static block stored.
	 */
	static Class pkiStatusInfoClass;
	/**
	 * Constructor for empty SubscriptionResponse.
	 */
	public SubscriptionResponse() {
		super(info);
	}
	/**
	 * Constructor for SubscriptionResponse with one status.
	 * @param statusInfo status of type PKIStatusInfo
	 */
	public SubscriptionResponse(PKIStatusInfo statusInfo) {
		this();
		addValue(statusInfo); }
	/**
	 * Constructor for SubscriptionResponse with Array of statuses.
	 * @param value array of PKIStatusInfos
	 */
	public SubscriptionResponse(PKIStatusInfo[] value) {
		this();
		// A null array throws NullPointerException; null entries are dropped.
		for (int i = 0; i < value.length; i++){
			if (value[i] != null)
				addValue(value[i]);
		}
	}

	/**
	 * Requires at least one status.
	 */
	protected void checkConstraint() throws AsnException {
		if (size() < 1)
			throw new AsnException(
				CMPLogFacility.getString("CMP_Status"));
	}

	static Class classForName(String name) {
		try { return Class.forName(name); }
		catch(ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage()); }
	}
	/**
	 * Method to get a specific status.
	 * @param index position of status
	 * @return PKIStatusInfo 
	 */
	public PKIStatusInfo getIdentifier(int index) {
		return (PKIStatusInfo) getValue(index);
	}
	/**
	 * Method to get all statuses.
	 * @return PKIStatusInfos (array)
	 */
	public PKIStatusInfo[] getStatus() {
		// Fresh array on each call; copyInto throws ArrayStoreException if a member is not a
		// PKIStatusInfo.
		PKIStatusInfo[] dest = new PKIStatusInfo[members.size()];
		members.copyInto(dest);
		return dest;
	}
}
