/*
 * Represents the two-member SubjectPublicKeyInfo sequence, with the algorithm identifier at index
 * 0 and the key bit string at index 1. Constructors wrap their arguments into those two members,
 * and the accessors read them back by index with a cast. getKey turns the whole structure into a
 * JCA PublicKey: it encodes itself into an X509EncodedKeySpec, translates the algorithm name to a
 * KeyFactory name, and has that factory build the key.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSequence;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * SubjectPublicKeyInfo:
 * 
 * <br>
 * <pre>
 *     SubjectPublicKeyInfo ::= SEQUENCE {
 *          algorithm   AlgorithmIdentifer,
 *          publicKey   BIT STRING } 
 * </pre>
 *
 *
 * @see AlgorithmIdentifier
 */
public class SubjectPublicKeyInfo extends AsnSequence
{
public static final String ALGORITHM = "Public Key Algorithm"; // ID
public static final String KEY = "Public Key"; // BITSTRING

/**
 * Schema shared by every instance; array order fixes the indices used by setValue and getValue.
 * Each entry looks up its class on first use and caches it in the static fields below, which have
 * no initializer, so the values assigned here stay set.
 */
private static AsnMember[] info = new AsnMember[] {
	new AsnMember(SubjectPublicKeyInfo.publicKeyAlgorithmIdentifierClass!=null?SubjectPublicKeyInfo.publicKeyAlgorithmIdentifierClass:(SubjectPublicKeyInfo.publicKeyAlgorithmIdentifierClass=classForName("com.pribenix.pkix.pkix1explicit.PublicKeyAlgorithmIdentifier")), ALGORITHM, false),
	new AsnMember(SubjectPublicKeyInfo.asnBitStringClass!=null?SubjectPublicKeyInfo.asnBitStringClass:(SubjectPublicKeyInfo.asnBitStringClass=classForName("com.pribenix.asn.AsnBitString")), KEY, false)
};
static Class publicKeyAlgorithmIdentifierClass;
static Class asnBitStringClass;
static Class keyFactoryClass;

public SubjectPublicKeyInfo() {
	super(info);
}

public SubjectPublicKeyInfo(PublicKeyAlgorithmIdentifier algorithm, AsnBitString publicKey) {
	super(info);
	setValue(0, algorithm);
	setValue(1, publicKey);
}

public SubjectPublicKeyInfo(String algorithm, AsnObject parameters, byte[] publicKey) {
	this(new PublicKeyAlgorithmIdentifier(algorithm,parameters),new AsnBitString(publicKey));
}

public SubjectPublicKeyInfo(String algorithm, AlgorithmParameters parameters, byte[] publicKey) {
	this(new PublicKeyAlgorithmIdentifier(algorithm,parameters),new AsnBitString(publicKey));
}

public SubjectPublicKeyInfo(String algorithm, byte[] publicKey) {
	// The cast selects the AlgorithmParameters overload, since a bare null would match both it and
	// the AsnObject one.
	this(new PublicKeyAlgorithmIdentifier(algorithm,(AlgorithmParameters)null),new AsnBitString(publicKey));
}

public String getAlgorithm() {
	return ((AlgorithmIdentifier)getValue(0)).getAlgorithm();
}

public PublicKey getKey()
		throws NoSuchAlgorithmException
{
	try {
		return getKey(null);
	}
	catch (NoSuchProviderException e) {
		// The failure is logged and turned into an Error, so callers of this form only handle
		// NoSuchAlgorithmException.
		StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
		throw new Error(e.toString());
	}
}

public PublicKey getKey(String providerName) 
		throws NoSuchAlgorithmException, NoSuchProviderException
{
	try {
		// The spec gets this object's own encoding, because X509EncodedKeySpec takes the full
		// SubjectPublicKeyInfo rather than the bare key bits.
		X509EncodedKeySpec spec = new X509EncodedKeySpec(encode(2));
		// Maps the name from the PublicKeyAlgorithms table to the KeyFactoryAlgorithms table; when
		// there is no entry, the name is used unchanged.
		String algorithm = AsnAlgorithmMap.getName("PublicKeyAlgorithms","KeyFactoryAlgorithms",getAlgorithm());
		if (algorithm==null)
			algorithm = getAlgorithm();
		// A named provider goes through KeyFactory.getInstance, which throws
		// NoSuchProviderException if that provider is not installed; with null, SecurityUtils
		// picks the instance, and the KeyFactory class is cached the same way as the schema
		// classes.
		KeyFactory kf = providerName!=null?KeyFactory.getInstance(algorithm, providerName):(KeyFactory)SecurityUtils.getPreferredInstance(keyFactoryClass!=null?keyFactoryClass:(keyFactoryClass=classForName("java.security.KeyFactory")), algorithm);

		return kf.generatePublic(spec);
	}
	catch (AsnException e) {
		// Encoding and key-spec failures are both logged and reported as NoSuchAlgorithmException.
		StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
		throw new NoSuchAlgorithmException(e.toString());
	}
	catch (InvalidKeySpecException e) {
		StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
		throw new NoSuchAlgorithmException(e.toString());
	}
}

public String getObjectIdentifier() {
	return ((AlgorithmIdentifier)getValue(0)).getObjectIdentifier();
}

public AlgorithmParameters getParameters() {
	return ((AlgorithmIdentifier)getValue(0)).getParameters();
}

public AlgorithmParameters getParameters(String providerName) 
		throws NoSuchProviderException
{
	return ((AlgorithmIdentifier)getValue(0)).getParameters(providerName);
}

public byte[] getRawKey() {
	return ((AsnBitString)getValue(1)).getRawValue();
}

static Class classForName(String name) {
	try {
		return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

}
