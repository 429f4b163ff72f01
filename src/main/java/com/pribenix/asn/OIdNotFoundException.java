package com.pribenix.asn;

/**
 * Thrown when an object identifier has no class in an {@link AsnIdentifierMap} table.
 */
public class OIdNotFoundException extends AsnException {
    public OIdNotFoundException(AsnObjectId oid, String table) {
        super(AsnLogFacility.getString("Asn_NoOidMapEntry", new Object[] {oid, table}));
    }
}
