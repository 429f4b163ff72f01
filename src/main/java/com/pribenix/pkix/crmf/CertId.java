/*
 * Identifies a certificate by issuer name and serial number in a two-member ASN.1 sequence. It can
 * be filled from an existing certificate, from an issuer and raw serial bytes, or left empty.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1implicit.GeneralName;

import java.math.BigInteger;

public class CertId extends AsnSequence {
	public static final String ISSUER = "issuer";
	public static final String SERIAL = "serial";

	private static AsnMember[] info = {
		new AsnMember(CertId.generalNameClass != null ? CertId.generalNameClass
		: (generalNameClass = classForName("com.pribenix.pkix.pkix1implicit.GeneralName")), ISSUER, false),
		new AsnMember(CertId.asnIntegerClass != null ? CertId.asnIntegerClass
		: (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), SERIAL, false)
	};

	static Class generalNameClass;
	static Class asnIntegerClass;

	public CertId() {
		super(info);
	}

	public CertId(Certificate cert) {
		super(info);
		// members 3 and 1 of the TBS certificate: issuer and serial number
		setValue(0, new GeneralName(GeneralName.tagDirectory, cert.getTBSCertificate().getValue(3)));
		setValue(1, cert.getTBSCertificate().getValue(1));
	}

	public CertId(GeneralName issuer, byte[] serial) {
		super(info);
		setValue(0, issuer );
		// The raw bytes become an AsnInteger, so getSerialNumber can later cast position 1 and
		// return it as a BigInteger.
		setValue(1, new AsnInteger(serial));
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public GeneralName getIssuer() {
		return (GeneralName) getValue(0);
	}

	public BigInteger getSerialNumber() {
		return ((AsnInteger) getValue(1)).getBigInteger();
	}
}
