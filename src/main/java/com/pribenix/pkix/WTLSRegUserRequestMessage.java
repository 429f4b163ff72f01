package com.pribenix.pkix;

import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.cmp.PKIBody;

/**
 * This request carries no data; its body is always an ASN.1 NULL under the WTLS registration tag.
 */
public class WTLSRegUserRequestMessage extends Message {

    /**
     * Gets the body of the message.  The return should be of the proper type for
     * the type of PKIMessage specified by the return value from getType().
     *
     * @return the body of the message.
     */
    public PKIBody getBody() {
        return new PKIBody(getType(), new AsnNull());
}

    /**
     * @return the type of enclosed message (should be identified in inheriting
     * classes)
     */
    public AsnTag getType() {
        return PKIBody.tagWTLSRegUserReq;
}

    /**
     * Sets the body of the message.  The value should not be null and must be of
     * the proper type for the type of PKIMessage specified by the return value
     * from getType().
     *
     * @param b the new body for this PKIMessage.
     */
    public void setBody(PKIBody b) {
        // Only the tag is checked and nothing is stored, since this message holds no state; a null
        // body throws.
        if (!b.getTag().equals(getType())) {
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_WTLSRegUserReqMessage"));
}
}
}
