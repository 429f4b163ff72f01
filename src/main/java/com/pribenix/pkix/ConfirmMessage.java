package com.pribenix.pkix;

import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * <code>ConfirmMessage</code> is wrapper class for the ASN.1 <code>Confirm</code>
 * PKI Message body.
 * 
 * @see com.pribenix.pkix.cmp.PKIBody
 */
public class ConfirmMessage extends Message {
  /**
   * Gets the ASN.1 PKIBody object representing this message.
   * 
   * @return <code>PKIBody</code> object
   */
  public PKIBody getBody() {
    // A confirm carries no content, so each call builds a fresh body holding an ASN.1 NULL.
    return new PKIBody(getType(), new AsnNull());
  }

  /**
   * The type of message (<code>AsnTag</code>) this object is used to represent.
   * This value is used to set the body type of the PKI Message when the
   * <code>getPKIMessage</code> used.
   * 
   * @return <code>AsnTag</code> indicating the message body type
   */
  public AsnTag getType() {
    return PKIBody.tagPKIConfirm;
  }

  /**
   * Sets this object to the ASN.1 PKIBody object representing this message.
   * 
   * @param body A PKIBody ASN.1 object
   *          representing a <code>Confirm</code>
   */
  public void setBody(PKIBody body) {
    // Only the tag is checked. There is no state to copy, so any body with the confirm tag is
    // accepted.
    if (!body.getTag().equals(getType())) {
      throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_ConfirmMessage"));
    }
  }
}
