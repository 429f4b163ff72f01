package com.pribenix.asn;

import java.util.Enumeration;

/**
	This class represents a SEQUENCE OF ANY in ASN.1.  It is a subclass of AsnSequenceOf and the AsnObjects
	that are loaded into it are treated like ANY's, and are resolved into their proper
	values only when calling convert() on this AsnSequenceOfAny.
*/

public class AsnSequenceOfAny extends AsnSequenceOf implements AsnAnyInterface {

	public AsnSequenceOfAny() {
		// This info is the static field of this class, not the inherited instance field, which
		// cannot be referenced before super().
		super(info);
	}

	/**
	 * Every enumerated object must be an AsnObject, so null is rejected too. Elements go straight
	 * into the vector without the addValue check.
	 */
	public AsnSequenceOfAny(Enumeration e) throws AsnException {
		super(info);
		while (e.hasMoreElements()) {
			Object nextObject = e.nextElement();
			if (!(nextObject instanceof AsnObject))
				throw new AsnException(AsnLogFacility.getString("Asn_Exception46"));
			members.addElement(nextObject);
		}
	}

	/**
	 * Static initializers run in textual order, so asnAnyClass is still null here and loadClass
	 * fills it in. The declaration below has no initializer, so it does not reset that value.
	 */
	private static AsnMember info = new AsnMember((AsnSequenceOfAny.asnAnyClass != null) ? AsnSequenceOfAny.asnAnyClass : (AsnSequenceOfAny.asnAnyClass = loadClass("com.pribenix.asn.AsnAny")), "SEQUENCE OF ANY", false);

	/**
	 * This hides the field of the same name in AsnSequenceOf.
	 */
	static Class asnAnyClass;
	static Class loadClass(String className){
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cNFE) {
			throw new NoClassDefFoundError(cNFE.getMessage());
		}
	}

	/**
	 * Each element is cast to AsnAny and replaced in place by its resolved value. An element that
	 * is not an AsnAny makes the cast fail.
	 */
	public AsnObject convert(AsnObject identifier_p, String tableName_p, int encoding_p) throws AsnException {

		for (int i = 0; i < members.size(); i++)

			members.setElementAt(((AsnAny) members.elementAt(i)).convert(identifier_p, tableName_p, encoding_p), i);
	
		return this;
	}
	
}
