/*
 * Describes a CRMF certificate template as an ASN.1 sequence of ten optional members, tagged [0]
 * to [9], and converts it to and from X.509 to-be-signed certificate data. The static info table
 * fixes each member's type, name, tag and optionality, and the positional indices 0 to 9 used
 * throughout follow that table's order. A template can be built empty, from chosen fields, or by
 * copying a certificate's TBSCertificate member by member. getTBSCertificate reverses the copy,
 * and it rejects templates that lack any member a TBSCertificate needs.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.pkix.pkix1explicit.Version;

import java.io.IOException;
import java.math.BigInteger;

/**
 * <B>CertTemplate ::= SEQUENCE</B>
 * <PRE>
 * {
 *   version        [0] Version                   OPTIONAL,
 *   serialNumber   [1] INTEGER                   OPTIONAL,
 *   signingAlg     [2] AlgorithmIdentifier       OPTIONAL,
 *   issuer         [3] Name                      OPTIONAL,
 *   validity       [4] OptionalValidity          OPTIONAL,
 *   subject        [5] Name                      OPTIONAL,
 *   publicKey      [6] SubjectPublicKeyInfo      OPTIONAL,
 *   issuerUID      [7] UniqueIdentifier          OPTIONAL,
 *   subjectUID     [8] UniqueIdentifier          OPTIONAL,
 *   extensions     [9] Extensions                OPTIONAL
 * }
 * </PRE>
 */
public class CertTemplate extends AsnSequence
{
	/**
	 * Display names of the ten members, in the same order as the info table.
	 */
	public static final String VERSION     = "Version";
	public static final String SERIAL      = "Serial Number";
	public static final String ALG_ID      = "Algorithm Identifier";
	public static final String ISSUER      = "Issuer";
	public static final String VALIDITY    = "Validity";
	public static final String SUBJECT     = "Subject";
	public static final String KEY_INFO    = "Public Key Information";
	public static final String ISSUER_ID   = "Issuer Identifier";
	public static final String SUBJECT_ID  = "Subject Identifier";
	public static final String EXTENSIONS  = "Extensions";
	/**
	 * Context tags 0 to 9, one per member, matching the bracketed numbers in the ASN.1 definition
	 * above.
	 */
	public static final AsnTag tagVersion     = new AsnTag(0L, false);
	public static final AsnTag tagSerial      = new AsnTag(1L, false);
	public static final AsnTag tagAlgorithm   = new AsnTag(2L, false);
	public static final AsnTag tagIssuer      = new AsnTag(3L, false);
	public static final AsnTag tagValidity    = new AsnTag(4L, false);
	public static final AsnTag tagSubject     = new AsnTag(5L, false);
	public static final AsnTag tagPublicKey   = new AsnTag(6L, false);
	public static final AsnTag tagIssuerId    = new AsnTag(7L, false);
	public static final AsnTag tagSubjectId   = new AsnTag(8L, false);
	public static final AsnTag tagExtensions  = new AsnTag(9L, false);

	/**
	 * Cached Class objects for the info table. They are declared before info, so they are still
	 * null when its initializer runs and each is filled by loadClass on first use.
	 */
	static Class versionClass;
	static Class asnIntegerClass;
	static Class signatureAlgorithmIdentifierClass;
	static Class nameClass;
	static Class optionalValidityClass;
	static Class subjectPublicKeyInfoClass;
	static Class asnBitStringClass;
	static Class extensionsClass;
	
