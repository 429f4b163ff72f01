package com.pribenix.pkix;

import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * Only the body tag differs from CertificateReplyMessage; body handling is inherited.
 */
public class WAPServerReplyMessage extends CertificateReplyMessage {

    /**
     * @return the type of enclosed message (should be identified in inheriting
     * classes)
     */
    public AsnTag getType() {
        return PKIBody.tagWAPServerCertResp;
}
}
