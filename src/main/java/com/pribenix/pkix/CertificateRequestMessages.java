/*
 * Wraps a CertReqMessages list, storing each added CertificateRequestMessage as its inner request
 * and returning entries wrapped in new CertificateRequestMessage objects. getBody tags the list
 * with getType.
 */
package com.pribenix.pkix;

import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.crmf.CertReqMessages;
import com.pribenix.pkix.crmf.CertReqMsg;

public abstract class CertificateRequestMessages extends Message {
    protected CertReqMessages reqMsgs = null;

    public CertificateRequestMessages() {
        this.reqMsgs = new CertReqMessages();
    }

    public void addRequest(CertificateRequestMessage message) {
        // Setting at index size appends the request.
        this.reqMsgs.setValue(this.reqMsgs.size(), message.getRequestMessage());
    }

    public PKIBody getBody() {
        return new PKIBody(this.getType(), this.reqMsgs);
    }

    public CertificateRequestMessage getRequest(int index) {
        CertReqMsg reqMsg = (CertReqMsg) this.reqMsgs.getValue(index);
        // An empty slot gives null rather than an exception.
        return reqMsg == null ? null : new CertificateRequestMessage(reqMsg);
    }

    public void setBody(PKIBody body) {
        // The body is accepted by its choice's class alone, and its list replaces the current one.
        if (!(body.getChoice() instanceof CertReqMessages)) {
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_CertReqMessages"));
        } else {
            this.reqMsgs = (CertReqMessages) body.getChoice();
        }
    }

    public void setRequest(int index, CertificateRequestMessage message) {
        this.reqMsgs.setValue(index, message.getRequestMessage());
    }

    public int size() {
        return this.reqMsgs.size();
    }
}
