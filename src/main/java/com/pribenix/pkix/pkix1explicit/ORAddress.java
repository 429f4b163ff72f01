/*
 * An ASN.1 SEQUENCE of built-in standard attributes followed by optional domain-defined
 * attributes. The static info table gives the member classes and constraints that AsnSequence
 * applies. There are no typed accessors.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;

public class ORAddress extends AsnSequence {
	public static final String STANDARD_ATTRIBUTES = "Standard Attributes";
	public static final String DOMAIN_ATTRIBUTES = "Domain Attributes";
	public static final String EXTENSION_ATTRIBUTES = "Extension Attributes";
	
	/**
	 * The second member is optional and carries a size constraint of 1 to 4, which bounds how many
	 * domain-defined attributes it may contain.
	 */
	protected static AsnMember[] info = { 
		new AsnMember(ORAddress.builtInStandardAttributesClass != null ? ORAddress.builtInStandardAttributesClass : (builtInStandardAttributesClass = classForName("com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes")), STANDARD_ATTRIBUTES, false),
		new AsnMember(ORAddress.builtInDomainDefinedAttributesClass != null ? ORAddress.builtInDomainDefinedAttributesClass : (builtInDomainDefinedAttributesClass = classForName("com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttributes")), DOMAIN_ATTRIBUTES, true, new AsnSizeConstraint(1, 4))
	};

	/**
	 * Filled while info is built, because each conditional in info assigns the loaded class to one
	 * of these fields.
	 */
	static Class builtInStandardAttributesClass;
	static Class builtInDomainDefinedAttributesClass;
//==============================================================
public ORAddress () {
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
