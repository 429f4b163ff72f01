/*
 * Models a two-integer ASN.1 sequence holding a polling identifier and a check-after time. It is
 * built either empty or from two ints, and both values are read back as ints through
 * position-based accessors.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class TransportPollRepContent extends AsnSequence {

	public static final String POLLING_ID   = "Polling ID";
	public static final String CHECK_AFTER  = "Check After";

	/**
	 * Position 0 is the polling ID and position 1 the check-after time. The first entry loads
	 * AsnInteger and caches it in asnIntegerClass, so the second entry reuses the cached class
	 * instead of looking it up again.
	 */
	private static AsnMember[] info = {
		new AsnMember(TransportPollRepContent.asnIntegerClass != null ? TransportPollRepContent.asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")),
			POLLING_ID, false),
		new AsnMember(TransportPollRepContent.asnIntegerClass != null ? TransportPollRepContent.asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")),
			CHECK_AFTER, false) };

	static Class asnIntegerClass;

	public TransportPollRepContent() {
		super(info);
	}

	public TransportPollRepContent(int requestId, int checkAfterTime) {
		this();
		setValue(  0, new AsnInteger(requestId));
		setValue(  1, new AsnInteger (checkAfterTime));
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so it can be called from
	 * the static member table.
	 */
	static Class classForName(String name) {
		try { return Class.forName(name); }
		catch(ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage()); }
	}

	public int getCheckAfterTime() {
		return ((AsnInteger) getValue(1)).getInt();
	}

  public int getPollingId() {
		return ((AsnInteger) getValue(0)).getInt();
	}

	public void setCheckAfterTime(int newCheckAfterTime) {
		setValue(  1, new AsnInteger (newCheckAfterTime));
	}

}
