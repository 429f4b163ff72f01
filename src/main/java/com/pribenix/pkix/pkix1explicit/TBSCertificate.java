package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/**
 * To-Be-Signed Certificate - used in the process of signing certificates, consists of:
 * <br><pre>
 *		TBSCertificate ::= SEQUENCE {
 *		version           	[0] Version DEFAULT v1,
 *		serialNumber          CertificateSerialNumber,
 *		signature             AlgorithmIdentifier,
 *		issuer                Name,
 *		validity              Validity,
 *		subject               Name,
 *		subjectPublicKeyInfo  SubjectPublicKeyInfo,
 *		issuerUniqueID  [1] UniqueIdentifier OPTIONAL, --If present,
 *		--version must be v2 or v3
 *		subjectUniqueI  [2] UniqueIdentifier OPTIONAL, --If present,
 *		--version must be v2 or v3
 *		extensions      [3] EXPLICIT Extensions OPTIONAL } --If present, version must be v3
 * </pre>
 * <br>
 * Each key/value is explained via {@code AsnMember}:
 * <pre>
 *		VERSION 	= "Version"
 * 		SERIAL 		= "Serial Number"			//	AsnInteger
 * 		ALG_ID		= "Signature Algorithm"		//  SignatureAlgorithmIdentifier
 * 		ISSUER		= "Issuer Name"				//  Name
 * 		VALIDITY	= "Validity"				//	Validity object
 * 		SUBJECT		= "Subject Name"			//  Name
 * 		KEY_INFO	= "Public Key"				//	SubjectPublicKeyInfo
 * 		ISSUER_ID	= "Issuer Unique Identifier"//  AsnBitString
 * 		SUBJECT_ID  = "Subject Unique Identifier"//  AsnBitString
 * 		EXTENSIONS	= "Extensions"				//	Extensions object, only in v3.
 * </pre>
 *
 * @see Validity
 * @see SubjectPublicKeyInfo
 */
