/*
 * Models a five-field ASN.1 SEQUENCE: an octet-string identifier, an integer identifier, two
 * PKIMessage values (the message and the original message) and an AttributeTypeAndValues block.
 * The member table is built once at class initialization, with each field's class loaded by name
 * and cached in the static fields below. Both constructors hand that table to AsnSequence. The
 * accessors then read and write fields by position 0 to 4, so the table order and those indices
 * must stay in step.
 */
package com.pribenix.pkix.management;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.cmp.PKIMessage;
import com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues;

public class IdentifiedMessage extends AsnSequence {
  public static final String IDENTIFIER = "Identifier";
  public static final String IDENTIFIER2 = "Identifier2";
  public static final String MESSAGE = "Message";
  public static final String ORIG_MESSAGE = "OrigMessage";
  public static final String ADD_INFO = "AdditionalInfo";

  /**
   * Entry order is field order. The Class fields below are still null while this initializer runs,
   * so each entry calls classForName and stores the result. The fourth entry then finds
   * pkiMessageClass already set by the third and reuses it.
   */
  private static AsnMember[] info = {
      new AsnMember((IdentifiedMessage.asnOctetStringClass != null) ? IdentifiedMessage.asnOctetStringClass : (asnOctetStringClass =
              classForName("com.pribenix.asn.AsnOctetString")), IDENTIFIER, false),
      new AsnMember((IdentifiedMessage.asnIntegerClass != null) ? IdentifiedMessage.asnIntegerClass : (asnIntegerClass =
              classForName("com.pribenix.asn.AsnInteger")), IDENTIFIER2, false),
      new AsnMember((IdentifiedMessage.pkiMessageClass != null) ? IdentifiedMessage.pkiMessageClass : (pkiMessageClass =
              classForName("com.pribenix.pkix.cmp.PKIMessage")), MESSAGE, false),
      new AsnMember((IdentifiedMessage.pkiMessageClass != null) ? IdentifiedMessage.pkiMessageClass : (pkiMessageClass =
              classForName("com.pribenix.pkix.cmp.PKIMessage")), ORIG_MESSAGE, false),
      new AsnMember((IdentifiedMessage.attributeTypeAndValuesClass != null) ? IdentifiedMessage.attributeTypeAndValuesClass :
              (attributeTypeAndValuesClass =
                      classForName("com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues")),
              ADD_INFO, false)
  };

  /**
   * Caches filled as a side effect of building info. They have no initializer of their own, so
   * being declared after info does not reset them.
   */
  static Class asnOctetStringClass;
  static Class asnIntegerClass;
  static Class pkiMessageClass;
  static Class attributeTypeAndValuesClass;

  public IdentifiedMessage() {
    super(info);
  }

  public IdentifiedMessage(byte[] identifier, int identifier2, PKIMessage message,
                           PKIMessage origMessage, AttributeTypeAndValues addInfo) {
    super(info);
    // Slots are filled in table order; the int identifier is wrapped as an AsnInteger.
    setValue(0, new AsnOctetString(identifier));
    setValue(1, new AsnInteger(identifier2));
    setValue(2, message);
    setValue(3, origMessage);
    // A null addInfo becomes an empty AttributeTypeAndValues, so this constructor never leaves
    // slot 4 null.
    if (addInfo == null) {
      addInfo = new AttributeTypeAndValues();
    }
    setValue(4, addInfo);
  }

  // Helper method for static class initialization
  static Class classForName(String className) {
    // A missing class becomes a NoClassDefFoundError. Because it is an Error, it propagates out of
    // static initialization unwrapped and the class fails to initialize.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Each getter casts its slot without checking, so a slot holding another type throws
   * ClassCastException.
   */
  public AttributeTypeAndValues getAdditionalInfo() {
    return (AttributeTypeAndValues) getValue(4);
  }

  public byte[] getIdentifier() {
    return ((AsnOctetString) getValue(0)).getValue();
  }

  public int getIdentifier2() {
    return ((AsnInteger) getValue(1)).getInt();
  }

  public PKIMessage getMessage() {
    return (PKIMessage) getValue(2);
  }

  public PKIMessage getOriginalMessage() {
    return (PKIMessage) getValue(3);
  }

  /**
   * Replaces only slot 2; the original message in slot 3 is left as it was.
   */
  public void setMessage(PKIMessage message) {
    setValue(2, message);
  }

}
