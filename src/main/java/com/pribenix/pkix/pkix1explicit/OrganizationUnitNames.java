/*
 * A SEQUENCE OF printable strings, with one member template that AsnSequenceOf reuses for every
 * element.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/** This class contains a sequence of organizational units.
 */
public class OrganizationUnitNames extends AsnSequenceOf {
	public static final String VALUE = "Organization Unit";
	
	/**
	 * Each element is decoded as the class loaded here; classForName throws NoClassDefFoundError
	 * if that class is missing.
	 */
	private static AsnMember info = new AsnMember(OrganizationUnitNames.printableStringClass != null ? OrganizationUnitNames.printableStringClass : (printableStringClass = classForName("com.pribenix.asn.AsnPrintableString")), VALUE, false);
	
	static Class printableStringClass;
//=============================================================
public OrganizationUnitNames () {
	super(info);
}
//=============================================================
static Class classForName(String name) {
	try {
		return Class.forName(name);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
//=============================================================
}
