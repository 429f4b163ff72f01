/*
 * Carries a WAP server certificate request inside a PKI message body. getBody wraps the held
 * request in a new PKIBody under getType's tag, and setBody swaps in the body's choice.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.WAPServerCertReqMessage;

public class WAPServerRequestMessage extends Message {
    protected WAPServerCertReqMessage wapServerReq = null;

public WAPServerRequestMessage() {
        wapServerReq = new WAPServerCertReqMessage();
}

public WAPServerRequestMessage(WAPServerCertReqMessage m) {
        wapServerReq = m;
}

public PKIBody getBody() {
        return new PKIBody(getType(), wapServerReq);
}

public WAPServerCertReqMessage getRequest() {
        return wapServerReq;
}

public AsnTag getType() {
        return PKIBody.tagWAPServerCertReq;
}

public void setBody(PKIBody b) {
        // Only the choice's class is checked, not the body's tag; on a mismatch the exception is
        // thrown before assignment, keeping the previous request.
        if (!(b.getChoice() instanceof WAPServerCertReqMessage)) {
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_WAPServerCertReqMessage"));
}

        wapServerReq = (WAPServerCertReqMessage) b.getChoice();
}
}
