/*
 * Holds a SEQUENCE OF RecipientEncryptedKey entries and looks up the entry for a given recipient.
 * The Certificate overload of findRecipKey builds an issuer-and-serial sequence and a key
 * identifier from the certificate. It then delegates to the other overload, which scans the
 * members in order.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkcs.pkcs7.IssuerAndSerialNumber;
import com.pribenix.pkix.CertUtils;
import com.pribenix.pkix.pkix1explicit.Certificate;

public class RecipientEncryptedKeys
    extends AsnSequenceOf {
    /**
     * Field name for recipient encrypted keys.
     */
    public static final String  VALUE = "Recipient Encrypted Key";

    static Class recipientEncryptedKeyClass;

    /**
     * Every element of the sequence is described by this single member, whose class is resolved
     * through classForName and cached in recipientEncryptedKeyClass.
     */
    private static AsnMember info = new AsnMember(
              (recipientEncryptedKeyClass != null ? recipientEncryptedKeyClass
                                                  : (recipientEncryptedKeyClass
                                                     = classForName("com.pribenix.cms.RecipientEncryptedKey"))),
                                                      VALUE,
                                                      false);

    public RecipientEncryptedKeys() {
        super(info);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exp) {
            throw new NoClassDefFoundError(exp.getMessage());
        }
    }

    /**
     * Returns the first member, in sequence order, whose recipient identifier matches the given
     * issuer/serial and key id. Returns null when none matches, including when the sequence is
     * empty.
     */
    public RecipientEncryptedKey findRecipKey(IssuerAndSerialNumber iasn, byte[] subjKeyId) {
        for (int i = 0; i < members.size(); i++) {
            RecipientEncryptedKey k = (RecipientEncryptedKey)members.elementAt(i);

            if (k.getRecipKeyId().matches(iasn, subjKeyId)) {
                return k;
            }
        }

        return null;
    }

    public RecipientEncryptedKey findRecipKey(Certificate cert) {
        // The serial number comes from position 1 of the TBSCertificate, and CertUtils.getKeyId
        // supplies the key identifier passed alongside it.
        return findRecipKey(new IssuerAndSerialNumber(
                                cert.getIssuerName(),
                                ((AsnInteger)cert.getTBSCertificate().getValue(1)).getBigInteger()),
                            CertUtils.getKeyId(cert));
    }

}
