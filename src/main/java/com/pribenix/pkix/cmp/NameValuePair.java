/*
 * A two-member ASN.1 sequence of UTF-8 strings, with the name at index 0 and the value at index 1.
 * GeneralRequestInfos stores its entries as these pairs and reads them back through the two
 * getters.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnUTF8String;

public class NameValuePair extends AsnSequence {
  public static final String NAME = "Name";
  public static final String VALUE = "Value";
  
  static Class asnUTF8StringClass = null;
  
  /**
   * Both members share one class; the first ternary fills the cache, so the second finds it set
   * and the class is loaded only once.
   */
  private static AsnMember[] info = { 
     new AsnMember((asnUTF8StringClass != null) ? asnUTF8StringClass : 
           (asnUTF8StringClass = loadClass("com.pribenix.asn.AsnUTF8String")),
       NAME, false),
     new AsnMember((asnUTF8StringClass != null) ? asnUTF8StringClass : 
           (asnUTF8StringClass = loadClass("com.pribenix.asn.AsnUTF8String")),
        VALUE, true, null, 0) };

  public NameValuePair() {
    super(info);
  }
  
  public NameValuePair( AsnUTF8String name, AsnUTF8String value ) {
    super(info);
    setValue(0,name);
    // A null value leaves the second slot unset rather than storing null.
    if( value != null ) {
      setValue(1,value);
    }
  }
  
  static Class loadClass( String name ){
    try {
      return Class.forName(name);
    } catch( ClassNotFoundException cnfe ){
      throw new NoClassDefFoundError( cnfe.getMessage());
    }
  }
  
  public AsnUTF8String getName() {
    return (AsnUTF8String) getValue(0);
  }
  
  public AsnUTF8String getValue() {
    return (AsnUTF8String) getValue(1);
  }
}
