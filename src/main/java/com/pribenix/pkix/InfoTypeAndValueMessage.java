package com.pribenix.pkix;

import com.pribenix.pkix.cmp.GenMsgContent;
import com.pribenix.pkix.cmp.InfoTypeAndValue;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * This <code>Message</code> object is the base for the general message
 * and general reply PKI Messages.
 * 
 * @see com.pribenix.pkix.cmp.PKIBody
 */
public abstract class InfoTypeAndValueMessage extends Message {
  /**
   * Holds the request or reply content, depending on the subclass. setBody replaces it with the
   * decoded content.
   */
  protected GenMsgContent request;

  /**
   * Constructs a general message with the the given wrapped object.
   * 
   * @param req Package predefined object
   */
  public InfoTypeAndValueMessage(GenMsgContent req) {
    this.request = req;
  }

  /**
   * Adds a new information object. The <code>TypeAndValueMessage</code> object
   * is the wrapper object for the <code>InfoTypeAndValue</code> object.
   * 
   * @param info A TypeAndValue message parameter
   */
  public void addInfo(TypeAndValueMessage info) {
    if (info == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_InfoParameter"));
    }

    // Appending at size() means getInfo indices follow the order entries were added.
    request.setValue(request.size(), info);
  }

  /**
   * Gets the number of information objects.
   * 
   * @return The number of objects added so far
   */
  public int countInfo() {
    return request.size();
  }

  /**
   * Gets the ASN.1 PKIBody object representing this message.
   * 
   * @return <code>PKIBody</code> object
   */
  public PKIBody getBody() {
    return new PKIBody(getType(), request);
  }

  /**
   * Gets an information object.
   * 
   * @param index The index of the information object
   * @return The information object or <code>null</code>
   */
  public TypeAndValueMessage getInfo(int index) {
    InfoTypeAndValue value = (InfoTypeAndValue) request.getValue(index);
    if (value == null) {
      return null;
    }

    // Each call builds a new wrapper from the stored type and value. Changes to the returned
    // object do not reach the stored entry.
    return new TypeAndValueMessage(value.getInfoType(), value.getValue());
  }

  /**
   * Sets this object to the ASN.1 PKIBody object representing this message.
   * 
   * @param body The PKI Message body
   */
  public void setBody(PKIBody body) {
    if (!body.getTag().equals(getType())) {
      throw new IllegalArgumentException(PKIXLogFacility
          .getString("Invalid_InfoTypeAndValueMessage"));
    }
    // The tag is checked first, so the cast only sees a body of this subclass's type.
    request = (GenMsgContent) body.getChoice();
  }
}
