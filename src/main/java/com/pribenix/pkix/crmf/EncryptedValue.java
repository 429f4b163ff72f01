/*
 * Holds data encrypted under a freshly generated symmetric key, together with that key encrypted
 * under a caller's key, as an ASN.1 sequence. The encrypting constructor fills the Encrypted Value
 * and Symmetric Algorithm members from the content cipher, then the Encoded Key and Key Algorithm
 * members from the key cipher. Decryption runs the path in reverse: getDecryptedValue calls
 * getEncryptionKey to recover the raw symmetric key bytes, rebuilds a SecretKey from them and
 * decrypts the stored value. The indices passed to setValue and getValue follow the order of the
 * info table.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs7.ContentEncryptionAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedValue extends AsnSequence {
    public static final String INTENDED_ALG = "Intended Algorithm";
    public static final String SYMMETRIC_ALG = "Symmetric Algorithm";
    public static final String ENCODED_KEY = "Encoded Key";
    public static final String KEY_ALG = "Key Algorithm";
    public static final String VALUE_HINT = "Value Hint";
    public static final String ENCRYPTED_VALUE = "Encrypted Value";
    public static final AsnTag tagIntendedAlg = new AsnTag(0L, false);
    public static final AsnTag tagSymmetricAlg = new AsnTag(1L, false);
    public static final AsnTag tagEncodedKey = new AsnTag(2L, false);
    public static final AsnTag tagKeyAlg = new AsnTag(3L, false);
    public static final AsnTag tagValueHint = new AsnTag(4L, false);
    /**
     * The member table is shared by every instance, in index order: 0 intended algorithm, 1
     * symmetric algorithm, 2 encoded key, 3 key algorithm, 4 value hint, 5 encrypted value. Each
     * class is resolved through loadClass and cached in the static fields at the end of the class.
     * Those fields have no initializers, so the values assigned here are not reset when their
     * declarations are reached later.
     */
    private static AsnMember[] info = {new AsnMember(EncryptedValue.algorithmIdentifierClass != null ? EncryptedValue.algorithmIdentifierClass : (EncryptedValue.algorithmIdentifierClass = loadClass("com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier")), "Intended Algorithm", tagIntendedAlg, true), new AsnMember(EncryptedValue.contentEncryptionAlgorithmIdentifierClass != null ? EncryptedValue.contentEncryptionAlgorithmIdentifierClass : (EncryptedValue.contentEncryptionAlgorithmIdentifierClass = loadClass("com.pribenix.pkcs.pkcs7.ContentEncryptionAlgorithmIdentifier")), "Symmetric Algorithm", tagSymmetricAlg, true), new AsnMember(EncryptedValue.asnBitStringClass != null ? EncryptedValue.asnBitStringClass : (EncryptedValue.asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")), "Encoded Key", tagEncodedKey, true), new AsnMember(EncryptedValue.keyEncryptionAlgorithmIdentifierClass != null ? EncryptedValue.keyEncryptionAlgorithmIdentifierClass : (EncryptedValue.keyEncryptionAlgorithmIdentifierClass = loadClass("com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier")), "Key Algorithm", tagKeyAlg, true), new AsnMember(EncryptedValue.asnOctetStringClass != null ? EncryptedValue.asnOctetStringClass : (EncryptedValue.asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")), "Value Hint", tagValueHint, true), new AsnMember(EncryptedValue.asnBitStringClass != null ? EncryptedValue.asnBitStringClass : (EncryptedValue.asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")), "Encrypted Value", false)};

    public EncryptedValue() {
        super(info);
    }

    // Encrypts the data with a freshly generated symmetric key, then encrypts that key with the given key.
    public EncryptedValue(int keySize, String contentEncryptionAlgorithm, AlgorithmParameters ap1, String keyEncryptionAlgorithm, AlgorithmParameters ap2, Key publicKey, byte[] data) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        // Starts from the empty member layout. This constructor leaves the intended-algorithm and
        // value-hint members unset.
        this();
        String contentEncryptionAlgorithmName = AsnIdentifierMap.getName("ContentEncryptionAlgorithms", contentEncryptionAlgorithm);
        String keyEncryptionAlgorithmName = AsnIdentifierMap.getName("KeyEncryptionAlgorithms", keyEncryptionAlgorithm);
        // The content algorithm name is chained through the algorithm map, first to a secret-key
        // algorithm and then to a key-generator algorithm, so the generated key suits the content
        // cipher.
        String secretKeyAlgorithmName = AsnAlgorithmMap.getName("ContentEncryptionAlgorithms", "SecretKeyAlgorithms", contentEncryptionAlgorithmName);
        String keyGeneratorAlgorithmName = AsnAlgorithmMap.getName("SecretKeyAlgorithms", "KeyGeneratorAlgorithms", secretKeyAlgorithmName);
        KeyGenerator keyGenerator = (KeyGenerator)SecurityUtils.getPreferredInstance(keyGeneratorClass != null ? keyGeneratorClass : (keyGeneratorClass = loadClass("javax.crypto.KeyGenerator")), keyGeneratorAlgorithmName);
        // A keySize of zero or less skips init and leaves the generator at its provider's default
        // size; 128, for example, requests a 128-bit key.
        if (keySize > 0) {
            keyGenerator.init(keySize);
        }
        Key encryptionKey = keyGenerator.generateKey();
        Cipher cipher = (Cipher)SecurityUtils.getPreferredInstance(cipherClass != null ? cipherClass : (cipherClass = loadClass("javax.crypto.Cipher")), contentEncryptionAlgorithmName);
        try {
            if (ap1 != null) {
                // Mode 1 is Cipher.ENCRYPT_MODE. When ap1 is null, the cipher is initialised from
                // the key alone and may generate its own parameters, such as an IV.
                cipher.init(1, encryptionKey, ap1);
            } else {
                cipher.init(1, encryptionKey);
            }
        } catch (InvalidKeyException ex) {
            StaticLog.write(CRMFLogFacility.getFacility(), 2, ex);
            throw new Error(ex.toString());
        }
        setValue(5, new AsnBitString(cipher.doFinal(data)));
        // The content cipher's parameters are read after init and doFinal, so any parameters it
        // generated are recorded at index 1 for getDecryptedValue to reuse.
        setValue(1, new ContentEncryptionAlgorithmIdentifier(contentEncryptionAlgorithmName, cipher.getParameters()));
        Cipher cipher2 = (Cipher)SecurityUtils.getPreferredInstance(cipherClass != null ? cipherClass : (cipherClass = loadClass("javax.crypto.Cipher")), keyEncryptionAlgorithmName);
        try {
            if (ap2 != null) {
                cipher2.init(1, publicKey, ap2);
            } else {
                cipher2.init(1, publicKey);
            }
        } catch (InvalidKeyException ex) {
            StaticLog.write(CRMFLogFacility.getFacility(), 2, ex);
            throw new Error(ex.toString());
        }
        // getEncoded gives the raw symmetric key bytes, which publicKey's cipher wraps into member
        // 2. Member 3 records ap2 as it was passed, which may be null.
        setValue(2, new AsnBitString(cipher2.doFinal(encryptionKey.getEncoded())));
        setValue(3, new KeyEncryptionAlgorithmIdentifier(keyEncryptionAlgorithmName, ap2));
    }

    /**
     * Expects the symmetric-algorithm and encrypted-value members to be set. decryptKey is handed
     * to getEncryptionKey to unwrap the key bytes, which then go through a secret-key factory
     * chosen by mapping the stored content algorithm twice.
     */
    public byte[] getDecryptedValue(Key decryptKey) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
        ContentEncryptionAlgorithmIdentifier encryptionAlgorithmIdentifier = (ContentEncryptionAlgorithmIdentifier)getValue(1);
        String encryptionAlgorithm = encryptionAlgorithmIdentifier.getAlgorithm();
        String secretKeyAlgorithmName = AsnAlgorithmMap.getName("ContentEncryptionAlgorithms", "SecretKeyAlgorithms", encryptionAlgorithm);
        String secretKeyFactoryAlgorithmName = AsnAlgorithmMap.getName("SecretKeyAlgorithms", "SecretKeyFactoryAlgorithms", secretKeyAlgorithmName);
        SecretKeyFactory secretKeyFactory = (SecretKeyFactory)SecurityUtils.getPreferredInstance(secretKeyFactoryClass != null ? secretKeyFactoryClass : (secretKeyFactoryClass = loadClass("javax.crypto.SecretKeyFactory")), secretKeyFactoryAlgorithmName);
        SecretKey secretKey = null;
        try {
            secretKey = secretKeyFactory.generateSecret(new SecretKeySpec(this.getEncryptionKey(decryptKey), secretKeyAlgorithmName));
        } catch (InvalidKeySpecException ex) {
            // An InvalidKeySpecException from the factory is logged and rethrown as an Error.
            StaticLog.write(CRMFLogFacility.getFacility(), 2, ex);
            throw new Error(ex.toString());
        }
        Cipher cipher = (Cipher)SecurityUtils.getPreferredInstance(cipherClass != null ? cipherClass : (cipherClass = loadClass("javax.crypto.Cipher")), encryptionAlgorithm);
        // Reuses the parameters saved at encryption time, such as an IV. Mode 2 is
        // Cipher.DECRYPT_MODE.
        AlgorithmParameters ap = encryptionAlgorithmIdentifier.getParameters();
        try {
            if (ap != null) {
                cipher.init(2, secretKey, ap);
            } else {
                cipher.init(2, secretKey);
            }
        } catch (InvalidKeyException ex) {
            StaticLog.write(CRMFLogFacility.getFacility(), 2, ex);
            throw new Error(ex.toString());
        }
        // Padding or length problems in the stored ciphertext surface as BadPaddingException or
        // IllegalBlockSizeException.
        return cipher.doFinal(((AsnBitString)this.getValue(5)).getRawValue());
    }

    /**
     * Unlike the other methods, this one lets an InvalidKeyException from init propagate to the
     * caller instead of turning it into an Error.
     */
    public byte[] getEncryptionKey(Key privateKey) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
        AlgorithmParameters algParam = null;
        KeyEncryptionAlgorithmIdentifier keyAlgorithmIdentifier = (KeyEncryptionAlgorithmIdentifier)this.getValue(3);
        String encodingAlgorithm = null;
        // Without a key-algorithm member, the cipher algorithm is inferred from
        // privateKey.getAlgorithm() through the algorithm map and no parameters are used.
        // Otherwise the stored algorithm and its parameters are taken.
        if (keyAlgorithmIdentifier == null) {
            encodingAlgorithm = AsnAlgorithmMap.getName("PrivateKeyAlgorithms", "KeyEncryptionAlgorithms", privateKey.getAlgorithm());
        } else {
            encodingAlgorithm = keyAlgorithmIdentifier.getAlgorithm();
            algParam = keyAlgorithmIdentifier.getParameters();
        }
        Cipher cipher = (Cipher)SecurityUtils.getPreferredInstance(cipherClass != null ? cipherClass : (cipherClass = loadClass("javax.crypto.Cipher")), encodingAlgorithm);
        if (algParam != null) {
            cipher.init(2, privateKey, algParam);
        } else {
            cipher.init(2, privateKey);
        }
        return cipher.doFinal(((AsnBitString)this.getValue(2)).getRawValue());
    }

    /**
     * A missing class becomes NoClassDefFoundError, so building the info table fails outright
     * instead of holding a null class.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class algorithmIdentifierClass;
    static Class contentEncryptionAlgorithmIdentifierClass;
    static Class asnBitStringClass;
    static Class keyEncryptionAlgorithmIdentifierClass;
    static Class asnOctetStringClass;
    static Class keyGeneratorClass;
    static Class cipherClass;
    static Class secretKeyFactoryClass;
}
