package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.GenReqContent;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * This <code>Message</code> object represents a <code>genm</code> PKI Message.
 * 
 * @see InfoTypeAndValueMessage
 */
public class GeneralRequestMessage extends InfoTypeAndValueMessage {
  /**
   * Constructs a new instance of the GeneralRequestMessage object.
   */
  public GeneralRequestMessage() {
    // A new request starts with an empty content list, and entries are added with addInfo.
    super(new GenReqContent());
  }

  /**
   * The type of message (<code>AsnTag</code>) this object is used to represent.
   * This value is used to set the body type of the PKI Message when the <code>getPKIMessage</code> used.
   * 
   * @return <code>AsnTag</code> indicating the message body type
   */
  public AsnTag getType() {
    // This tag marks the body as genm and is what setBody checks.
    return PKIBody.tagInfoReq;
  }
}
