package com.pribenix.pkix.cmp;

/**
 * This package contains classes for RFC the Internet X.509 Public Key Infrastructure Certificate Management Protocol (CMP), RFC2510.
 * <p/>
 * Creation of objects is being made along with calling the constructor for each object.<BR>
 * To set the members in an ASN.1 constructed object (SEQUENCE, SEQUENCE OF, SET, SET OF, CHOICE) or the value in
 * a simple object (INTEGER, OCTET STRING e.g.) call the setValue() method. For SEQUENCE, SET and CHOICE a string
 * representing the object is required as argument. For SEQUENCE OF, and SET OF the zero indexed position has to
 * be set. The constant variables set for every constructed object must be used. The same applies when reading
 * current values using the getValue() method.<BR>
 * The constructed objects have getXXX() methods where the corresponding object is returned. For members which have the primitive
 * object as members (i.e. they are not constructed) there are methods for return the value immediate in the simple object.<BR>
 * Object Identifiers are set and read using AsnOid instances and are handled by corresponding putXXX() and getXXX()
 * methods.<BR>
 * When putting an object instance to a sequence set or choice list list methods using the prefix set... are provided. 
 * E.g. to get the decodeList in the DistributionPointName use the method setDecodeList(DecodedList).
 * <p/>
 * The object is encoded towards an out stream by using the encode(OutputStream) method.<BR>
 * The object is decoded when using the decode(InputStream) method.<BR>
 * Also, to get the entire structure as encoded bytes use the getEncoded() method.<BR>
 * 
 */
public interface CMPPackage
{
	/** If true the objects in the package are automatically encode and decoded. */
	public static final boolean ENCODING = true;
}
