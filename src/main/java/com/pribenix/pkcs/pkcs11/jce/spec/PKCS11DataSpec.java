/*
 * Template for a PKCS#11 data object: a string under type 16, raw bytes under type 17, and an
 * object identifier kept as encoded bytes under type 18.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

public class PKCS11DataSpec extends PKCS11StorageObjectSpec {
    public PKCS11DataSpec() {
        super(PKCS11Attribute.DATA);
    }

    public String getApplication() {
        return getString(16);
    }

    /**
     * Decodes the stored bytes into a new AsnObjectId on each call, using the same argument 2 that
     * setObjectId encodes with; returns null when none is stored.
     */
    public AsnObjectId getObjectId() throws AsnException {
        byte decoded[] = getByteArray(18);
        if (decoded == null) {
            return null;
        } else {
            AsnObjectId result = new AsnObjectId();
            result.decode(decoded, 2);
            return result;
        }
    }

    public byte[] getValue() {
        return getByteArray(17);
    }

    public String setApplication(String nv) {
        return setString(16, nv);
    }

    /**
     * nv must not be null; the result is the previous identifier decoded from the replaced bytes,
     * or null if there was none.
     */
    public AsnObjectId setObjectId(AsnObjectId nv) throws AsnException {
        byte encoded[] = setByteArray(18, nv.encode(2));
        if (encoded == null) {
            return null;
        } else {
            AsnObjectId result = new AsnObjectId();
            result.decode(encoded, 2);
            return result;
        }
    }

    public byte[] setValue(byte[] nv) {
        return setByteArray(17, nv);
    }
}
