/*
 * Describes a three-field SEQUENCE: a URL as an IA5String, an integer number and a generalized
 * time. Each field carries its own tag, 0 to 2, and a final flag of true. The classes are loaded
 * by name and cached at class initialization.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class CrlID extends AsnSequence {

  public static final String CRL_URL = "crl url";
  public static final String CRL_NUMBER = "crl number";
  public static final String CRL_TIME = "crl time";

  /**
   * Tag numbers 0, 1 and 2 keep the three fields apart; each number belongs to one entry in info.
   */
  public static final AsnTag tagUrl = new AsnTag(0L, false);
  public static final AsnTag tagNum = new AsnTag(1L, false);
  public static final AsnTag tagTime = new AsnTag(2L, false);

  private static AsnMember[] info = {
      new AsnMember((CrlID.asnIA5StringClass != null) ? CrlID.asnIA5StringClass : (asnIA5StringClass =
              classForName("com.pribenix.asn.AsnIA5String")), CRL_URL, tagUrl, true),
      new AsnMember((CrlID.asnIntegerClass != null) ? CrlID.asnIntegerClass :
              (asnIntegerClass = classForName("com.pribenix.asn.AsnInteger")),
              CRL_NUMBER, tagNum, true),
      new AsnMember((CrlID.asnGeneralizedTimeClass != null) ? CrlID.asnGeneralizedTimeClass :
              (asnGeneralizedTimeClass = classForName("com.pribenix.asn.AsnGeneralizedTime")),
              CRL_TIME, tagTime, true)
  };

  static Class asnIA5StringClass;
  static Class asnIntegerClass;
  static Class asnGeneralizedTimeClass;

  public CrlID() {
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
