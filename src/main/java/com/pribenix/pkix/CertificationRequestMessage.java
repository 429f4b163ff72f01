package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * <code>CertificationRequestMessage</code> is wrapper class for the PKI Body
 * bodyType <code>cr</code>.
 * 
 * @see CertificateRequestMessages
 * @see com.pribenix.pkix.cmp.PKIBody
 */
public class CertificationRequestMessage extends CertificateRequestMessages {
  /**
   * The type of message (<code>AsnTag</code>) this object is used to represent.
   * This value is used to set the body type of the PKI Message when the <code>getPKIMessage</code> used.
   * 
   * @return <code>AsnTag</code> indicating the message body type
   */
  public AsnTag getType() {
    // This is the body tag for cr. Request handling is inherited and shared with ir, ccr and kur;
    // only this tag differs.
    return PKIBody.tagCertReq;
  }
}
