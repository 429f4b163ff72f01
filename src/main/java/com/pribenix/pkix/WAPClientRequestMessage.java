/*
 * Carries a WAP client certificate request inside a PKI message body. getBody wraps the held
 * request in a new PKIBody under the tag from getType, and setBody replaces the held request with
 * the body's choice.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.WAPClientCertReqMessage;

public class WAPClientRequestMessage extends Message {

    protected WAPClientCertReqMessage wapClientReq = null;

    public WAPClientRequestMessage() {
        wapClientReq = new WAPClientCertReqMessage();
}

    public WAPClientRequestMessage(WAPClientCertReqMessage m) {
        wapClientReq = m;
}

    public PKIBody getBody() {
        return new PKIBody(getType(), wapClientReq);
}

    public WAPClientCertReqMessage getRequest() {
        return wapClientReq;
}

    public AsnTag getType() {
        return PKIBody.tagWAPClientCertReq;
}

    public void setBody(PKIBody b) {
        // Only the choice's class is checked, not the body's tag; on a mismatch the exception is
        // thrown before assignment, so the held request stays unchanged.
        if (!(b.getChoice() instanceof WAPClientCertReqMessage)) {
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_WAPClientCertReqMessage"));
}

        wapClientReq = (WAPClientCertReqMessage) b.getChoice();
}
}
