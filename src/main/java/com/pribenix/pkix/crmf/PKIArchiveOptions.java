/*
 * A CHOICE among three alternatives, each under its own context tag: an EncryptedKey at tag 0, an
 * octet string of key-generation parameters at tag 1, and a boolean at tag 2. The member table is
 * protected, so subclasses can reuse it. Both constructors hand this table to the choice base, and
 * the second also passes a chosen tag and value.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

public class PKIArchiveOptions extends AsnChoice {
    public static final String ENCRYPTED_KEY = "Encrypted Key";
    public static final String KEYGEN_PARAMETERS = "Key Generation Parameters";
    public static final String ARCHIVE_PRIVATE_KEY = "Archive Private Key";
    public static final AsnTag tagEncryptedKey = new AsnTag(0L, false);
    public static final AsnTag tagKeyGenParameters = new AsnTag(1L, false);
    public static final AsnTag tagArchivePrivateKey = new AsnTag(2L, false);
    /**
     * Member classes are resolved once through loadClass and cached in the static fields declared
     * at the end of the class. Those fields have no initializers, so they keep the values assigned
     * here.
     */
    protected static AsnMember[] info = {new AsnMember(PKIArchiveOptions.encryptedKeyClass != null ? PKIArchiveOptions.encryptedKeyClass : (PKIArchiveOptions.encryptedKeyClass = loadClass("com.pribenix.pkix.crmf.EncryptedKey")), "Encrypted Key", tagEncryptedKey, false), new AsnMember(PKIArchiveOptions.asnOctetStringClass != null ? PKIArchiveOptions.asnOctetStringClass : (PKIArchiveOptions.asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")), "Key Generation Parameters", tagKeyGenParameters, false), new AsnMember(PKIArchiveOptions.asnBooleanClass != null ? PKIArchiveOptions.asnBooleanClass : (PKIArchiveOptions.asnBooleanClass = loadClass("com.pribenix.asn.AsnBoolean")), "Archive Private Key", tagArchivePrivateKey, false)};

    public PKIArchiveOptions() {
        super(info);
    }

    public PKIArchiveOptions(AsnTag tagValue, AsnObject value) {
        super(info, tagValue, value);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class encryptedKeyClass;
    static Class asnOctetStringClass;
    static Class asnBooleanClass;
}
