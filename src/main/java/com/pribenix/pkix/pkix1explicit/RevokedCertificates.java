/*
 * Defines an ASN.1 sequence-of type whose elements are RevokedCertificate entries labelled
 * "Revoked Certificate", resolving the element class by name while the static member info is
 * built.
 */
package com.pribenix.pkix.pkix1explicit;

/**
	A sequence of revoked certificates.
*/
public class RevokedCertificates extends com.pribenix.asn.AsnSequenceOf {
/** A label for revoked certificates. */
public static final String VALUE = "Revoked Certificate";
/**
	The type information.
*/
private static com.pribenix.asn.AsnMember info = new com.pribenix.asn.AsnMember(RevokedCertificates.classRevokedCertificate != null 
	? RevokedCertificates.classRevokedCertificate : (RevokedCertificates.classRevokedCertificate = classForName("com.pribenix.pkix.pkix1explicit.RevokedCertificate")),
	VALUE, false);
public RevokedCertificates() {
	super(info);
}
/**
 * Has no initializer, so the value stored here while building info is not reset to null
 * afterwards.
 */
static Class classRevokedCertificate;
static Class classForName(String name) {
	try {
		return Class.forName(name);
	}
	catch (ClassNotFoundException exception) {
		// Rethrown as an Error because a static field initializer cannot throw the checked
		// ClassNotFoundException.
		throw new NoClassDefFoundError(exception.getMessage());
	}
}
}
