/*
 * Models an ASN.1 sequence of an information type identifier and an accompanying value of any
 * type. All instances share one static two-member layout: the type at index 0, the value at index
 * 1. The constructor that takes a name resolves it through the CMPInformationTypes table and
 * throws IllegalArgumentException for a name not found there.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;

public class InfoTypeAndValue extends AsnSequence  {
  public static final String TABLE = "CMPInformationTypes";
  public static final String ID  = "Type";
  public static final String ANY = "Value";
  
  /**
   * These caches are still null when info is initialized, because static fields initialize in
   * textual order, so the first branch of each ternary is never taken.
   */
  static Class objectIdClass;
  static Class anyClass;
  
  /**
   * The getters and setValue calls depend on this order: index 0 for the type, index 1 for the
   * value.
   */
  private static AsnMember[] info = { 
      new AsnMember((objectIdClass != null) ? objectIdClass : 
          (objectIdClass = loadClass("com.pribenix.asn.AsnObjectId")), 
          ID, false),
      new AsnMember((anyClass != null) ? anyClass :
          (anyClass = loadClass("com.pribenix.asn.AsnAny")),
          ANY, true, null, 0) };

  public InfoTypeAndValue() {
    super(info);
  }
  
  public InfoTypeAndValue( AsnObjectId oid, AsnObject any ) {
    super(info);
    setValue(0,oid);
    // A null value leaves slot 1 unset instead of storing null.
    if( any != null ) {
      setValue(1,any);
    }
  }
  
  public InfoTypeAndValue( String oid, AsnObject any ) 
      throws IllegalArgumentException 
  {
    this( getOID(oid), any );
  }
  
  /**
   * Rethrows as an Error because this runs inside a static initializer, where a checked exception
   * cannot be thrown; failure stops the class from initializing.
   */
  static Class loadClass( String name ){
    try {
      return Class.forName(name);
    } catch( ClassNotFoundException cnfe ){
      throw new NoClassDefFoundError( cnfe.getMessage());
    }
  }
  
  public AsnObjectId getInfoType() {
    return (AsnObjectId) getValue(0);
  }
    
  public AsnObject getValue() {
    return (AsnObject) getValue(1);
  }
  
  private static final AsnObjectId getOID( String type ) 
      throws IllegalArgumentException 
  {
    AsnObjectId id = (AsnObjectId) 
        AsnIdentifierMap.getObjectIdentifier(TABLE,type);
    if( id == null ) 
    {
      throw new IllegalArgumentException(CMPLogFacility.getString(
                  "CMP_NoSuchType", new Object[] { type, TABLE }));
    }
    return id;
  }
  
  /**
   * The version is ignored; every version maps to the same table.
   */
  public String getTableName( int version ) {
    return TABLE;
  }
}
