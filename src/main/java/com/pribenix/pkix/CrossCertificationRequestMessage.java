package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * <code>CrossCertificationRequestMessage</code> is wrapper class for the PKI
 * Body bodyType <code>ccr</code>, used to request a cross certificate.
 * 
 * @see CertificateRequestMessages
 * @see com.pribenix.pkix.cmp.PKIBody
 */
public class CrossCertificationRequestMessage extends CertificateRequestMessages {
  /**
   * The type of message (<code>AsnTag</code>) this object is used to represent.
   * This value is used to set the body type of the PKI Message when the <code>getPKIMessage</code> used.
   * 
   * @return <code>AsnTag</code> indicating the message body type
   */
  public AsnTag getType() {
    // This is the body tag for ccr, used for cross certificates. Request handling is inherited;
    // only this tag differs.
    return PKIBody.tagCrossCertReq;
  }
}
