/*
 * Holds the CMP IDEA CBC parameters as a one-member ASN.1 sequence carrying an 8-byte
 * initialization vector.
 */
package com.pribenix.security;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

/**
 * Definition of the CMP IDEA CBC algorithm parameters.
 *
 */
public class IDEACBCPar extends AsnSequence {
  
  public final static String IV = "Initialization Vector";
    
  private final static AsnMember[]
      info = {
   new AsnMember(IDEACBCPar.octetStringClass != null ? IDEACBCPar.octetStringClass : 
         (octetStringClass = loadClass("com.pribenix.asn.AsnOctetString")), 
          IV, true)
  };
  /**
   * Set by loadClass while info is built; with no initializer here, that value is kept.
   */
  static Class octetStringClass;
        static Class loadClass (String className) {
          try {
      	      return Class.forName (className);
          } catch (ClassNotFoundException e) {
      	      throw new NoClassDefFoundError (e.getMessage());
          }
  }
  
  public IDEACBCPar() {
    super (info);
  }
  
  /**
   * A null iv leaves the member unset, and any length other than 8 is rejected, so new byte[16]
   * throws IllegalArgumentException.
   */
  public IDEACBCPar (byte iv[]) {
    super (info);
    if (iv==null) return; 
    if (iv.length != 8)
      throw new IllegalArgumentException (SecurityLogFacility.getString
	("ICP_IllegalIvSize", new Object[] {new Integer(iv.length)}));
      setValue (0, new AsnOctetString(iv));
  }
   
  /**
   * Returns null while getValue(0) gives null, as when no IV has been set.
   */
  public byte[] getIV() {
    AsnOctetString	iv = (AsnOctetString) getValue (0);
    return iv!=null ? iv.getValue() : null;
  }

  
}
