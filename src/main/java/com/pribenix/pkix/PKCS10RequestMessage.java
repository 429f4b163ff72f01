package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs10.CertificationRequest;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * This <code>Message</code> object represents a PKCS10 Certificate Request.
 * 
 * @see com.pribenix.pkcs.pkcs10.CertificationRequest
 */
public class PKCS10RequestMessage extends Message {
  /** Wrapped object */
  protected CertificationRequest pkcs10Req = null;

  /**
   * Constructs a new instance of the PKCS10RequestMessage object.
   */
  public PKCS10RequestMessage() {
    // Starts with an empty request, which getRequest hands out for filling in.
    pkcs10Req = new CertificationRequest();
  }

  /**
   * Constructs a new instance of the PKCS10RequestMessage with the specified
   * certificate request.
   * 
   * @param req The PKCS10 certificate request
   */
  public PKCS10RequestMessage(CertificationRequest req) {
    pkcs10Req = req;
  }

  /**
   * Gets the ASN.1 PKIBody object representing this message.
   * 
   * @return <code>PKIBody</code> object
   */
  public PKIBody getBody() {
    return new PKIBody(getType(), pkcs10Req);
  }

  /**
   * Gets the ASN.1 wrapped PKCS10 object.
   * 
   * @return CertificationRequest object
   */
  public CertificationRequest getRequest() {
    // This returns the wrapped object itself, not a copy, so edits made through it change what
    // getBody sends.
    return pkcs10Req;
  }

  /**
   * The type of message (<code>AsnTag</code>) this object is used to represent.
   * This value is used to set the body type of the PKI Message when the
   * <code>getPKIMessage</code> used.
   * 
   * @return <code>AsnTag</code> indicating the message body type
   */
  public AsnTag getType() {
    return PKIBody.tagPKCS10Req;
  }

  /**
   * Sets this object to the ASN.1 PKIBody object representing this message.
   * 
   * @param body A PKIBody ASN.1 object
   */
  public void setBody(PKIBody body) {
    // Unlike the other messages, this accepts a body by the type of its content, not by its tag.
    // Any tag carrying a CertificationRequest passes.
    if (!(body.getChoice() instanceof CertificationRequest)) {
      throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_PKCS10ReqMessage"));
    }

    // This replaces the wrapped request, including one made by either constructor.
    pkcs10Req = (CertificationRequest) body.getChoice();
  }
}
