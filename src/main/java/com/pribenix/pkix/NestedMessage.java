package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.PKIMessage;

/**
 * <code>NestedMessage</code> wraps a complete PKI Message inside the body of
 * another PKI Message.
 * 
 * @see com.pribenix.pkix.cmp.PKIBody
 */
public class NestedMessage extends Message {
  /**
   * Stays null after the no-arg constructor until setBody supplies a message.
   */
  private PKIMessage message;
  
  /**
   * Constructs a new instance of the <code>NestedMessage</code> object.
   */
  public NestedMessage() {
  }

  /**
   * Constructs a new instance of the <code>NestedMessage</code> object with the
   * specified request message.
   * 
   * @param request The complete request message being nested
   */
  public NestedMessage(PKIMessage request) {
    this.message = request;
  }

  /**
   * Gets the ASN.1 PKIBody object representing this message.
   * 
   * @return <code>PKIBody</code> object
   */
  public PKIBody getBody() {
    // The body carries a complete PKI Message, not only another body. It holds null if nothing was
    // set.
    return new PKIBody(getType(), message);
  }

  /**
   * Gets the PKI Message contain in this message.
   * 
   * @return <code>PKIMessage</code> object
   */
  public PKIMessage getMessage() {
    return message;
  }

  /**
   * The type of message (<code>AsnTag</code>) this object is used to represent.
   * This value is used to set the body type of the PKI Message when the
   * <code>getBody</code> is called.
   * 
   * @return <code>AsnTag</code> indicating the message body type
   */
  public AsnTag getType() {
    return PKIBody.tagNested;
  }

  /**
   * Sets this object to the ASN.1 PKIBody object representing this message.
   * 
   * @param body The PKI Message body
   */
  public void setBody(PKIBody body) {
    if (!body.getTag().equals(getType())) {
      throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_NestedMessage"));
    }
    // The tag is checked first. This replaces any message given to the constructor.
    message = (PKIMessage) body.getChoice();
  }
}
