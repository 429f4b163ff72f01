package com.pribenix.security.provider;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs8.PrivateKeyAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs8.PrivateKeyInfo;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.PublicKeyAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.utils.StaticLog;

/**
 * X.509 SubjectPublicKeyInfo and PKCS#8 PrivateKeyInfo coding of the keys
 * of this provider.
 */
class KeyInfo {

    private KeyInfo() {
    }

    /**
     * SubjectPublicKeyInfo{oid + params, BIT STRING(key)} in DER, null on failure.
     */
    static byte[] encodePublic(String oid, AsnObject params, byte[] key) {
        try {
            return new SubjectPublicKeyInfo(new PublicKeyAlgorithmIdentifier(new AsnObjectId(oid), params),
                    new AsnBitString(key)).encode(2);
        } catch (AsnException e) {
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, e);
            return null;
        }
    }

    /**
     * PrivateKeyInfo{0, oid + params, OCTET STRING(key)} in DER, null on failure.
     */
    static byte[] encodePrivate(String oid, AsnObject params, byte[] key) {
        try {
            return new PrivateKeyInfo(new PrivateKeyAlgorithmIdentifier(new AsnObjectId(oid), params),
                    new AsnOctetString(key), (AsnObject) null).encode(2);
        } catch (AsnException e) {
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, e);
            return null;
        }
    }

    static SubjectPublicKeyInfo decodePublic(byte[] encoded) throws AsnException {
        SubjectPublicKeyInfo info = new SubjectPublicKeyInfo();
        info.decode(encoded, 2);
        return info;
    }

    static PrivateKeyInfo decodePrivate(byte[] encoded) throws AsnException {
        PrivateKeyInfo info = new PrivateKeyInfo();
        info.decode(encoded, 2);
        return info;
    }

    /** The algorithm identifier of a decoded key info. */
    static AlgorithmIdentifier algorithm(SubjectPublicKeyInfo info) {
        return (AlgorithmIdentifier) info.getValue(0);
    }

    static AlgorithmIdentifier algorithm(PrivateKeyInfo info) {
        return (AlgorithmIdentifier) info.getValue(1);
    }

    /** The private key octets of a decoded PrivateKeyInfo. */
    static byte[] privateKey(PrivateKeyInfo info) {
        return ((AsnOctetString) info.getValue(2)).getValue();
    }

    /** Decodes the algorithm parameters into the given structure, which is returned. */
    static AsnObject parameters(AlgorithmIdentifier id, AsnObject into) throws AsnException {
        into.decode(id.getValue(1).encode(2), 2);
        return into;
    }
}
