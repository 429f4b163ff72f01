/*
 * A SEQUENCE OF object identifiers on one shared member template. Instances start empty, hold one
 * identifier, or take the non-null entries of an array. checkConstraint rejects an empty list, and
 * the accessors return one identifier by index or all of them.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequenceOf;

public class ObjectIdentifiers extends AsnSequenceOf {
  public static final String VALUE="Identifiers";
  
  static Class asnObjectIdClass;
  
  /**
   * The cache is still null when this runs, so the class is always loaded here.
   */
  private static AsnMember info = new AsnMember(
                               ( asnObjectIdClass != null ) ?
                               asnObjectIdClass : 
                               ( asnObjectIdClass = loadClass("com.pribenix.asn.AsnObjectId")), VALUE, false);
  public ObjectIdentifiers() {
    super(info);
  }

  public ObjectIdentifiers( AsnObjectId oid ) {
    this();
    addValue(oid);
  }
  
  /**
   * Null entries are skipped, so the list can end up shorter than the array, even empty.
   */
  public ObjectIdentifiers( AsnObjectId[] oids ) {
    this();
    for( int i=0; i<oids.length; i++ ) {
      if( oids[i] != null ){
        addValue(oids[i]);
      }
    }
  }
  
  /**
   * Needs at least one identifier; an empty list raises AsnException.
   */
  protected void checkConstraint() throws AsnException {
    if( size() < 1 ) {
      throw new AsnException(CMPLogFacility.getString("CMP_NoOId"));
    }
  }
  
  static Class loadClass( String name ){
    try {
      return Class.forName(name);
    } catch( ClassNotFoundException cnfe ) {
      throw new NoClassDefFoundError( cnfe.getMessage());
    }
  }
  
  public AsnObjectId getIdentifier( int i ) {
    return (AsnObjectId) getValue(i);
  }
  
  /**
   * The array is a copy sized at call time; identifiers added later are not in it.
   */
  public AsnObjectId[] getIdentifiers() {
    AsnObjectId[] oids = new AsnObjectId[members.size()];
    members.copyInto(oids);
    return oids;
  }

}
