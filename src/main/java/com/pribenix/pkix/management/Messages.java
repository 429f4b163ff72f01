/*
 * Base for typed message containers. Slot 0 holds an object identifier naming the kind, and slot 1
 * holds a MessageList of IdentifiedMessage entries. Subclasses supply the identifier. The list
 * methods tolerate an empty slot 1: adding creates the list, and reading treats the slot as empty.
 */
package com.pribenix.pkix.management;

import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.MessageException;
import com.pribenix.pkix.TypeAndValueMessage;

public abstract class Messages extends TypeAndValueMessage {

  public Messages(AsnObjectId type) {
    super();
    setValue(0, type);
    setValue(1, new MessageList());
  }

  public Messages(AsnObjectId type, TypeAndValueMessage msg) {
    super();
    // A type mismatch throws with a localized message; for example, an UploadMessages value cannot
    // be adopted as a ListRequestReply.
    if (!msg.getInfoType().equals(type)) {
      throw new IllegalArgumentException(
              ManagementLogFacility.getString("Management_InvalidType"));
    }
    setValue(0, msg.getInfoType());
    // The casts in the methods below require msg's value to be a MessageList; otherwise they throw
    // ClassCastException.
    setValue(1, msg.getValue());
  }

  public void addMessage(IdentifiedMessage msg) {
    AsnSequenceOf v = (MessageList) getValue(1);
    // Creates the list on first add when slot 1 is still null.
    if (v == null) {
      v = new MessageList();
      setValue(1, v);
    }
    v.addValue(msg);
  }

  public IdentifiedMessage getMessage(int index)
          throws MessageException {
    AsnSequenceOf v = (MessageList) getValue(1);
    // A null list yields null for any index.
    if (v == null) {
      return null;
    }
    return (IdentifiedMessage) v.getValue(index);
  }

  public int size() {
    AsnSequenceOf v = (MessageList) getValue(1);
    if (v == null) {
      return 0;
    }
    return v.size();
  }


}
