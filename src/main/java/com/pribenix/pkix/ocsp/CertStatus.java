/*
 * A three-way CHOICE told apart by tags 0, 1 and 2. The good and unknown alternatives both carry
 * AsnNull, so only the tag separates them, while the revoked alternative carries RevokedInfo. The
 * class is resolved by name at class initialization.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;

public class CertStatus extends AsnChoice {

  public static final String GOOD = "Good";
  public static final String REVOKED_INFO = "Revoked Information";
  public static final String UNKNOWN = "Unknown";

  /**
   * All three tags pass false and must keep distinct numbers, since the two AsnNull alternatives
   * differ only here.
   */
  public static final AsnTag tagGood =
          new AsnTag(0L, false);
  public static final AsnTag tagRevokedInfo =
          new AsnTag(1L, false);
  public static final AsnTag tagUnknown =
          new AsnTag(2L, false);

  /**
   * The first entry loads asnNullClass; the third finds it set and reuses it.
   */
  private static AsnMember[] members = {
      new AsnMember((CertStatus.asnNullClass != null) ? CertStatus.asnNullClass : (asnNullClass = classForName("com.pribenix.asn.AsnNull")),
              GOOD, tagGood, false),
      new AsnMember((CertStatus.revokedInfoClass != null) ? CertStatus.revokedInfoClass : (revokedInfoClass = classForName("com.pribenix.pkix.ocsp.RevokedInfo")),
              REVOKED_INFO, tagRevokedInfo, false),
      new AsnMember((CertStatus.asnNullClass != null) ? CertStatus.asnNullClass : (asnNullClass = classForName("com.pribenix.asn.AsnNull")),
              UNKNOWN, tagUnknown, false)
  };

  static Class asnNullClass;
  static Class revokedInfoClass;

  public CertStatus() {
    super(members);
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
