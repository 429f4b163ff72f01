/*
 * Describes the Diffie-Hellman based MAC parameters as an ASN.1 sequence of a one-way-function
 * algorithm identifier at index 0 and a MAC algorithm identifier at index 1, with both member
 * classes looked up by name when the class initializes.
 */
package com.pribenix.security;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

/**
 * Parameters used for Diffie-Hellman Based Message Authentication Code
 * (MAC) used in the CMP protocol.
 *
 */
public class DHBMParameter extends AsnSequence {
  
    /** Component names */
  public final static String
      OWF	= "One way Function",
      MAC	= "Message Authentication Code";

  private final static AsnMember[]	info = {
    new AsnMember(DHBMParameter.owfAlgorithmIdentifierClass != null ? 
         DHBMParameter.owfAlgorithmIdentifierClass 
         : (owfAlgorithmIdentifierClass = loadClass(
          "com.pribenix.pkix.cmp.OWFAlgorithmIdentifier")), OWF, false),
    new AsnMember(DHBMParameter.macAlgorithmIdentifierClass != null ? 
         DHBMParameter.macAlgorithmIdentifierClass 
         : (macAlgorithmIdentifierClass = loadClass(
          "com.pribenix.security.MACAlgorithmIdentifier")), MAC, false)
  };
    /**
     * Assigned during the info initializer above; having no initializer of their own, they keep
     * those values.
     */
    static Class owfAlgorithmIdentifierClass;
  static Class macAlgorithmIdentifierClass;

    /**
     * ClassNotFoundException becomes NoClassDefFoundError so the lookup can run inside a static
     * initializer.
     */
    static Class loadClass (String className) {
      try {
    	  return Class.forName (className);
      } catch (ClassNotFoundException e) {
    	  throw new NoClassDefFoundError (e.getMessage());
      }
    }

  public DHBMParameter () {
    super (info);
  }
  
}
