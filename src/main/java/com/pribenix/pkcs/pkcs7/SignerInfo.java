package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Name;

import java.math.BigInteger;

/**
 * ASN.1		
 * <p>
 * SignerInfo:: = SEQUENCE {		
 * Version,		
 * IssuerAndSerialNumber,		
 * digestAlgorithm DigestAlgorithmIdentifier,	<BR>
 * 
 * authenticatedAttributes [ 0 ] AuthenticatedAttributes		
 * tag [ 0 ] IMPLICIT SET OF	Attribute,	<BR>
 * 	
 * digestEncryptionAlgorithm DigestEncryptionAlgorithmIdentifier,	<BR>
 * encryptedDigest EncryptedDigest,	digest, encrypted using digestEncryptionAlgorithm	<BR>
 * unauthenticatedAttributes [ 1 ] UnauthenticatedAttributes	<BR>
 * tag [ 1 ] IMPLICIT SET OF	Attribute	<BR>
 * }	
 * <p>
 * AuthenticatedAttributes ::= IgnorableAttributes	<BR>
 * <p>
 * UnauthenticatedAttributes ::= IgnorableAttributes	<BR>	
 * <p>
 * IgnorableAttributes ::= SET OF Attribute		<BR>
 *
 * Attribute ::= SEQUENCE {	<BR>
 * type AttributeType, AttributeType is Object Identifier tag	<BR>
 * value AttributeValueSet	<BR>
 * }	<BR>
 * <p>
 * AttributeValueSet ::= SET OF		AttributeType is Object Identifier tag	<BR>
 * AnyTypeDefinedInDerivedStandards	
 */
public class SignerInfo extends BaseSignerInfo {
	public static final String VERSION = "Version";
	public static final String SERIAL = "Issuer and Serial Number";
	public static final String DIGEST_ALG = "Digest Algorithm";
	public static final String AUTH_ATTRIBUTES = "Authenticated Attributes";
	public static final String DIGEST_CIPHER_ALG = "Digest Encryption Algorithm";
	public static final String ENCRYPTED_DIGEST = "Encrypted Digest";
	public static final String UNAUTH_ATTRIBUTES = "Unauthenticated Attributes";

	/**
	 * Tag numbers 0 and 1 tell apart the two optional members that share the IgnorableAttributes
	 * type.
	 */
	public static final AsnTag tagAuthAttributes = new AsnTag(0L, false);
	public static final AsnTag tagUnauthAttributes = new AsnTag(1L, false);

	/**
	 * The order fixes the indices used by the constructors: 0 version, 1 issuer and serial, 2
	 * digest algorithm, 3 authenticated attributes, 4 digest encryption algorithm, 5 encrypted
	 * digest, 6 unauthenticated attributes. Members 3 and 6 may be absent.
	 */
	private static AsnMember[] info = {
		new AsnMember(
		(SignerInfo.asnIntegerClass != null) ? SignerInfo.asnIntegerClass : (SignerInfo.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")),
			VERSION, false),
		new AsnMember(
		(SignerInfo.issuerAndSerialNumberClass != null) ? SignerInfo.issuerAndSerialNumberClass : (SignerInfo.issuerAndSerialNumberClass = classForName("com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber")),
			SERIAL, false),
		new AsnMember(
		(SignerInfo.digestAlgorithmIdentifierClass != null) ? SignerInfo.digestAlgorithmIdentifierClass : (SignerInfo.digestAlgorithmIdentifierClass = classForName("com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier")),
			DIGEST_ALG, false),
		new AsnMember(
		(SignerInfo.ignorableAttributesClass != null) ? SignerInfo.ignorableAttributesClass : (SignerInfo.ignorableAttributesClass = classForName("com.pribenix.pkcs.pkcs7.IgnorableAttributes")),
			AUTH_ATTRIBUTES, tagAuthAttributes, true),	// tagged optional Authenticated Attributes
		new AsnMember(
		(SignerInfo.digestEncryptionAlgorithmIdentifierClass != null) ? SignerInfo.digestEncryptionAlgorithmIdentifierClass : (SignerInfo.digestEncryptionAlgorithmIdentifierClass = classForName("com.pribenix.pkcs.pkcs7.DigestEncryptionAlgorithmIdentifier")),
			DIGEST_CIPHER_ALG, false),
		new AsnMember(
		(SignerInfo.asnOctetStringClass != null) ? SignerInfo.asnOctetStringClass : (SignerInfo.asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")),
			ENCRYPTED_DIGEST, false),
		new AsnMember(
		(SignerInfo.ignorableAttributesClass != null) ? SignerInfo.ignorableAttributesClass : (SignerInfo.ignorableAttributesClass = classForName("com.pribenix.pkcs.pkcs7.IgnorableAttributes")),
			UNAUTH_ATTRIBUTES, tagUnauthAttributes, true)	// tagged optional Unauthenticated Attributes
	};


	/**
	 * Filled on first use by the initializer of info. ignorableAttributesClass is shared by
	 * members 3 and 6.
	 */
	static Class asnIntegerClass;
	static Class issuerAndSerialNumberClass;
	static Class digestAlgorithmIdentifierClass;
	static Class ignorableAttributesClass;
	static Class digestEncryptionAlgorithmIdentifierClass;
	static Class asnOctetStringClass;

/**
 * Creates a SignerInfo.
 */
public SignerInfo() {
	super(info);
}

/**
 * Creates a SignerInfo.
 *
 * @param i Issuer of signing cert; passed to IssuerAndSerialNumber
 * @param s Serial number corresponding to i; passed to IssuerAndSerialNumber
 * @param dai digesalgorithmidentifier used
 * @param dei digestencryptionalgorithmidentifier used
 * @param sig digital signature to sign digest
 */
public SignerInfo(Name i, BigInteger s, DigestAlgorithmIdentifier dai, DigestEncryptionAlgorithmIdentifier dei, byte[] sig)
{
	this(i, s, dai, dei, sig, null, null);
}

/**
 * Creates a SignerInfo.
 *
 * @param i Issuer of signing cert; passed to IssuerAndSerialNumber
 * @param s Serial number corresponding to i; passed to IssuerAndSerialNumber
 * @param dai digesalgorithmidentifier used
 * @param dei digestencryptionalgorithmidentifier used
 * @param sig digital signature to sign digest
 * @param aa authenticated attributes
 * @param ua unauthenticated attributes
 */
public SignerInfo(Name i, BigInteger s, DigestAlgorithmIdentifier dai, DigestEncryptionAlgorithmIdentifier dei, byte[] sig, Attributes aa, Attributes ua)
{
	// The version is always set to 1 here.
	super(info);

	// initialize the member variables
	setValue(0, new AsnInteger(1));	// Version

	// Issuer and serial are packed into one member at index 1. getIssuer and getSerialNum read
	// them back from it.
	setValue(1, new IssuerAndSerialNumber(i, s));

	setValue(2, dai);

	// Null leaves the member absent. An empty Attributes makes it present but empty, which is a
	// different encoding.
	if (aa != null)
		setValue(3, new IgnorableAttributes(aa));

	setValue(4, dei);

	// The signature bytes are stored as given, wrapped in an octet string.
	setValue(5, new AsnOctetString(sig));

	if (ua != null)
		setValue(6, new IgnorableAttributes(ua));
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

public Name getIssuer() {
	return ((IssuerAndSerialNumber)getValue(1)).getIssuer();
}

public BigInteger getSerialNum() {
	return ((IssuerAndSerialNumber)getValue(1)).getSerialNum();
}



}
