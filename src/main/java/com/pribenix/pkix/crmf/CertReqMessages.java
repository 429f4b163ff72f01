/*
 * A sequence-of in which every element is a CertReqMsg, described by one member entry rather than
 * a table.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class CertReqMessages extends AsnSequenceOf {
	public static final String VALUE = "Certificate Request Message";

	private static AsnMember info = new AsnMember(CertReqMessages.certReqMsgClass != null ? CertReqMessages.certReqMsgClass
			: (certReqMsgClass = classForName("com.pribenix.pkix.crmf.CertReqMsg")), VALUE, false);

	static Class certReqMsgClass;

	public CertReqMessages() {
		super(info);
	}

	public CertReqMessages(CertReqMsg request) {
		super(info);
		// The single request is stored at position 0, giving a one-element list.
		setValue(0, request);
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