public class TBSCertificate extends AsnSequence
{
public static final String VERSION = "Version";
public static final String SERIAL = "Serial Number";
public static final String ALG_ID = "Signature Algorithm";
public static final String ISSUER = "Issuer Name";
public static final String VALIDITY = "Validity";
public static final String SUBJECT = "Subject Name";
public static final String KEY_INFO = "Public Key";
public static final String ISSUER_ID = "Issuer Unique Identifier";
public static final String SUBJECT_ID = "Subject Unique Identifier";
public static final String EXTENSIONS = "Extensions";

/**
 * Explicit tags wrap version and extensions and keep their inner tags. The implicit [1] and [2]
 * replace the BIT STRING tag of the unique IDs.
 */
public static final AsnTag versionIdTag = new AsnTag(0, true); 		        // explicit
public static final AsnTag issuerIdTag = new AsnTag(1, false);			    // implicit issuerUniqueID
public static final AsnTag subjectIdTag = new AsnTag(2, false);			    // implicit subjectUniqueID
public static final AsnTag extensionsIdTag = new AsnTag(3, true);	        // explicit


/**
 * The indices 0 to 9 used by the constructors follow this order. Version carries a VERSION_1
 * default, matching "DEFAULT v1".
 */
private static AsnMember[] info = new AsnMember[] {	// 10 items
	new AsnMember(TBSCertificate.versionClass != null?TBSCertificate.versionClass:(TBSCertificate.versionClass=classForName("com.pribenix.pkix.pkix1explicit.Version")), VERSION, versionIdTag, new Version(Version.VERSION_1)),
	new AsnMember(TBSCertificate.asnIntegerClass != null?TBSCertificate.asnIntegerClass:(TBSCertificate.asnIntegerClass=classForName("com.pribenix.asn.AsnInteger")), SERIAL, false),
	new AsnMember(TBSCertificate.signatureAlgorithmIdentifierClass != null?TBSCertificate.signatureAlgorithmIdentifierClass:(TBSCertificate.signatureAlgorithmIdentifierClass=classForName("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")), ALG_ID, false),
	new AsnMember(TBSCertificate.nameClass != null?TBSCertificate.nameClass:(TBSCertificate.nameClass=classForName("com.pribenix.pkix.pkix1explicit.Name")), ISSUER, false),
	new AsnMember(TBSCertificate.validityClass != null?TBSCertificate.validityClass:(TBSCertificate.validityClass=classForName("com.pribenix.pkix.pkix1explicit.Validity")), VALIDITY, false),
	new AsnMember(TBSCertificate.nameClass != null?TBSCertificate.nameClass:(TBSCertificate.nameClass=classForName("com.pribenix.pkix.pkix1explicit.Name")), SUBJECT, false),
	new AsnMember(TBSCertificate.subjectPublicKeyInfoClass != null?TBSCertificate.subjectPublicKeyInfoClass:(TBSCertificate.subjectPublicKeyInfoClass=classForName("com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo")), KEY_INFO, false),
	new AsnMember(TBSCertificate.asnBitStringClass != null ? TBSCertificate.asnBitStringClass : (TBSCertificate.asnBitStringClass=classForName("com.pribenix.asn.AsnBitString")), ISSUER_ID, issuerIdTag, true),
	new AsnMember(TBSCertificate.asnBitStringClass != null ? TBSCertificate.asnBitStringClass : (TBSCertificate.asnBitStringClass=classForName("com.pribenix.asn.AsnBitString")), SUBJECT_ID, subjectIdTag, true),
	new AsnMember(TBSCertificate.extensionsClass != null?TBSCertificate.extensionsClass:(TBSCertificate.extensionsClass=classForName("com.pribenix.pkix.pkix1explicit.Extensions")), EXTENSIONS, extensionsIdTag, true)
};
/**
 * These have no initializers, so the classes cached while building the array above are not reset.
 */
static Class versionClass;
static Class asnIntegerClass;
static Class signatureAlgorithmIdentifierClass;
static Class nameClass;
static Class validityClass;
static Class subjectPublicKeyInfoClass;
static Class asnBitStringClass;
static Class extensionsClass;


/**
 * Used to construct object from a parsed BER encoding.
 */
public TBSCertificate() {
	super(info);
}

/**
 * Constructs TBSCertificate, which is used in the process of generating certificates.
 * Automatically assigns version to Version.VERSION_1 (it does not include unique IDs)
 * 
 * @param serial					- serial number of the certificate
 * @param signature					- id used for the signature
 * @param issuer					- name object representing the issuer of this certificate (CA)
 * @param validity					- validity times (start and expiration)
 * @param subject					- name object representing subject
 * @param subjectPublicKeyInfo		- public key information of the subject
 */
public TBSCertificate(AsnInteger serial, SignatureAlgorithmIdentifier signature,
		Name issuer, Validity validity, Name subject, SubjectPublicKeyInfo subjectPublicKeyInfo) {
	
	// Only slots 0 to 6 are filled. The unique IDs and extensions stay empty, which is why version
	// 1 is fixed here.
	super(info);
	
	// put required fields into tbs
	setValue(0, new Version(Version.VERSION_1));
	setValue(1, serial);
	setValue(2, signature);
	setValue(3, issuer);
	setValue(4, validity);
	setValue(5, subject);
	setValue(6, subjectPublicKeyInfo);
}


/**
 * Used to create the TBSCertificate, which is used in the process of generating certificates.  
 * <p>Version and unique IDs are conditional, they are added <i>only</i> if provided:
 * <ul>
 * <li> Version (derived from the other fields when not given)
 * <li> Extensions
 * <li> Subject/Issuer Unique IDs
 * </ul>
 * <br> The remaining parameters are required:
 * 
 * @param version					- {@code Version} object (optional)
 * @param serial					- serial number of the certificate
 * @param signature					- algorithm id used for signing
 * @param issuer					- name object representing the issuer of this certificate (CA)
 * @param validity					- validity times (start and expiration)
 * @param subject					- name object representing subject
 * @param subjectPublicKeyInfo		- public key information of the subject
 * @param issuerUniqueID			- issuer's unique id (optional)
 * @param subjectUniqueID			- subject's unique id (optional)
 * @param extensions				- extension object (optional)
 */
public TBSCertificate(Version version, AsnInteger serial, SignatureAlgorithmIdentifier signature,
		Name issuer, Validity validity, Name subject, SubjectPublicKeyInfo subjectPublicKeyInfo,
		AsnBitString issuerUniqueID, AsnBitString subjectUniqueID, Extensions extensions) {
	
	// Version choice, first match wins. A supplied version is stored as given. Otherwise
	// extensions give VERSION_3 (encoded 2), any unique ID gives VERSION_2 (encoded 1), and the
	// rest give VERSION_1 (encoded 0). Example: no extensions and only subjectUniqueID set gives
	// encoded version 1.
	super(info);
			
	// VERSION -- conditional, only if needed
	if(version != null)  // user provided version, use it...
		setValue(0, version);
	else
	if(extensions != null)  // extensions present, version should be v3
		setValue(0, new Version(Version.VERSION_3));
	else
	if(issuerUniqueID != null || subjectUniqueID != null)  // there are unique id's - version should be v2
		setValue(0, new Version(Version.VERSION_2));
	else
		setValue(0, new Version(Version.VERSION_1));
		

	// put required fields into tbs
	setValue(1, serial);
	setValue(2, signature);
	setValue(3, issuer);
	setValue(4, validity);
	setValue(5, subject);
	setValue(6, subjectPublicKeyInfo);
	
	// assign unique id's if provided
	if(issuerUniqueID != null)
		setValue(7, issuerUniqueID);
	// Each optional slot is filled only when its argument is non-null; absent ones stay unset.
	if(subjectUniqueID != null)
		setValue(8, subjectUniqueID);
	
	// assign extensions if provided
	if(extensions != null) 
		setValue(9, extensions);
  
}

/**
 * Wraps the checked exception because this runs inside static initializers, where a checked
 * exception cannot propagate.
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
