/*
 * An ASN.1 choice between a sender name and a key MAC value. Each value constructor hands the
 * parent the member table, the tag that selects the alternative, and the value itself.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1implicit.GeneralName;

public class AuthInfo extends AsnChoice {
        public static final String SENDER = "Sender Name";

        public static final String KEY_MAC = "Key Message Authentication Code";

	/**
	 * This tag marks the sender alternative; the key MAC alternative instead uses whatever tag its
	 * PKMACValue reports.
	 */
	public static final AsnTag tagSender = new AsnTag(0L, false);

	protected static AsnMember[] info = {
		new AsnMember(AuthInfo.generalNameClass != null ? AuthInfo.generalNameClass : (generalNameClass = classForName("com.pribenix.pkix.pkix1implicit.GeneralName")),
			SENDER, tagSender, false),
		new AsnMember(AuthInfo.pkMACValueClass != null ? AuthInfo.pkMACValueClass : (pkMACValueClass = classForName("com.pribenix.pkix.crmf.PKMACValue")),
			KEY_MAC, false)
	};

	static Class generalNameClass;
	static Class pkMACValueClass;

	/**
	 * Starts with no alternative chosen, leaving the selection to later calls on the parent.
	 */
	public AuthInfo() {
		super(info);
	}

	public AuthInfo(PKMACValue value) {
		super(info, value.getTag(), value);
	}

	public AuthInfo(GeneralName sender) {
		super(info, tagSender, sender);
	}

	static Class classForName(String name) {
		try { return Class.forName(name); }
		catch(ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage()); }
	}
}
