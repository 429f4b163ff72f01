/*
 * Holds three required integers in an ASN.1 SEQUENCE, described to AsnSequence by a static member
 * table. The constructor stores p, q and g at indexes 0, 1 and 2, and each getter reads back its
 * own index. This order differs from DomainParameters, which stores g before q.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

public class DssParams extends AsnSequence {
	public static final String P = "Prime";
	public static final String Q = "Base";
	public static final String G = "Generator";
	
	/**
	 * Each getter depends on the index its member has here, for example getQ reads index 1.
	 */
	private static AsnMember[] info = { 
		new AsnMember(DssParams.asnIntegerClass != null ? DssParams.asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), P, false),
		new AsnMember(DssParams.asnIntegerClass != null ? DssParams.asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), Q, false),
		new AsnMember(DssParams.asnIntegerClass != null ? DssParams.asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), G, false)
	};
	
	/**
	 * Left uninitialized so the value assigned during info's construction survives; only the first
	 * entry calls classForName.
	 */
	static Class asnIntegerClass;
//=============================================================
public DssParams() {
	super(info);
}
//=============================================================
public DssParams(BigInteger p, BigInteger q, BigInteger g) {
	super(info);
	setValue(0, new AsnInteger(p));
	setValue(1, new AsnInteger(q));
	setValue(2, new AsnInteger(g));
}
//=============================================================
static Class classForName(String name) {
	try {
		// Any lookup failure surfaces as NoClassDefFoundError while the class is being
		// initialized.
		return Class.forName(name);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
//=============================================================
public BigInteger getG () {
	return ((AsnInteger)getValue(2)).getBigInteger();
}
//=============================================================
public BigInteger getP () {
	return ((AsnInteger)getValue(0)).getBigInteger();
}
//=============================================================
public BigInteger getQ () {
	return ((AsnInteger)getValue(1)).getBigInteger();
}
//=============================================================
}
