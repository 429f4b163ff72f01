/*
 * A SEQUENCE OF object identifiers, with the element class resolved by name at class
 * initialization. The second constructor starts an empty list through this() and then appends one
 * identifier.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequenceOf;

public class AcceptableResponses extends AsnSequenceOf {
  public static final String VALUE = "Identifier List";

  private static AsnMember info =
          new AsnMember((AcceptableResponses.asnObjectIdClass != null) ? AcceptableResponses.asnObjectIdClass :
                  (asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")), VALUE, false);
  static Class asnObjectIdClass;

  /**
   * Constructs an empty identifier list.
   */
  public AcceptableResponses() {
    super(info);
  }

  public AcceptableResponses(AsnObjectId valueToAdd) {
    this();
    this.addValue(valueToAdd);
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
