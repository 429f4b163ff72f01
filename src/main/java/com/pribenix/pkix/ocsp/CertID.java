/*
 * Describes a four-field SEQUENCE: a hash algorithm identifier, issuer name and issuer key hashes
 * as octet strings, and an integer serial number. The member table is built once at class
 * initialization, loading each class by name and caching it in the static fields below.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class CertID extends AsnSequence {

  public static final String HASH_ALGORITHM = "Certificate Identifier";
  public static final String NAME_HASH = "Issuer Name Hash";
  public static final String KEY_HASH = "Issuer Key Hash";
  public static final String SERIAL_NUMBER = "Serial Number";

  /**
   * The second entry loads asnOctetStringClass; the third finds it set and reuses it.
   */
  private static AsnMember[] info = {
      new AsnMember((CertID.algorithmIdentifierClass != null) ? CertID.algorithmIdentifierClass :
              (algorithmIdentifierClass = classForName(
                      "com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier")),
              HASH_ALGORITHM, false),
      new AsnMember((CertID.asnOctetStringClass != null) ? CertID.asnOctetStringClass :
              (asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")),
              NAME_HASH, false),
      new AsnMember((CertID.asnOctetStringClass != null) ? CertID.asnOctetStringClass :
              (asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")),
              KEY_HASH, false),
      new AsnMember((CertID.asnIntegerClass != null) ? CertID.asnIntegerClass :
              (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")),
              SERIAL_NUMBER, false)
  };

  /**
   * Filled as a side effect of building info; having no initializer, these declarations leave the
   * values in place.
   */
  static Class algorithmIdentifierClass;
  static Class asnOctetStringClass;
  static Class asnIntegerClass;

  public CertID() {
    super(info);
  }

  // Helper method for static class initialization
  static Class classForName(String className) {
    // Turns a missing class into a NoClassDefFoundError, which makes class initialization fail.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
