package com.pribenix.smime;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObject;
import com.pribenix.cms.EnvelopedData;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.mail.MessageContext;
import javax.mail.MessagingException;

/**
 * This is the Envelope specific part for the Message. It contains several
 * additional fields and accessors.
 */
public class EncryptedContent extends CMSContent {
    /**
     * Defines the enveloped data.
     */
    private EnvelopedData envData = null;

    /**
     * Defines the content of the enveloped data.
     */
    private Object content = null;

    /**
     * Defines whether to decrypt or no.
     */
    private boolean need_decr = false;

    /**
     * EmptyConstructor.
     */
    public EncryptedContent() {
        // With no data and no context, envData stays null until encrypt is called, and need_decr
        // is false.
        super(null, null);
    }

    /**
     * This is used to create the object. It can find the rest of the objects
     * parsed (MIME) into the SMIMEMessage.
     *
     * @param ed is the enveloped data to be contained in the object
     * @param mc
     *            the message context that contains the data
     */
    public EncryptedContent(EnvelopedData ed, MessageContext mc) {
        // super must run first, because it resolves sm_msg from the context, and sm_msg is checked
        // below.
        super(ed, mc);
        envData = ed;

        // If there is no SMIME Message then no part decryption must
        // occur.
        if (sm_msg == null) {
            // Without an owning SMIMEMessage, getContent returns the enveloped data as is.
            need_decr = false;
            // This class's own Object field, separate from the MIME body bytes that setEntity
            // fills.
            content = envData;
        } else
            need_decr = true;
    }

