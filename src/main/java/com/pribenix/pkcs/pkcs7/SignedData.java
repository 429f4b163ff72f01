package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;

import java.io.IOException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * ASN.1		
 * <p>
 * SignedData:: = SEQUENCE {		
 * Version,		
 * digestAlgorithms DigestAlgorithmIdentifier SET OF,		
 * contentInfo ContentInfo,		
 * certificates	ExtendedCertificatesAndCertificates		
 * crls	CertificateRevocationLists		
 * signerInfos	SignerInfos
 * }		
 * <p>
 *
 */
public class SignedData extends BaseSignedData {

	public static final String VERSION = "Version";
	public static final String DIGEST_ALGS = "Digest Algorithms";
	public static final String CONTENT = "Content";
	public static final String CERTIFICATES = "Certifciates";
	public static final String CRLS = "Certificate Revocation Lists";
	public static final String INFOS = "Signer Information";

	/**
	 * The order of this table fixes the indices used by getValue and setValue: 0 version, 1 digest
	 * algorithms, 2 content, 3 certificates, 4 crls, 5 signer infos. Certificates and crls are
	 * tagged and may be absent.
	 */
	private static AsnMember[] info = {
		new AsnMember(
		(SignedData.asnIntegerClass != null) ? SignedData.asnIntegerClass : (SignedData.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")),
			VERSION, false),
		new AsnMember(
		(SignedData.digestAlgorithmIdentifiersClass != null) ? SignedData.digestAlgorithmIdentifiersClass : (SignedData.digestAlgorithmIdentifiersClass = classForName("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifiers")),
			DIGEST_ALGS, false),
		new AsnMember(
		(SignedData.contentInfoClass != null) ? SignedData.contentInfoClass : (SignedData.contentInfoClass = classForName("com.pribenix.pkcs.pkcs7.ContentInfo")),
			CONTENT, false),
		new AsnMember(
		(SignedData.extendedCertificatesAndCertificatesClass != null) ? SignedData.extendedCertificatesAndCertificatesClass : (SignedData.extendedCertificatesAndCertificatesClass = classForName("com.pribenix.pkcs.pkcs7.ExtendedCertificatesAndCertificates")),
			CERTIFICATES, certsTag, true),	// optional
		new AsnMember(
		(SignedData.certificateRevocationListsClass != null) ? SignedData.certificateRevocationListsClass : (SignedData.certificateRevocationListsClass = classForName("com.pribenix.pkcs.pkcs7.CertificateRevocationLists")),
			CRLS, crlsTag, true),	// optional
		new AsnMember(
		(SignedData.signerInfosClass != null) ? SignedData.signerInfosClass : (SignedData.signerInfosClass = classForName("com.pribenix.pkcs.pkcs7.SignerInfos")),
			INFOS, false)
	};

	/**
	 * Cached contents octets of the content. See getSigFood.
	 */
	private byte[] sig_food;

	/**
	 * Filled on first use by the initializer of info.
	 */
	static Class asnIntegerClass;
	static Class digestAlgorithmIdentifiersClass;
	static Class contentInfoClass;
	static Class extendedCertificatesAndCertificatesClass;
	static Class certificateRevocationListsClass;
	static Class signerInfosClass;

/**
 *  Creates a SignedData.
 */
public SignedData() {
	super(info);
}

/*
 * Create SignedData with empty DigestAlgorithmIdentifiers and empty SignerInfos.
 */
public SignedData(AsnObject content, Certificate[] certs) {
	this(new ContentInfo(content), certs);
}

/* Create SignedData with empty DigestAlgorithmIdentifiers and empty SignerInfos.
 */
public SignedData(ContentInfo content, Certificate[] certs) {
	this(null, content, certs, null, null);
}

/*
 * Create SignedData.
 * The member variable is initialized so as to have the given elements.
 */
public SignedData(DigestAlgorithmIdentifiers digests, ContentInfo content, Certificate[] certs, CertificateRevocationLists crls, SignerInfos infos) {
	super(info);
	// initialize member variables with the given arguments.
	setValue(0, new AsnInteger(1));

	if (digests == null) digests = new DigestAlgorithmIdentifiers();
	setValue(1, digests);

	// Content is the only required argument. The other members default to empty sets or stay
	// absent.
	if (content == null)
		throw new IllegalArgumentException(PKCS7LogFacility.format("SD_NoContentInfo"));
	setValue(2, content);

	// A null certs array leaves the optional certificates member absent rather than empty.
	if (certs != null) setValue(3, new ExtendedCertificatesAndCertificates(certs));

	// Null leaves the optional crls member absent.
	setValue(4, crls);

	if (infos == null) infos = new SignerInfos();
	setValue(5, infos);
}

/*
 * Create SignedData with empty DigestAlgorithmIdentifiers and empty SignerInfos.
 */
public SignedData(String content, Certificate[] certs) {
	this(new ContentInfo(content, null), certs);
}

/*
 * Create SignedData with empty DigestAlgorithmIdentifiers and empty SignerInfos.
 */
public SignedData(byte[] content, Certificate[] certs) {
	this(new ContentInfo("Data", new AsnOctetString(content)), certs);
}

/**
 * Adds a Certificate to the certificates member.
 */
public void addCert(Certificate cert) {
	ExtendedCertificatesAndCertificates certs = (ExtendedCertificatesAndCertificates)getValue(3);
	// The optional certificates member is created on first use.
	if (certs == null) setValue(3, certs = new ExtendedCertificatesAndCertificates());
	certs.addValue(new ExtendedCertificateOrCertificate(cert));
}

/*
 * Creates a digital signature and adds it to the signerInfos member.
 *
 * @param sig Signature to use to create the digital signature.
 * @param signerRefCert Certificate used to obtain an issuer and serial number.
 * @param authAttr Attributes to be signed. If this is null and the content type is not "Data", empty attributes are used.
 * @param unauthAttr Attributes not to be signed.
 *
 */
public void addSignature(Signature sig, Certificate signerRefCert, byte[] rand, Attributes authAttr, Attributes unauthAttr) throws SignatureException {
	// The signature algorithm name must map to both a digest name and a digest encryption name, or
	// a SignatureException is thrown before anything is changed.
	String dsaName = sig.getAlgorithm();

	// get the dig algorithm identifier
	String digAlg = AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestAlgorithms", dsaName);
	if (digAlg == null) throw new SignatureException(PKCS7LogFacility.format("SD_NoDigAlgFound", dsaName));
	DigestAlgorithmIdentifier dai = new DigestAlgorithmIdentifier(digAlg, null);

	// get the digest encryption algorithm identifier
	String encAlg = AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestEncryptionAlgorithms", dsaName);
	if (encAlg == null) throw new SignatureException(PKCS7LogFacility.format("SD_NoEncAlgFound", dsaName));
	DigestEncryptionAlgorithmIdentifier deai = new DigestEncryptionAlgorithmIdentifier(encAlg, null);

	// The signer certificate is appended on every call, with no check for one already present.
	addCert(signerRefCert);

	// Index 2 is the ContentInfo. Its first value is the content type, which decides below whether
	// authenticated attributes are forced.
	BaseContentInfo content = (BaseContentInfo)getValue(2);
	// Non-Data content always gets an authenticated attribute set, empty if none was given. For
	// Data content a null stays null, so SignerInfo leaves that optional member out.
	if ((authAttr == null) && !content.getValue(0).equals((AsnObjectId)AsnIdentifierMap.getObjectIdentifier(content.getTableName(0), "Data")))
		authAttr = new Attributes();

	// calculate the signature
	byte[] subd = calculateSignature(sig, digAlg, dai, authAttr, rand);

	// add to signerInfos
	SignerInfo si = new SignerInfo(
	    signerRefCert.getIssuerName(),
	    ((AsnInteger)signerRefCert.getTBSCertificate().
	    getValue(1)).
	    getBigInteger(),
	    dai,
	    deai,
	    subd,
	    authAttr,
	    unauthAttr
	);

	((SignerInfos)getValue(5)).addValue(si);
}

/**
 * Turns the checked exception into an error so it can be thrown from a static initializer.
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	}
	catch(ClassNotFoundException ex) {
		throw new NoClassDefFoundError(ex.getMessage());
	}
}

/**
 * Unlike the public overload, this never returns null and throws when no certificate matches.
 */
protected Certificate findCert(BaseSignerInfo baseSI, Certificate[] trustedCerts) throws SignatureException {
	SignerInfo si = (SignerInfo)baseSI;
	Certificate signerRefCert = findCert((IssuerAndSerialNumber)si.getValue(1), trustedCerts);
	if (signerRefCert != null)
		return signerRefCert;

	throw new SignatureException(PKCS7LogFacility.format("SD_NoCertMatched", si.getIssuer().toString(), si.getSerialNum().toString()));
}

/**
 * Searches the given certs first, then the embedded certificates. A match needs both the issuer
 * (TBS index 3) and the serial (TBS index 1) to be equal, and the first match wins. Returns null
 * when neither source matches.
 */
public Certificate findCert(IssuerAndSerialNumber issuer, Certificate[] certs) {
	Name signerName = issuer.getIssuer();
	AsnInteger serial = (AsnInteger)issuer.getValue(1);

	// see if signerName matches a Name in certs
	if (certs != null) {
		for (int n=0; n<certs.length; n++) {
			AsnSequence tbs = certs[n].getTBSCertificate();
			if (tbs.getValue(3).equals(signerName) &&
				tbs.getValue(1).equals(serial))
			{
				return certs[n];
			}
		}
	}

	// Look in optional certificates
	// see if signerName matches a Name in certs
	AsnSetOf optCerts = (ExtendedCertificatesAndCertificates)getValue(3);
	if (optCerts != null) {
		for (int n=0; n<optCerts.size(); n++) {
			Certificate cert = ((ExtendedCertificateOrCertificate)optCerts.getValue(n)).getCertificate();
			AsnSequence tbs = cert.getTBSCertificate();
			if (tbs.getValue(3).equals(signerName) &&
				tbs.getValue(1).equals(serial))
			{
				return cert;
			}
		}
	}

	return null;
}

public AsnObject getContent() {
	return ((ContentInfo)getValue(2)).getContent();
}

/**
 * The result is computed on the first call and then reused. Nothing here clears it, so content
 * changed afterwards is not reflected.
 */
protected byte[] getSigFood() throws SignatureException {
	if (sig_food == null) {
		byte[] b;
		try {
			// A missing ContentInfo or content surfaces as a NullPointerException, which is turned
			// into a SignatureException.
			b = ((ContentInfo)getValue(2)).getContent().encode(2);
		} catch(IOException ex) {
			PKCS7LogFacility.log(5, ex);
			throw new SignatureException(ex.toString());
		} catch (NullPointerException npe) {
			throw new SignatureException(PKCS7LogFacility.format("SD_NoContentFound"));
		}

		// Content present, but sig may be over raw data, not as SEQUENCE member
		int n=0;

		// skip the identifier octets (high tag number form included), then the length octets
		if ((b[n++] & 0x1f) == 31)
			while (b[n++] < 0);
		// The signature covers only the contents octets, so the identifier and length octets are
		// stripped. Example: 04 82 01 00 ... has a low tag (0x04 & 0x1f is 4), so n becomes 1.
		// 0x82 is negative as a byte, so the long length form adds 2 length octets and n becomes
		// 4. A short length such as 0x05 leaves n at 2.
		if (b[n++] < 0)
			n += b[n-1] & 0x7f;

		sig_food = new byte[b.length - n];
		System.arraycopy(b, n, sig_food, 0, sig_food.length);
	}
	return sig_food;
}

/**
 * Checks only the first SignerInfo. Any others are ignored.
 */
public boolean verifySignature(PublicKey key, byte[] rand) throws SignatureException {
	return verifySignature((SignerInfo)((SignerInfos)getValue(5)).getValue(0), key, rand);
}



}
