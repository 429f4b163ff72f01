/*
 * A SEQUENCE OF KeyEncryptionAlgorithmIdentifier elements built on one shared member template.
 * Instances start empty, hold one identifier, or take the non-null entries of an array.
 * checkConstraint rejects a list with no elements, and the accessors read elements back by index
 * or copy them all out.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;

public class KeyEncryptionAlgorithmIdentifiers extends AsnSequenceOf {
  public static final String VALUE="Algorithm Identifiers";
  
  static Class keyEncryptionAlgorithmIdentifierClass;
  
  /**
   * The cache field is null while this initializer runs, so the class is always loaded by name
   * here.
   */
  private static AsnMember info =
                new AsnMember(( keyEncryptionAlgorithmIdentifierClass != null ) ?
                                keyEncryptionAlgorithmIdentifierClass : 
                                ( keyEncryptionAlgorithmIdentifierClass = 
                                     loadClass( "com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier")),
                              VALUE, false);
  public KeyEncryptionAlgorithmIdentifiers() {
    super(info);
  }

  public KeyEncryptionAlgorithmIdentifiers( KeyEncryptionAlgorithmIdentifier kf ) {
    this();
    addValue(kf);
  }
  
  /**
   * Null entries are skipped, so for three entries with one null the list holds two; a null array
   * throws NullPointerException.
   */
  public KeyEncryptionAlgorithmIdentifiers( KeyEncryptionAlgorithmIdentifier[] kfs ) {
    this();
    for( int i=0; i<kfs.length; i++ ) {
      if( kfs[i] != null ){
        addValue(kfs[i]);
      }
    }
  }
  
  /**
   * A valid list needs at least one element; size 0 raises AsnException with a message from
   * CMPLogFacility.
   */
  protected void checkConstraint() throws AsnException {
    if( size() < 1 ) {
      throw new AsnException(CMPLogFacility.getString("CMP_NoAlgorithms"));
    }
  }
  
  static Class loadClass( String name ){
    try {
      return Class.forName(name);
    } catch( ClassNotFoundException cnfe ) {
      throw new NoClassDefFoundError( cnfe.getMessage());
    }
  }
  
  public KeyEncryptionAlgorithmIdentifier getIdentifier( int i ) {
    return (KeyEncryptionAlgorithmIdentifier) getValue(i);
  }
  
  /**
   * The array is sized to the count at call time, so elements added later do not show up in it.
   */
  public KeyEncryptionAlgorithmIdentifier[] getIdentifiers() {
    KeyEncryptionAlgorithmIdentifier[] kfs = new KeyEncryptionAlgorithmIdentifier[members.size()];
    members.copyInto(kfs);
    return kfs;
  }

}
