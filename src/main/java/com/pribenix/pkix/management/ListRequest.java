/*
 * Builds a type-and-value message typed as ListRequest under CMPInformationTypes, carrying an
 * ASN.1 NULL value.
 */
package com.pribenix.pkix.management;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnNull;
import com.pribenix.pkix.TypeAndValueMessage;

public class ListRequest extends TypeAndValueMessage {

  public ListRequest() {
    super();
    setValue(0, AsnIdentifierMap.getObjectIdentifier("CMPInformationTypes", "ListRequest"));
    setValue(1, new AsnNull());
  }
}
