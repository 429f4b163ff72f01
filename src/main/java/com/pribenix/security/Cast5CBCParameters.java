/*
 * Encodes CAST5 CBC parameters as an ASN.1 sequence whose member 0 is the IV octet string and
 * member 1 the key length integer; the constructors check the key length before storing it.
 */
package com.pribenix.security;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

/**
 * Definition of the AlgorithmIdentifier.parameter field for the CAST5
 * algorithm in CBC mode.
 *
 */
public class Cast5CBCParameters	extends AsnSequence {
  
    /** Component names */
  public final static String
      IV		= "Initialization Vector",
      KEY_LEN		= "Key Length";

  private final static AsnMember[]	info = {
   new AsnMember(Cast5CBCParameters.octetStringClass != null ? Cast5CBCParameters.octetStringClass
	 : (octetStringClass = loadClass("com.pribenix.asn.AsnOctetString")), IV,
		new AsnOctetString()),
   new AsnMember(Cast5CBCParameters.integerClass != null ? Cast5CBCParameters.integerClass : 
         (integerClass = loadClass("com.pribenix.asn.AsnInteger")), KEY_LEN, false)
  };
  /**
   * These fields have no initializer, so the values loadClass assigns to them while info is built
   * earlier in static initialization are kept.
   */
  static Class octetStringClass;
    static Class integerClass;

  public Cast5CBCParameters() {
    super (info);
  }
  
  public Cast5CBCParameters (int key_length) {
    super (info);
    // Accepts 40 to 128 in steps of 8: 64 passes, 60 fails because 60&7 is 4, and 136 fails the
    // upper bound.
    if (key_length < 40 || key_length > 128
	|| (key_length&7) != 0)
      throw new IllegalArgumentException
	  (SecurityLogFacility.getString
	   ("C5_IllegalKeySize", new Object[] {new Integer(key_length)}));
    setValue (1, new AsnInteger(key_length));
  }
  
  public Cast5CBCParameters (int key_length, byte[] iv) {
    this (key_length);
    if (iv != null)
      setValue (0, new AsnOctetString(iv));
  }
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error that may be
     * thrown from a static field initializer.
     */
    static Class loadClass (String className) {
      try {
	  return Class.forName (className);
      } catch (ClassNotFoundException e) {
	  throw new NoClassDefFoundError (e.getMessage());
      }
    }

  
  public byte[] getIV () {
    return ((AsnOctetString) getValue(0)).getValue();
  }
  
  public int getKeyLength () {
    return ((AsnInteger) getValue (1)).getInt();
  }
  
}
