package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSet;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/**
	The X.400 personal name: a set of tagged printable strings.
*/
public class PersonalName extends AsnSet {
	/** A label for the composed type. */
	public static final String SURNAME = "Surname";
	/** A label for the composed type. */
	public static final String GIVEN_NAME = "Given Name";
	/** A label for the composed type. */
	public static final String INITIALS = "Initials";
	/** A label for the composed type. */
	public static final String QUALIFIER = "Generation Qualifier";
	/* struct definition for ASN1 compiler; do not use as is */
	/*
		PersonalName:: SET{
			 surname [0] PrintableString(SIZE(1..40)),
			 givenName [1] PrintableString(SIZE(1..16)) OPTIONAL,
			 initials [2] PrintableString(SIZE(1..5)) OPTIONAL,
			 generationQualifier [3] PrintableString(SIZE(1..3)) OPTIONAL }
	*/

	/**
		The surname tag.
	*/
	public final static AsnTag tagSurname = new AsnTag(0L, true);
	/**
		The given name tag.
	*/
	public final static AsnTag tagGivenName = new AsnTag(1L, true);
	/**
		The initials tag.
	*/
	public final static AsnTag tagInitials = new AsnTag(2L, true);
	/**
		The qualifier tag.
	*/
	public final static AsnTag tagQualifier = new AsnTag(3L, true);

	/** Type information for Personal Name. */
	protected static AsnMember [] info = {
		new AsnMember(PersonalName.classAsnPrintableString != null ? PersonalName.classAsnPrintableString : (PersonalName.classAsnPrintableString = classForName("com.pribenix.asn.AsnPrintableString")),
			 SURNAME, tagSurname, false, new AsnSizeConstraint(1, 40)),
		new AsnMember(PersonalName.classAsnPrintableString != null ? PersonalName.classAsnPrintableString : (PersonalName.classAsnPrintableString = classForName("com.pribenix.asn.AsnPrintableString")),
			 GIVEN_NAME, tagGivenName, true, new AsnSizeConstraint(1, 16)),
		new AsnMember(PersonalName.classAsnPrintableString != null ? PersonalName.classAsnPrintableString : (PersonalName.classAsnPrintableString = classForName("com.pribenix.asn.AsnPrintableString")),
			 INITIALS, tagInitials, true, new AsnSizeConstraint(1, 5)),
		new AsnMember(PersonalName.classAsnPrintableString != null ? PersonalName.classAsnPrintableString : (PersonalName.classAsnPrintableString = classForName("com.pribenix.asn.AsnPrintableString")),
			 QUALIFIER, tagQualifier, true, new AsnSizeConstraint(1, 3))
	};
/**
	Base Constructor.
*/
public PersonalName() {
	// Members are held in the order of info: surname, given name, initials, then generation
	// qualifier. This matches tags 0 to 3 and the SET definition above.
	super(info);
}
/**
	Constructor to make a personal name from its parts.
	@param	surname	A surname.
	@param	givenName	A given name.
	@param	initials	One or more initials.
	@param	qualifier	Generation qualifier.
*/
public PersonalName(String surname, String givenName, String initials, String qualifier) {
	// All four parts are set, including the optional ones. The size limits in info are 1..40,
	// 1..16, 1..5 and 1..3 characters.
	this();
	setValue(tagSurname, new AsnPrintableString(surname));
	setValue(tagGivenName, new AsnPrintableString(givenName));
	setValue(tagInitials, new AsnPrintableString(initials));
	setValue(tagQualifier, new AsnPrintableString(qualifier));
}
/**
 * This is filled by the first use while info is initialised, and the next three members reuse it.
 * It has no initializer of its own, so static initialisation in textual order does not reset the
 * value set there.
 */
static Class classAsnPrintableString;
/**
 * Static field initializers cannot throw checked exceptions, so a missing class is rethrown as an
 * error. That error then fails initialisation of this class.
 */
static Class classForName(String name) {
	try {
		return Class.forName(name);
	}
	catch (ClassNotFoundException exception) {
		throw new NoClassDefFoundError(exception.getMessage());
	}
}
/**
	Get the value of the given name.
	@return	The personal name's given name.
*/
public String getGivenName() {
	// Optional members give null when absent.
	AsnPrintableString value = (AsnPrintableString )getValue(tagGivenName);
	if (value != null) return value.getValue();
	else return null;
}
/**
	Get the value of the initials.
	@return	The personal name's initials.
*/
public String getInitials() {
	AsnPrintableString value = (AsnPrintableString )getValue(tagInitials);
	if (value != null) return value.getValue();
	else return null;
}
/**
	Get the value of the generation qualifier.
	@return	The personal name's generation qualifier.
*/
public String getQualifier() {
	AsnPrintableString value = (AsnPrintableString )getValue(tagQualifier);
	if (value != null) return value.getValue();
	else return null;
}
/**
	Get the value of the surname.
	@return	The personal name's surname.
*/
public String getSurname() {
	// Surname is the only member declared non-optional in info, so it is read without a null
	// check.
	return ((AsnPrintableString )getValue(tagSurname)).getValue();
}
}
