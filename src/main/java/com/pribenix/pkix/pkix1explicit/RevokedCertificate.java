package com.pribenix.pkix.pkix1explicit;

/**
	Member of a revoked certificate list.
*/
public class RevokedCertificate extends com.pribenix.asn.AsnSequence {
/** A label for the serial number. */
public static final String SERIAL = "Serial Number";
/** A label for the revocation time. */
public static final String REVOCATION_TIME = "Revocation Time";
/** A label for the certificate extensions. */
public static final String EXTENSIONS = "Extensions";
	/* struct definition for ASN1 compiler; do not use as is */
	/*
		RevokedCertificate ::= SEQUENCE {
			 serialNumber CertificateSerialNumber,
			 revocationDate Time,
			 crlEntryExtensions Extensions OPTIONAL }
	*/
	/** The type information. */
	private static com.pribenix.asn.AsnMember [] info = {
		new com.pribenix.asn.AsnMember(RevokedCertificate.classAsnInteger != null ? RevokedCertificate.classAsnInteger : (RevokedCertificate.classAsnInteger = classForName("com.pribenix.asn.AsnInteger")),
			SERIAL, false),
		new com.pribenix.asn.AsnMember(RevokedCertificate.classTime != null ? RevokedCertificate.classTime : (RevokedCertificate.classTime = classForName("com.pribenix.pkix.pkix1explicit.Time")),
			REVOCATION_TIME, false),
		new com.pribenix.asn.AsnMember(RevokedCertificate.classExtensions != null ? RevokedCertificate.classExtensions : (RevokedCertificate.classExtensions = classForName("com.pribenix.pkix.pkix1explicit.Extensions")),
			EXTENSIONS, true)
	};
/**
 * The order of info must follow the SEQUENCE: an integer serial number, the revocation time, then
 * the optional entry extensions.
 */
public RevokedCertificate() {
	super(info);
}
/**
 * These are filled while info is initialised. They are declared without initializers, so the
 * cached classes are not reset.
 */
static Class classAsnInteger;
static Class classTime;
static Class classExtensions;
/**
 * Rethrown as an error because static initializers cannot throw checked exceptions.
 */
static Class classForName(String name) {
	try {
		return Class.forName(name);
	}
	catch (ClassNotFoundException exception) {
		throw new NoClassDefFoundError(exception.getMessage());
	}
}
}
