/*
 * Models an ASN.1 SEQUENCE of five members: three required integers, then an optional integer and
 * an optional ValidationParams. The static info table describes these members to AsnSequence.
 * Constructors fill positions 0 to 4 by index, and the getters read the same indexes back, turning
 * AsnInteger into BigInteger. The member classes are loaded through classForName while that table
 * is being built.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

public class DomainParameters extends AsnSequence {
	public static final String P = "Prime";
	public static final String G = "Generator";
	public static final String Q = "Factor of p-1";
	public static final String J = "Subgroup Factor";
	public static final String VALIDATION = "Validation Parameters";
	
	/**
	 * Array position is the index that setValue and getValue use, so reordering members changes
	 * both the encoded order and what each getter returns. The third argument is true only for the
	 * two members the full constructor may leave unset.
	 */
	private static AsnMember[] info = { 
		new AsnMember(DomainParameters.asnIntegerClass != null ? DomainParameters.asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), P, false),
		new AsnMember(DomainParameters.asnIntegerClass != null ? DomainParameters.asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), G, false),
		new AsnMember(DomainParameters.asnIntegerClass != null ? DomainParameters.asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), Q, false),
		new AsnMember(DomainParameters.asnIntegerClass != null ? DomainParameters.asnIntegerClass : (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")), J, true),
		new AsnMember(DomainParameters.validationParamsClass != null ? DomainParameters.validationParamsClass : (validationParamsClass = classForName("com.pribenix.pkix.pkix1explicit.ValidationParams")), VALIDATION, true)
	};
	
	/**
	 * These fields are declared after info and have no initializers, so the values assigned while
	 * info is built are kept. The first AsnInteger entry loads the class, and the next three reuse
	 * it.
	 */
	static Class asnIntegerClass;
	static Class validationParamsClass;
//=============================================================
public DomainParameters() {
	super(info);
}
//=============================================================
public DomainParameters(BigInteger p, BigInteger g, BigInteger q) {
	// Passes null for j and params, so members 3 and 4 stay unset.
	this(p, g, q, null, null);
}
//=============================================================
public DomainParameters(BigInteger p, BigInteger g, BigInteger q, BigInteger j, ValidationParams params) {
	super(info);
	setValue(0, new AsnInteger(p));
	setValue(1, new AsnInteger(g));
	setValue(2, new AsnInteger(q));
	// A null argument leaves the optional member absent instead of wrapping a null value.
	if (j != null)
		setValue(3, new AsnInteger(j));
	if (params != null)
		setValue(4, params);
}
//=============================================================
static Class classForName(String name) {
	try {
		return Class.forName(name);
	} catch (ClassNotFoundException e) {
		// Turns the checked exception into an Error, which lets this method run inside a static
		// field initializer; a missing class then fails class initialization.
		throw new NoClassDefFoundError(e.getMessage());
	}
}
//=============================================================
public BigInteger getG () {
	return ((AsnInteger)getValue(1)).getBigInteger();
}
//=============================================================
public BigInteger getJ () {
	// Only this optional member is null-checked, so getJ returns null when it was never set.
	AsnInteger j = (AsnInteger)getValue(3);
	return j != null ? j.getBigInteger() : null;
}
//=============================================================
public BigInteger getP () {
	return ((AsnInteger)getValue(0)).getBigInteger();
}
//=============================================================
public ValidationParams getParameters () {
	return (ValidationParams)getValue(4);
}
//=============================================================
public BigInteger getQ () {
	return ((AsnInteger)getValue(2)).getBigInteger();
}
//=============================================================
}
