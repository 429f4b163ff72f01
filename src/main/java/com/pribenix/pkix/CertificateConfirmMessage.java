/*
 * Builds and reads a certificate-confirmation body as a growing list of CertStatus entries.
 * acceptCertificate, rejectCertificate and addCertificateStatus each append one entry, and the
 * entries are read back by index. getBody wraps the list in a PKIBody tagged with getType, while
 * setBody swaps in the list from a received body.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.CertStatus;
import com.pribenix.pkix.cmp.CertsStatus;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.utils.Bits;
import com.pribenix.utils.StaticLog;

public class CertificateConfirmMessage extends Message {
    protected CertsStatus certsStatus = new CertsStatus();

    /**
     * Appends an entry with status 0. Any exception while building the CertStatus is logged at
     * level 2 and rethrown as an Error, which a catch of Exception does not intercept.
     */
    public void acceptCertificate(int requestId, Certificate certificate) {
        try {
            this.certsStatus.addValue(new CertStatus(requestId, 0, null, null, certificate));
        } catch (Exception e) {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
            throw new Error(PKIXLogFacility.getString("PKIX_DefaultDigestMissing"));
        }
    }

    public void addCertificateStatus(CertStatus certStatus) {
        this.certsStatus.addValue(certStatus);
    }

    public PKIBody getBody() {
        return new PKIBody(this.getType(), this.certsStatus);
    }

    /**
     * Like the other index getters, this throws IllegalArgumentException when there is no entry at
     * index.
     */
    public byte[] getCertHash(int index) {
        CertStatus status = (CertStatus) this.certsStatus.getValue(index);
        if (status == null) {
            throw new IllegalArgumentException(PKIXLogFacility.getString("PKIX_InvalidConfirmIndex"));
        } else {
            return status.getCertHash();
        }
    }

    public int getCertificateStatus(int index) {
        CertStatus status = (CertStatus) this.certsStatus.getValue(index);
        if (status == null) {
            throw new IllegalArgumentException(PKIXLogFacility.getString("PKIX_InvalidConfirmIndex"));
        } else {
            PKIStatusInfo statusInfo = status.getPKIStatus();
            // An entry without status info reads as 0, the same value acceptCertificate stores.
            return statusInfo != null ? statusInfo.getStatus() : 0;
        }
    }

    public int getRequestId(int index) {
        CertStatus status = (CertStatus) this.certsStatus.getValue(index);
        if (status == null) {
            throw new IllegalArgumentException(PKIXLogFacility.getString("PKIX_InvalidConfirmIndex"));
        } else {
            return status.getRequestId();
        }
    }

    public int getStatusSize() {
        return this.certsStatus.size();
    }

    public AsnTag getType() {
        return PKIBody.tagCertConfirm;
    }

    /**
     * Appends an entry with status 2 that carries statusText and failInfo. A null cert adds
     * nothing and raises nothing. Failures are handled as in acceptCertificate.
     */
    public void rejectCertificate(int requestId, Certificate cert, String statusText, Bits failInfo) {
        try {
            if (cert != null) {
                CertStatus status = new CertStatus(requestId, 2, statusText, failInfo, cert);
                this.certsStatus.addValue(status);
            }

        } catch (Exception e) {
            StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
            throw new Error(PKIXLogFacility.getString("PKIX_DefaultDigestMissing"));
        }
    }

    public void setBody(PKIBody body) {
        // The tag must equal tagCertConfirm. The body's choice then replaces the whole list,
        // dropping any entries added earlier.
        if (!body.getTag().equals(this.getType())) {
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_CertificateConfirmMessage"));
        } else {
            this.certsStatus = (CertsStatus) body.getChoice();
        }
    }
}
