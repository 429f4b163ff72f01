/*
 * A SEQUENCE OF whose element type is IdentifiedMessage, resolved by name at class initialization.
 * Messages keeps one of these in its value slot.
 */
package com.pribenix.pkix.management;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class MessageList extends AsnSequenceOf {
  public static final String VALUE = "Identified Message List";

  private static AsnMember info =
          new AsnMember((MessageList.identifiedMessageClass != null) ? MessageList.identifiedMessageClass :
                  (identifiedMessageClass = classForName(
                          "com.pribenix.pkix.management.IdentifiedMessage")), VALUE, false);
  static Class identifiedMessageClass;

  /**
   * Constructs an empty message list.
   */
  public MessageList() {
    super(info);
  }

  /**
   * Starts the list with msg as its first element.
   */
  public MessageList(IdentifiedMessage msg) {
    super(info);
    setValue(0, msg);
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
