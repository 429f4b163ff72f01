package com.pribenix.pkix.pkix1explicit;

/**
	A PrivateDomainName is a type of DomainName, which is a CHOICE of one of the following:
	<br>numeric  String is a single label of up to 16 digits.
	<br>printable  String is a single label of up to 16 characters.
*/
public class PrivateDomainName extends com.pribenix.asn.AsnChoice {
/** A label index for the composed type's forms. */
public static final String NUMERIC = "Numeric Domain";
/** A label index for the composed type's forms. */
public static final String PRINTABLE = "Printable Domain";
	/* struct definition for ASN1 compiler; do not use as is */
	/*
		PrivateDomainName ::= CHOICE {
			 numeric NumericString (SIZE (1..16)),
			 printable PrintableString (SIZE (1..16)) }
	*/

	/** Type information for a private domain name. */
	protected static com.pribenix.asn.AsnMember [] info = {
		new com.pribenix.asn.AsnMember(PrivateDomainName.classAsnNumericString != null ? PrivateDomainName.classAsnNumericString : (PrivateDomainName.classAsnNumericString = classForName("com.pribenix.asn.AsnNumericString")),
			NUMERIC, false, new com.pribenix.asn.AsnSizeConstraint(1, 16)),
		new com.pribenix.asn.AsnMember(PrivateDomainName.classAsnPrintableString != null ? PrivateDomainName.classAsnPrintableString : (PrivateDomainName.classAsnPrintableString = classForName("com.pribenix.asn.AsnPrintableString")),
			PRINTABLE, false, new com.pribenix.asn.AsnSizeConstraint(1, 16))
	};
/**
	Base constructor.
*/
public PrivateDomainName() {
	// This is a choice between a NumericString form and a PrintableString form, each 1 to 16
	// characters long. No member tag is given for either form.
	super(info);
}
/**
	Constructor for application of tagging and labeling.
	@param	tag	Application's tag for this choice.
	@param	choice	The choice that must match one of the entries in the 
info parameter.
*/
public PrivateDomainName(com.pribenix.asn.AsnTag tag, com.pribenix.asn.AsnObject choice) {
	// The choice must be an instance of one of the two member classes in info.
	super(info, tag, choice);
}
/**
	Constructor for application of tagging and labeling.
	@param	info	The member info that is applied to this choice.
*/
public PrivateDomainName(com.pribenix.asn.AsnMember [] info) {
	// The caller's members replace the numeric and printable forms above, together with their size
	// limits.
	super(info);
}
/**
 * These are filled by classForName while info is initialised. They are declared without
 * initializers, so the cached values are kept.
 */
static Class classAsnNumericString;
static Class classAsnPrintableString;
static Class classForName(String name) {
	try {
		return Class.forName(name);
	}
	catch (ClassNotFoundException exception) {
		throw new NoClassDefFoundError(exception.getMessage());
	}
}
}