    /**
     * Adds a recipient to the Part as a RecipientInfo ready for the key
     * distribution. Only the public key is required to attach to this object
     * and thus once this method is completed the private key should not be
     * required.
     *
     * @param cert
     *            the recipients certificate. Used to set up both the ASN.1 and
     *            the Asymmetric encryptor/decryptor (restricted by default)
     * @exception NoSuchPaddingException if algorythm is not existing
     * @exception IllegalBlockSizeException if the block size in wrong
     * @exception NoSuchAlgorithmException if the encryption algorythms cannot be used
     * @exception InvalidAlgorithmParameterException if RSA key is not correct
     */
    public void addRecipient(Certificate cert)
            throws NoSuchPaddingException, IllegalBlockSizeException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // Needs envData, set either by the data constructor or by encrypt.
        envData.addRecipient(cert);
    }

    /**
     * Decrypts the EncryptedContent using the decryption key.
     *
     * @param pk
     *            the private key used to obtain the symmetric cipher key
     * @param cert
     *            the certificate identifier (indicating which recipientinfo)
     * @exception MessagingException
     *                thrown when the decryption fails
     * @exception InvalidKeyException
     *                is thrown if the Key could not be obtained
     */
    public void decrypt(PrivateKey pk, Certificate cert)
            throws MessagingException, InvalidKeyException {
        if (envData == null)
            throw new IllegalStateException(SMIMELogFacility.getString("SMIME_NoMessageSet"));

        SecretKey sk = null;
        try {
            // The certificate selects the recipient entry, and the private key unwraps the
            // symmetric key.
            sk = envData.getKey(cert, pk);

            // Transform Data into CEO
            byte[] b = envData.getData(sk);

            // The decrypted bytes are parsed as MIME headers and body, replacing the previous
            // entity.
            setEntity(b);
        } catch (InvalidKeyException ike) {
            // InvalidKeyException passes through unchanged so callers can tell a key failure
            // apart; every other failure is logged and wrapped.
            throw ike;
        } catch (Exception e) {
            StaticLog.write(SMIMELogFacility.getFacility(),
                            5,
                            e);
            throw new MessagingException(
                    SMIMELogFacility.getString("SMIME_GeneralException", new Object[]{e}));
        }
    }

    /**
     * This method produces a SMIMECMS EnvelopedData object.
     *
     * @param cap
     *            the SMIMECapability to be produced.
     * @exception MessagingException
     *                thrown when incorrect cipher type.
     * @exception NoSuchPaddingException if padding algorythm is not supported
     * @exception IllegalBlockSizeException if the block size is incorrect
     * @exception NoSuchAlgorithmException if the encription algorythm is not supported
     * @exception InvalidAlgorithmParameterException if the parameters for the RSA algorythm are incorrect
     */
    public void encrypt(SMIMECapability cap)
            throws MessagingException, NoSuchPaddingException,
            IllegalBlockSizeException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        // Parameters can be null or an AsnInteger
        String oid = cap.getName();
        // Only missing or integer parameters are supported; an integer is taken as the key size
        // and no IV is passed.
        AsnObject ao = cap.getParameters();
        if (ao == null)
            // no parameters
            encrypt(oid, -1, null);
        else if (ao instanceof AsnInteger)
            encrypt(oid, (int) (((AsnInteger) ao).getInt()), null);
        else
            throw new MessagingException(SMIMELogFacility.getString("SMIME_UnsupportedCapability",
                    new Object[]{cap}));
    }

    /**
     * This method automatically overwrites any other EnvelopedData that might
     * be in the object previously. This is quite an extensive method as
     * producing the SMIMECMS EnvelopedData object is as follows:
     * <ul>
     * <li>Converts the SMIMEEntity and overwrites any previous entity</li>
     * <li>Generates the bulk encryption keys</li>
     * <li>Inserts those keys into the ASN.1 structure</li>
     * <li>Set the contentBase to be an ASN.1 EncryptedContentInfo</li>
     * </ul>
     *
     * @param oid
     *            joined to the right padding makes the algorithm name
     * @param keySize
     *            can be -1 (no keys required) or any other value
     * @param params
     *            can be null (no IV) otherwise the settings are used
     * @exception MessagingException
     *                is thrown when other objects have not been set
     */
    public void encrypt(String oid, int keySize, AlgorithmParameters params)
            throws MessagingException, NoSuchPaddingException,
            IllegalBlockSizeException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        // Generate New object, unencrypted as thrown away
        envData = new EnvelopedData(oid, keySize, params, getEntity());
        // getEntity runs before envData is replaced, so the current cleartext part is encrypted.
        // data must point at the new envelope so writeTo encodes it.
        data = envData;
    }

    /**
     * Generate Error and throw error depending on Message Set. This is required
     * in some situations where partial parsing is permitted.
     *
     * @param desc
     *            the description of the error
     * @param out
     *            the object that is otherwise returned
     * @return the object that is "out"
     * @exception MessagingException
     *                thrown when there is no sm_msg
     */
    private final Object genError(String desc, Object out)
            throws MessagingException {
        // With an owning message, the error is recorded there and out is returned; without one, it
        // is thrown.
        if (sm_msg != null) {
            sm_msg.setContDecrypted(false);
            sm_msg.addError(desc);

            return out;
        }

        throw new MessagingException(desc);
    }

    /**
     * Returns the raw content of the message (i.e. an ASN object).
     *
     * @exception MessagingException
     *                thrown when there is no message set.
     * @exception IOException
     *                is thrown when part could not be parsed
     * @return the object representing the content (or null)
     */
    public Object getContent() throws MessagingException, IOException {
        // While decryption is pending, the message is flagged as not decrypted and the
        // still-encrypted envelope is returned.
        if (need_decr) {
            sm_msg.setContDecrypted(false);
            return envData;
        }
        return content;
    }

    /**
     * Retrieves the content, decrypting the Part with the given key.
     *
     * @param pk
     *            the private key for decryption (must have no restriction)
     * @param cert
     *            the certificate used to identify the recipientinfo
     * @exception MessagingException
     *                thrown when the decryption fails
     * @exception IOException
     *                is thrown when part could not be parsed
     * @exception InvalidKeyException is thrown when the decryption key is invalid
     * @return the object representing the content (or null)
     */
    public Object getContent(PrivateKey pk, Certificate cert)
            throws MessagingException, InvalidKeyException, IOException {
        if (need_decr) {
            // The flag is cleared before the attempt. After a failure, content falls back to the
            // envelope, so the plain getContent() returns the envelope instead of retrying.
            need_decr = false;
            try {
                decrypt(pk, cert);
            } catch (MessagingException me) {
                content = envData;
                throw me;
            }
        } else
            decrypt(pk, cert);
        // Reads the MIME body filled by setEntity, not this class's content field.
        return super.getContent();
    }

    /**
     * Writes the part out to an OutputStream and does not discard the content
     * (using DER though).
     *
     * @param os
     *            the OutputStream to write the data to.
     * @exception IOException
     *                thrown if the output was corrupted
     */
    public void writeTo(OutputStream os) throws IOException {
        // Remove any Encryption Key before writing
        envData.clearEncryptionKey();
        // Encodes data, which encrypt keeps pointing at envData.
        super.writeTo(os);
    }
}
