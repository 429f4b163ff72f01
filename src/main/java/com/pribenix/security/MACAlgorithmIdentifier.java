/*
 * Identifies a MAC algorithm by an OID looked up in the MACAlgorithms table; getTableName returns
 * that table whatever the version.
 */
package com.pribenix.security;

import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * Identifies the MAC algorithm of a password- or Diffie-Hellman-based MAC (CMP).
 */
public class MACAlgorithmIdentifier extends AlgorithmIdentifier  {
  public static final String TABLE = "MACAlgorithms";

  public MACAlgorithmIdentifier(){
  }

  public MACAlgorithmIdentifier( AsnObjectId oid, AsnObject params ){
    super( oid, params );
  }

  /**
   * Resolves the name to its OID through the same table before the base constructor stores it with
   * the parameters.
   */
  public MACAlgorithmIdentifier( String name, AlgorithmParameters params ) {
    super( getOID(name,TABLE), params );
  }

  @Override
  public String getTableName( int version ){
    return TABLE;
  }
}
