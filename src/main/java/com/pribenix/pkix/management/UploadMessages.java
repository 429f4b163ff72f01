/*
 * A Messages container typed as UploadMessages. The second constructor accepts only a message
 * already carrying that type.
 */
package com.pribenix.pkix.management;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.TypeAndValueMessage;

public class UploadMessages extends Messages {

  public UploadMessages() {
    super((AsnObjectId) AsnIdentifierMap.getObjectIdentifier("CMPInformationTypes",
            "UploadMessages"));
  }

  public UploadMessages(TypeAndValueMessage msg) {
    super((AsnObjectId) AsnIdentifierMap.getObjectIdentifier("CMPInformationTypes",
            "UploadMessages"), msg);
  }

}
