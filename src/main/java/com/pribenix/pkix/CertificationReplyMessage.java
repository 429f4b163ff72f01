package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * <code>CertificationReplyMessage</code> is wrapper class for a PKI Message
 * bodyType <code>cp</code>.
 * 
 * @see CertificateReplyMessage
 */
public class CertificationReplyMessage extends CertificateReplyMessage {
  /**
   * The type of message (<code>AsnTag</code>) this object is used to represent.
   * This value is used to set the body type of the PKI Message when the
   * <code>getPKIMessage</code> used.
   * 
   * @return <code>AsnTag</code> indicating the message body type
   */
  public AsnTag getType() {
    // This is the body tag for cp. Reply handling is inherited and shared with ip, ccp and kup;
    // only this tag differs.
    return PKIBody.tagCertResp;
  }
}
