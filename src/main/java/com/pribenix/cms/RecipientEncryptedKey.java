package com.pribenix.cms;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;

/**
 * The RecipientEncryptedKey class represents an encrypted key for one
 * recipient of a key agreement.
 */

public class RecipientEncryptedKey
    extends AsnSequence {
    /**
     * Field name for recipient key identifier.
     */
    public static final String RECIP_KEY_ID = "Recipient Key Identifier";

    /**
     * Field name for encoded key.
     */
    public static final String ENC_KEY = "Encrypted Key";

    static Class keyAgreeRecipientIdentifierClass;
    static Class asnOctetStringClass;

    /**
     * The identifier is at position 0 and the encrypted key at position 1, as read by the getters
     * below.
     */
    private static AsnMember[] info = {
        new AsnMember((keyAgreeRecipientIdentifierClass != null ? keyAgreeRecipientIdentifierClass
                                                                : (keyAgreeRecipientIdentifierClass
                                                                   = classForName("com.pribenix.cms.KeyAgreeRecipientIdentifier"))),
                      RECIP_KEY_ID,
                      false),
        new AsnMember((asnOctetStringClass != null ? asnOctetStringClass
                                                   : (asnOctetStringClass
                                                      = classForName("com.pribenix.asn.AsnOctetString"))),
                      ENC_KEY,
                      false)
    };

    /**
     * Empty instance, meant to be filled by decoding.
     */
    public RecipientEncryptedKey() {
        super(info);
    }

    /**
     * The raw key bytes are wrapped in an octet string; getEncryptedKey returns its contents
     * again.
     */
    public RecipientEncryptedKey(KeyAgreeRecipientIdentifier id, byte[] encKey) {
        super(info);

        setValue(0, id);
        setValue(1, new AsnOctetString(encKey));
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exp) {
            throw new NoClassDefFoundError(exp.getMessage());
        }
    }

    /**
     * Return the recipient identifier that corresponds to this encrypted key
     * sequence.
     */
    public KeyAgreeRecipientIdentifier getRecipKeyId() {
        return (KeyAgreeRecipientIdentifier)getValue(0);
    }

    /**
     * Return the encrypted key as an array of bytes.
     *
     * @return the encrypted key encoding.
     */
    public byte[] getEncryptedKey() {
        // Returns the octet string's contents, not its encoding.
        return ((AsnOctetString)getValue(1)).getValue();
    }

}
