package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnInteger;

/**
 * Version number used for multipurpose structures, such as certificate and CRL.
 * Specifies valid values through constants.  This class is just an {@code AsnInteger}
 * subclass
 * 
 */
public class Version extends AsnInteger
{
/**
 * Version values used in certificate and CRL.
 */
public static final int VERSION_1 = 0;
/**
 * Encoded values are one less than the version number: v2 encodes as 1, v3 as 2.
 */
public static final int VERSION_2 = 1;
public static final int VERSION_3 = 2;

/**
 * Used to create empty {@code Version} to fill in when decoding.
 */
public Version() {
}

/**
 * Creates a version object of {@code AsnInteger} subclass
 * 
 * @param	version		indicates the version of the structure
 */
public Version(int version) {
	super(version);
}

}
