/*
 * Wraps a CertRepMessage in which slot 0 holds CA certificates and slot 1 holds certificate
 * responses. The constructor fills slot 1 with an empty list, so the response methods can assume
 * it exists. Slot 0 is created only on the first addCACertificate. getBody wraps the message under
 * getType.
 */
package com.pribenix.pkix;

import com.pribenix.pkix.cmp.CertRepMessage;
import com.pribenix.pkix.cmp.CertResponse;
import com.pribenix.pkix.cmp.CertResponses;
import com.pribenix.pkix.cmp.Certificates;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.pkix1explicit.Certificate;

public abstract class CertificateReplyMessage extends Message {
    protected CertRepMessage repMsg = null;

    public CertificateReplyMessage() {
        this.repMsg = new CertRepMessage();
        this.repMsg.setValue(1, new CertResponses());
    }

    public void addCACertificate(Certificate certificate) {
        Certificates caCerts = (Certificates) this.repMsg.getValue(0);
        if (caCerts == null) {
            caCerts = new Certificates();
            this.repMsg.setValue(0, caCerts);
        }

        // Setting at index size appends the certificate to the end.
        caCerts.setValue(caCerts.size(), certificate);
    }

    public void addCertificateResponse(CertificateResponse certificateResponse) {
        CertResponses responses = (CertResponses) this.repMsg.getValue(1);
        responses.setValue(responses.size(), certificateResponse.getResponse());
    }

    public int countCACertificates() {
        Certificates caCerts = (Certificates) this.repMsg.getValue(0);
        // A CA list that does not exist yet counts as zero.
        return caCerts == null ? 0 : caCerts.size();
    }

    public int countCertificateResponse() {
        return ((CertResponses) this.repMsg.getValue(1)).size();
    }

    public PKIBody getBody() {
        return new PKIBody(this.getType(), this.repMsg);
    }

    public Certificate getCACertificate(int index) {
        Certificates caCerts = (Certificates) this.repMsg.getValue(0);
        if (caCerts != null) {
            return (Certificate) caCerts.getValue(index);
        } else {
            // Unlike countCACertificates, a missing CA list is an error here.
            throw new IllegalArgumentException(PKIXLogFacility.getString("Missing_Certificates"));
        }
    }

    public Certificates getCACertificates() {
        return (Certificates) this.repMsg.getValue(0);
    }

    public CertificateResponse getCertificateResponse(int index) {
        CertResponses responses = (CertResponses) this.repMsg.getValue(1);
        // Each call wraps the stored CertResponse in a new CertificateResponse.
        return new CertificateResponse((CertResponse) responses.getValue(index));
    }

    public void setBody(PKIBody body) {
        // Only the choice's class is checked, not the body tag. The received message replaces the
        // one the constructor built.
        if (!(body.getChoice() instanceof CertRepMessage)) {
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_CertRepMessage"));
        } else {
            this.repMsg = (CertRepMessage) body.getChoice();
        }
    }

}
