/*
 * Describes a SET OF signer entries through a single member descriptor, which resolves the element
 * class by name when the class loads and hands it to the base set constructor.
 */
package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnMember;

/**
 * ASN.1		
 * <p>
 * SignerInfos::=	SET OF SignerInfo
 */
public class SignerInfos extends BaseSignerInfos {
	private static AsnMember info = new AsnMember(
				(SignerInfos.signerInfoClass != null) ? SignerInfos.signerInfoClass : (SignerInfos.signerInfoClass = classForName("com.pribenix.pkcs.pkcs7.SignerInfo")),
				"Signer Information", false);

	static Class signerInfoClass;

/**
 * Creates a SignerInfos.
 */
public SignerInfos() {
	super(info);
}

static Class classForName(String className) {
	try {
		return Class.forName(className);
	}
	catch(ClassNotFoundException ex) {
		// Rethrowing as an unchecked Error lets the static descriptor initializer call this
		// without declaring or catching a checked exception.
		throw new NoClassDefFoundError(ex.getMessage());
	}
}



}