	/**
	 * Member table shared by every instance. Name and AsnBitString each appear twice: the second
	 * Name entry (subject) and the second AsnBitString entry (subjectUID) find the cached field
	 * already set and skip loadClass.
	 */
	private static AsnMember[] info = 
	{ 
		new AsnMember((versionClass != null) ? versionClass : (versionClass = loadClass("com.pribenix.pkix.pkix1explicit.Version")), 						VERSION,    tagVersion,    true), 
		new AsnMember((asnIntegerClass != null) ? asnIntegerClass : (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")), 							SERIAL,     tagSerial,     true), 
		new AsnMember((signatureAlgorithmIdentifierClass != null) ? signatureAlgorithmIdentifierClass : (signatureAlgorithmIdentifierClass = loadClass("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")), 	ALG_ID,     tagAlgorithm,  true), 
		new AsnMember((nameClass != null) ? nameClass : (nameClass = loadClass("com.pribenix.pkix.pkix1explicit.Name")), 													ISSUER,     tagIssuer,     true), 
		new AsnMember((optionalValidityClass != null) ? optionalValidityClass : (optionalValidityClass = loadClass("com.pribenix.pkix.crmf.OptionalValidity")),	VALIDITY,   tagValidity, true), 
		new AsnMember((nameClass != null) ? nameClass : (nameClass = loadClass("com.pribenix.pkix.pkix1explicit.Name")), 													SUBJECT,    tagSubject,    true), 
		new AsnMember((subjectPublicKeyInfoClass != null) ? subjectPublicKeyInfoClass : (subjectPublicKeyInfoClass = loadClass("com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo")), 				KEY_INFO, tagPublicKey, true), 
		new AsnMember((asnBitStringClass != null) ? asnBitStringClass : (asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")), 							ISSUER_ID,  tagIssuerId,   true), 
		new AsnMember((asnBitStringClass != null) ? asnBitStringClass : (asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")), 							SUBJECT_ID, tagSubjectId,  true), 
		new AsnMember((extensionsClass != null) ? extensionsClass : (extensionsClass = loadClass("com.pribenix.pkix.pkix1explicit.Extensions")), 						EXTENSIONS, tagExtensions, true)
	};

	/**
	 * Starts with no member values set.
	 */
	public CertTemplate()
	{
		super(info);
	}

	/**
	 * cName is placed at index 3 (issuer) and sName at index 5 (subject). A null argument leaves
	 * its member unset, and version, both unique identifiers and extensions always stay unset
	 * here.
	 */
	public CertTemplate(AsnInteger serialNumber, SignatureAlgorithmIdentifier signAlgorithm, Name cName, 
			OptionalValidity oValidity, Name sName, SubjectPublicKeyInfo keyInfo)
	{
		super(info);
		if (serialNumber != null) 
			setValue(1, serialNumber);
		if (signAlgorithm != null) 
			setValue(2, signAlgorithm);
		if (cName != null) 
			setValue(3, cName);
		if (oValidity != null) 
			setValue(4, oValidity);
		if (sName != null) 
			setValue(5, sName);
		if (keyInfo != null) 
			setValue(6, keyInfo);
	}

	public CertTemplate(Certificate cert)
	{
		super(info);

		// Member 0 of the certificate is taken as its TBSCertificate; a null cert throws
		// NullPointerException here.
		TBSCertificate tbs = (TBSCertificate)cert.getValue(0);
		
		// Indices 0 to 3 (version, serial, signature algorithm, issuer) are copied straight
		// across, since both structures use the same order for them.
		setValue(0, tbs.getValue(0));
		setValue(1, tbs.getValue(1));
		setValue(2, tbs.getValue(2));
		setValue(3, tbs.getValue(3));
		
		// The certificate's Validity must be present, because getValue is called on it directly.
		// Its first member is notBefore and its second is notAfter, and they are rewrapped because
		// the template's index 4 holds an OptionalValidity.
		Time notBefore = (Time)((Validity)tbs.getValue(4)).getValue(0);
		Time notAfter = (Time)((Validity)tbs.getValue(4)).getValue(1);
		setValue(4, new OptionalValidity(notBefore, notAfter));
		
		// Indices 5 to 9 (subject, key info, both unique identifiers, extensions) are copied
		// unchanged.
		setValue(5, tbs.getValue(5));
		setValue(6, tbs.getValue(6));
		setValue(7, tbs.getValue(7));
		setValue(8, tbs.getValue(8));
		setValue(9, tbs.getValue(9));
	}

	/**
	 * Loads a class by its name.
	 */
	static Class loadClass(String className)
	{
		// Turns a missing class into NoClassDefFoundError. Because it is an Error, it leaves
		// static initialization of info as is and callers need not declare it.
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException exception)
		{
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}

	/**
	 * Returns null when no extensions were set.
	 */
	public Extensions getExtensions()
	{
		return (Extensions)getValue(9);
	}

	public Name getIssuerName()
	{
		return (Name)getValue(3);
	}

	/**
	 * Unwraps the ASN.1 integer, and returns null rather than throwing when the serial is absent.
	 */
	public BigInteger getSerialNum()
	{
		AsnInteger serialNum = (AsnInteger)getValue(1);
		return (serialNum == null ? null : serialNum.getBigInteger());
	}

	public Name getSubjectName()
	{
		return (Name)getValue(5);
	}

	/**
	 * Convert this CertTemplate into a TBSCertificate object.
	 * 
	 * @exception IOException - if there's a problem converting the certificate
	 * 
	 * @return the TBSCertificate object
	 */
	public TBSCertificate getTBSCertificate() throws IOException
	{
		// Checks the members in index order, so the first missing required member decides the
		// error. For example, a template lacking both serial and issuer fails with the
		// CRMF_MissingSerialNumber message.
		TBSCertificate tbsCert = new TBSCertificate();

		// Version is optional in the result and is copied only when set.
		Version version = (Version)getValue(0);
		if (version != null)
			tbsCert.setValue(0, version);

		// Serial, signature algorithm, issuer, validity, subject and public key info are all
		// required; any one of them being null aborts with an IOException.
		AsnInteger serialNum = (AsnInteger)getValue(1);
		if (serialNum == null)
			throw new IOException(CRMFLogFacility.getString("CRMF_MissingSerialNumber"));
		else
			tbsCert.setValue(1, serialNum);

		SignatureAlgorithmIdentifier signId = (SignatureAlgorithmIdentifier)getValue(2);
		if (signId == null)
			throw new IOException(CRMFLogFacility.getString("CRMF_MissingSignatureAlgId"));
		else
			tbsCert.setValue(2, signId);

		Name issuer = (Name)getValue(3);
		if (issuer == null)
			throw new IOException(CRMFLogFacility.getString("CRMF_MissingIssuer"));
		else
			tbsCert.setValue(3, issuer);

		OptionalValidity validity = (OptionalValidity)getValue(4);
		if (validity == null)
			throw new IOException(CRMFLogFacility.getString("CRMF_MissingValidity"));
		else
			tbsCert.setValue(4, validity.getValidity());

		Name subject = (Name)getValue(5);
		if (subject == null)
			throw new IOException(CRMFLogFacility.getString("CRMF_MissingSubject"));
		else
			tbsCert.setValue(5, subject);

		SubjectPublicKeyInfo subjectPublicKeyInfo = (SubjectPublicKeyInfo)getValue(6);
		if (subjectPublicKeyInfo == null)
			throw new IOException(CRMFLogFacility.getString("CRMF_MissingPublicKeyInfo"));
		else
			tbsCert.setValue(6, subjectPublicKeyInfo);

		// The unique identifiers and extensions are copied only when present, so absent ones stay
		// unset in the result.
		AsnBitString issuerId = (AsnBitString)getValue(7);
		if (issuerId != null)
			tbsCert.setValue(7, issuerId);

		AsnBitString subjectId = (AsnBitString)getValue(8);
		if (subjectId != null)
			tbsCert.setValue(8, subjectId);

		Extensions extensions = (Extensions)getValue(9);
		if (extensions != null)
			tbsCert.setValue(9, extensions);

		return tbsCert;
	}
}
