package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

import java.math.BigInteger;

/**
 * Validation Parameters used in Dsa key validation:
 * <p><pre>
 *		validationParms ::= SEQUENCE {
 *			seed		BIT STRING,
 *			pgenCounter INTEGER }
 * </pre>
 */
public class ValidationParams extends AsnSequence
{
public static final String SEED = "Seed";
public static final String COUNTER = "Counter";

private static AsnMember[] info = new AsnMember[] {
	new AsnMember(ValidationParams.asnBitStringClass!=null?ValidationParams.asnBitStringClass:(ValidationParams.asnBitStringClass=classForName("com.pribenix.asn.AsnBitString")), SEED, false),
	new AsnMember(ValidationParams.asnIntegerClass!=null?ValidationParams.asnIntegerClass:(ValidationParams.asnIntegerClass=classForName("com.pribenix.asn.AsnInteger")), COUNTER, false)
};
static Class asnBitStringClass;
static Class asnIntegerClass;

/**
 * Used to construct object from a parsed BER encoding.
 */
public ValidationParams() {
	super(info);
}

/**
 * Creates a parameters for key validation in DSA.
 */
public ValidationParams(BigInteger seed, int counter) {
	super(info);
	// toByteArray is two's complement, so a seed of 255 is stored as two bytes, 0x00 0xFF, sign
	// byte included.
	setValue(0, new AsnBitString(seed.toByteArray()));
	setValue(1, new AsnInteger(counter));
}

static Class classForName(String name) {
	try {
		return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

public int getCounter() {
	return ((AsnInteger)getValue(1)).getInt();
}

public BigInteger getSeed() {
	// Bytes are read as unsigned, so 255 comes back as 255, but a negative seed comes back
	// positive.
	return new BigInteger(1, ((AsnBitString)getValue(0)).getRawValue());
}

}
