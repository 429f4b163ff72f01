/*
 * An algorithm identifier whose names resolve through the OWFAlgorithms table; the constructor
 * that takes a name looks it up there.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

public class OWFAlgorithmIdentifier extends AlgorithmIdentifier  {
  public static final String TABLE = "OWFAlgorithms";
  
  public OWFAlgorithmIdentifier(){
  }

  public OWFAlgorithmIdentifier( AsnObjectId oid, AsnObject params ){
    super( oid, params );
  }

  public OWFAlgorithmIdentifier( String name, AlgorithmParameters params ) {
    super( getOID(name,TABLE), params );
  }
  
  /**
   * Every version reports the same table.
   */
  @Override
  public String getTableName( int version ){
    return TABLE;
  }


}
