/*
 * A Messages container typed as ListRequestReply. The no-argument form starts with an empty list;
 * the other adopts an existing message, which must carry the same type.
 */
package com.pribenix.pkix.management;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkix.TypeAndValueMessage;

public class ListRequestReply extends Messages {

  public ListRequestReply() {
    super((AsnObjectId) AsnIdentifierMap.getObjectIdentifier("CMPInformationTypes",
            "ListRequestReply"));
  }

  public ListRequestReply(TypeAndValueMessage msg) {
    super((AsnObjectId) AsnIdentifierMap.getObjectIdentifier("CMPInformationTypes",
            "ListRequestReply"), msg);
  }

}
