/*
 * Declares the layout of a CRL's to-be-signed sequence as seven ordered members for AsnSequence to
 * encode and decode. Version, next update, revoked list and extensions are optional, and only the
 * extensions member carries a context tag. The single constructor leaves every member empty, so an
 * instance is filled by decoding or by setValue with the member indices.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * TBSCertList ::= SEQUENCE {
 *	version		Version OPTIONAL,
 *	signature	AlgorithmIdentifier,
 *	issuer		Name,
 *	thisUpdate	Time,
 *	nextUpdate	Time OPTIONAL,
 *	revokedCertificates	SEQUENCE OF SEQUENCE {
 *		userCertificate	CertificateSerialNumber,
 *		revocationDate	Time,
 *		crlEntryExtensions	Extensions OPTIONAL --If present,
 *								--version must be v2 -- } OPTIONAL,
 *	crlExtensions 	[0] EXPLICIT Extensions OPTIONAL } --If present, version must be v2
 * 
 */
public class TBSCertList extends AsnSequence
{
public static final String VERSION = "Version";
public static final String ALG_ID = "Signature Identifier";
public static final String ISSUER = "Issuer Name";
public static final String THIS_UPDATE = "Update Time";
public static final String NEXT_UPDATE = "Next Update Time";
public static final String REVOKED_LIST = "Revoked List";
public static final String EXTENSIONS = "Extensions";

/**
 * Tag number 0 for the extensions member, matching the explicit [0] in the schema above.
 */
public static final AsnTag extensionsIdTag = new AsnTag(0, true);

/**
 * Array order is both the encoding order and the index order. The Time class is looked up once for
 * THIS_UPDATE and then read from the cache for NEXT_UPDATE.
 */
private static AsnMember[] info = new AsnMember[] {
	new AsnMember(TBSCertList.asnIntegerClass!=null?TBSCertList.asnIntegerClass:(TBSCertList.asnIntegerClass=classForName("com.pribenix.asn.AsnInteger")), VERSION, true),
	new AsnMember(TBSCertList.signatureAlgorithmIdentifierClass!=null?TBSCertList.signatureAlgorithmIdentifierClass:(TBSCertList.signatureAlgorithmIdentifierClass=classForName("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")), ALG_ID, false),
	new AsnMember(TBSCertList.nameClass!=null?TBSCertList.nameClass:(TBSCertList.nameClass=classForName("com.pribenix.pkix.pkix1explicit.Name")), ISSUER, false),
	new AsnMember(TBSCertList.timeClass!=null?TBSCertList.timeClass:(TBSCertList.timeClass=classForName("com.pribenix.pkix.pkix1explicit.Time")), THIS_UPDATE, false),
	new AsnMember(TBSCertList.timeClass!=null?TBSCertList.timeClass:(TBSCertList.timeClass=classForName("com.pribenix.pkix.pkix1explicit.Time")), NEXT_UPDATE, true),
	new AsnMember(TBSCertList.revokedCertificatesClass!=null?TBSCertList.revokedCertificatesClass:(TBSCertList.revokedCertificatesClass=classForName("com.pribenix.pkix.pkix1explicit.RevokedCertificates")), REVOKED_LIST, true),
	new AsnMember(TBSCertList.extensionsClass!=null?TBSCertList.extensionsClass:(TBSCertList.extensionsClass=classForName("com.pribenix.pkix.pkix1explicit.Extensions")), EXTENSIONS, extensionsIdTag, true)
};
/**
 * These fields have no initializers, so the classes assigned while building info are kept.
 */
static Class asnIntegerClass;
static Class signatureAlgorithmIdentifierClass;
static Class nameClass;
static Class timeClass;
static Class revokedCertificatesClass;
static Class extensionsClass;

public TBSCertList() {
	super(info);
}

/**
 * Wraps ClassNotFoundException in NoClassDefFoundError, so a missing class fails class
 * initialization with an unchecked error.
 */
static Class classForName(String name) {
	try {
		return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
