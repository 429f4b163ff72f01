/*
 * Wraps a mail body in layers of S/MIME signing and encryption when the message is written, and on
 * read lifts the inner part's headers and content up into the message. The outgoing path is
 * setContent, then setMode, then writeTo. writeTo nests the private builders (sign, cmsSign,
 * mpSign, cmsMPSign, encrypt) innermost first, passes the outer layer to the superclass, and
 * labels it with setHeaders. Keys, certificates, attributes, capabilities and receipt mode all
 * come from the shared SMIMESecurityContext. Package-level callbacks feed the error list, the
 * signer certificates and two verification latches, which the public getters expose to the reader.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.cms.SigningTime;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.activation.CommandMap;
import javax.activation.FileTypeMap;
import javax.activation.MailcapCommandMap;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;

public class SMIMEMessage extends MimeMessage
{

    /**
     * Mode values for setMode and writeTo. A name lists its layers innermost first, so
     * SIGN_THEN_ENCRYPT signs and then envelopes the signed result. The CMS_ variants differ only
     * where they sign: they go through cmsSign and cmsMPSign, which also attach the encryption key
     * preference attribute and may pass a preferred certificate. CMS_ENCRYPTED takes exactly the
     * same path as ENCRYPTED.
     */
    public final static int PLAIN = 0;
    public final static int ENCRYPTED = 1;
    public final static int SIGNED = 2;
    public final static int MP_SIGNED = 3;
    public final static int SIGN_THEN_ENCRYPT = 4;
    public final static int MPSIGN_THEN_ENCRYPT = 5;
    public final static int ENCRYPT_THEN_SIGN = 6;
    public final static int ENCRYPT_THEN_MPSIGN = 7;
    public final static int SIGN_ENCRYPT_THEN_MPSIGN = 8;
    public final static int SIGN_ENCRYPT_THEN_SIGN = 9;
    public final static int MPSIGN_ENCRYPT_THEN_MPSIGN = 10;
    public final static int MPSIGN_ENCRYPT_THEN_SIGN = 11;
    public final static int CMS_ENCRYPTED = 12;
    public final static int CMS_SIGNED = 13;
    public final static int CMS_MP_SIGNED = 14;
    public final static int CMS_SIGN_THEN_ENCRYPT = 15;
    public final static int CMS_MPSIGN_THEN_ENCRYPT = 16;
    public final static int CMS_ENCRYPT_THEN_SIGN = 17;
    public final static int CMS_ENCRYPT_THEN_MPSIGN = 18;
    public final static int CMS_SIGN_ENCRYPT_THEN_MPSIGN = 19;
    public final static int CMS_SIGN_ENCRYPT_THEN_SIGN = 20;
    public final static int CMS_MPSIGN_ENCRYPT_THEN_MPSIGN = 21;
    public final static int CMS_MPSIGN_ENCRYPT_THEN_SIGN = 22;

    /**
     * Source of sender keys, recipient certificates, CA certificates, signed and unsigned
     * attributes, capabilities and receipt mode; setMode and writeTo dereference it.
     */
    private SMIMESecurityContext info;
    /**
     * Only read by writeTo; a value outside 0 to 22 is accepted here and rejected when the message
     * is written.
     */
    private int mode = PLAIN;
    /**
     * Stays null until the first addSigners call, and getSigners returns it as it stands.
     */
    private Certificate[] signers = null;
    /**
     * Held here rather than in the superclass until writeTo hands the built layers to
     * super.setContent; after a read it is the unwrapped inner content.
     */
    protected Object msgContent = null;
    protected String msgType = null;
    /**
     * Starts true and can only be cleared by setSigsVerified, never set back; these initializers
     * run after super(session, in) has returned.
     */
    private boolean sigs_verified = true;
    /**
     * Same one-way latch as sigs_verified, driven by setContDecrypted.
     */
    private boolean cont_decrypted = true;
    /**
     * Strings appended through addError; getErrors returns a copy.
     */
    private Vector error_list = new Vector();

    static {
        // Runs once when the class loads and changes the JVM-wide default command map, so the
        // content handlers named here serve every message that decodes these types. The
        // registration is skipped when the default map is not a MailcapCommandMap.
        CommandMap cm = CommandMap.getDefaultCommandMap();

        if (cm instanceof MailcapCommandMap) {
            ((MailcapCommandMap) cm).addMailcap(
              "multipart/signed; ; x-java-content-handler=com.pribenix.smime.multipart_signed");
            ((MailcapCommandMap) cm).addMailcap(
              "application/pkcs7-signature; ; x-java-content-handler=com.pribenix.smime.application_pkcs7_signature");
            ((MailcapCommandMap) cm).addMailcap(
              "application/x-pkcs7-signature; ; x-java-content-handler=com.pribenix.smime.application_pkcs7_signature");
            ((MailcapCommandMap) cm).addMailcap(
              "application/pkcs7-mime; ; x-java-content-handler=com.pribenix.smime.application_pkcs7_mime");
            ((MailcapCommandMap) cm).addMailcap(
              "application/x-pkcs7-mime; ; x-java-content-handler=com.pribenix.smime.application_pkcs7_mime");
            ((MailcapCommandMap) cm).addMailcap(
              "message/rfc822; ; x-java-content-handler=com.pribenix.smime.message_rfc822");
        }

        // Maps the p7s, p7m and p7c file extensions to the PKCS#7 types, but only when the default
        // map is a MimetypesFileTypeMap.
        FileTypeMap ftm = FileTypeMap.getDefaultFileTypeMap();

        if (ftm instanceof MimetypesFileTypeMap) {
            ((MimetypesFileTypeMap) ftm)
              .addMimeTypes("application/pkcs7-signature p7s");
            ((MimetypesFileTypeMap) ftm)
              .addMimeTypes("application/pkcs7-mime p7m p7c");
        }
    }

    /**
     * Builds an outgoing message; info must be non-null before setMode or writeTo, since both call
     * into it.
     */
    public SMIMEMessage(Session session, SMIMESecurityContext info)
    {
        super(session);
        this.info = info;
    }

    /**
     * Parses a received message from the stream, then pulls up one level of wrapping when the
     * decoded body is itself a part.
     */
    public SMIMEMessage(Session session, SMIMESecurityContext info,
      InputStream in) throws IOException, MessagingException
    {
        super(session, in);
        this.info = info;

        // Calls the superclass because this class overrides getContent to return msgContent, which
        // is still null at this point.
        Object msg = super.getContent();

        // The flags are tested after the content has been decoded, so headers are lifted only
        // while both are still true; otherwise msgContent keeps the part itself.
        if (sigs_verified && cont_decrypted && msg instanceof Part) {
            Part part = (Part) msg;
            // Lower-cased names of headers already copied from the inner part
            Hashtable seen = new Hashtable();

            // Copies the inner part's headers over the outer ones, comparing names
            // case-insensitively. The first occurrence of a name replaces the outer values and
            // later ones are appended. For example, inner "Received: a", "received: b" leave the
            // message with exactly "Received: a" followed by "received: b", whatever Received
            // headers it had before.
            for (Enumeration e = part.getAllHeaders();
              e.hasMoreElements(); ) {
                Header header = (Header) e.nextElement();
                String name = header.getName().toLowerCase();

                if (seen.containsKey(name)) {
                    addHeader(header.getName(), header.getValue());
                } else {
                    setHeader(header.getName(), header.getValue());
                    seen.put(name, name);
                }
            }

            // Only one level is unwrapped; a part nested inside this part is returned as it is.
            msg = part.getContent();
        }

        msgContent = msg;
    }

    void addError(String err)
    {
        error_list.addElement(err);
    }

    /**
     * Appends certificates to the signer list. The first call keeps a clone of the argument array
     * rather than the caller's array. Later calls grow the array to the old length plus the new
     * length and copy the new entries in from index l. For example, 2 held plus 1 given gives
     * length 3, with the new certificate at index 2. A null argument throws NullPointerException.
     */
    void addSigners(Certificate[] signers)
    {
        if (this.signers == null)
            this.signers = (Certificate[]) signers.clone();
        else {
            int l = this.signers.length;

            this.signers =
              (Certificate[]) ArrayUtils.expand(this.signers,
                l+signers.length);
            System.arraycopy(signers, 0, this.signers, l, signers.length);
        }
    }

    /**
     * Builds a multipart/signed layer with one signature per From address. Each signature uses the
     * first algorithm in the recipients' common capabilities for which that sender has a key. Only
     * SignatureException is wrapped; other exceptions, including MessagingException from
     * findKeyCertAndAlg, pass through unchanged.
     */
    private final MPSignedContent cmsMPSign(Object msgContent, String msgType,
      int type) throws IOException, MessagingException
    {
        // setupMP first labels CMSContent input with the headers chosen by type.
        MPSignedContent c_cont = setupMP(msgContent, msgType, type);
        // BCC recipients count when choosing the signature algorithm, although encrypt rejects
        // them.
        SMIMECapabilities dst_capabilities =
          getCommonCapabilities(new Address[][]{
            getRecipients(RecipientType.TO),
            getRecipients(RecipientType.CC),
            getRecipients(RecipientType.BCC)});
        SMIMECapability dst_signature_algs[] =
          SMIMESecurityContext.getSignatureAlgs(dst_capabilities);
        Certificate[] ca_certs = info.getCACerts();
        Address[] frm = getFrom();

        // A null From list fails here; an empty array instead produces a layer with no signatures.
        if (frm == null)
            throw new MessagingException(SMIMELogFacility.getString(
              "SMIME_NoSendersFound"));

        try {
            for (int i = 0; i < frm.length; i++) {
                Object[] pair = findKeyCertAndAlg(((InternetAddress) frm[i])
                  .getAddress(), dst_signature_algs);
                Attributes auth_attrs = new Attributes(info
                  .getAttributes(((InternetAddress) frm[i]).getAddress(), true));

                auth_attrs.addValue(info.getCapabilitiesAttribute());

                // Added only when the context has one; this is the step that sets the CMS builders
                // apart from sign and mpSign.
                Attribute a = info.getEncryptionKeyPrefAttribute();

                if (a != null)
                    auth_attrs.addValue(a);

                // A SigningTime supplied by the context is kept. Otherwise the current time is
                // added, as a SigningTime value here and as a Time value in sign and mpSign.
                if (auth_attrs.findFirst("SigningTime") == null) {
                    AsnSetOf aval = new AsnSetOfAny();

                    aval.addValue(
                      new SigningTime(Calendar.getInstance()));
                    auth_attrs.addValue(
                      new Attribute("SigningTime",
                      aval));
                }

                Attributes unauth_attrs = new Attributes(info.getAttributes(
                  ((InternetAddress) frm[i]).getAddress(), false));

                // The preferred certificate is passed only when it differs from the signing
                // certificate, and null is passed when they match or when there is none.
                Certificate pref_cert = info.getEncryptionKeyPrefCert();

                if (pref_cert == null)
                    c_cont.sign((String) pair[2], (PrivateKey) pair[0],
                      (Certificate) pair[1], ca_certs,
                      auth_attrs, unauth_attrs, null);
                else
                    c_cont.sign((String) pair[2], (PrivateKey) pair[0],
                      (Certificate) pair[1], ca_certs, auth_attrs, unauth_attrs,
                      pref_cert.equals((Certificate) pair[1]) ? null : pref_cert);
            }
        } catch (SignatureException ex) {
            // Logged at level 2 before being rethrown as a MessagingException that carries the
            // cause in its message text.
            StaticLog.write(SMIMELogFacility.getFacility(), 2,
              ex);

            throw new MessagingException(SMIMELogFacility.getString(
              "SMIME_SignatureError", new Object[]{ex}));
        }

        return c_cont;
    }

    /**
     * Builds an application/pkcs7-mime signed-data layer in the same way as cmsMPSign, but it
     * catches every Exception, so a missing key also comes out as SMIME_SignatureError.
     */
    private final SignedContent cmsSign(Object msgContent, String msgType,
      int type) throws IOException, MessagingException
    {
        SignedContent c_cont = new SignedContent();
        // Gives the signed content a back reference to this message.
        c_cont.sm_msg = this;

        c_cont.setContent(msgContent, msgType);
        // With type PLAIN this sets nothing; with SIGNED or ENCRYPTED it labels the part according
        // to the content it wraps.
        setHeaders(c_cont, type, info.getReceiptMode());

        SMIMECapabilities dst_capabilities =
          getCommonCapabilities(new Address[][]{
            getRecipients(RecipientType.TO),
            getRecipients(RecipientType.CC),
            getRecipients(RecipientType.BCC)});
        SMIMECapability dst_signature_algs[] =
          SMIMESecurityContext.getSignatureAlgs(dst_capabilities);
        Certificate[] ca_certs = info.getCACerts();
        Address[] frm = getFrom();

        if (frm == null)
            throw new MessagingException(SMIMELogFacility.getString(
              "SMIME_NoSendersFound"));

        try {
            for (int i = 0; i < frm.length; i++) {
                Object[] pair = findKeyCertAndAlg(((InternetAddress) frm[i])
                  .getAddress(), dst_signature_algs);
                Attributes auth_attrs = new Attributes(info
                  .getAttributes(((InternetAddress) frm[i]).getAddress(), true));

                auth_attrs.addValue(info.getCapabilitiesAttribute());

                Attribute a = info.getEncryptionKeyPrefAttribute();

                if (a != null)
                    auth_attrs.addValue(a);

                if (auth_attrs.findFirst("SigningTime") == null) {
                    AsnSetOf aval = new AsnSetOfAny();

                    aval.addValue(
                      new SigningTime(Calendar.getInstance()));
                    auth_attrs.addValue(
                      new Attribute("SigningTime",
                      aval));
                }

                Attributes unauth_attrs = new Attributes(info.getAttributes(
                  ((InternetAddress) frm[i]).getAddress(), false));

                Certificate pref_cert = info.getEncryptionKeyPrefCert();

                if (pref_cert == null)
                    c_cont.addSignature((String) pair[2], (PrivateKey) pair[0],
                      (Certificate) pair[1], ca_certs,
                      auth_attrs, unauth_attrs, null);
                else
                    c_cont.addSignature((String) pair[2], (PrivateKey) pair[0],
                      (Certificate) pair[1], ca_certs, auth_attrs, unauth_attrs,
                      pref_cert.equals((Certificate) pair[1]) ? null : pref_cert);
            }
        } catch (Exception ex) {
            StaticLog.write(SMIMELogFacility.getFacility(), 2,
              ex);

            throw new MessagingException(
              SMIMELogFacility.getString("SMIME_SignatureError",
              new Object[]{ex}));
        }

        return c_cont;
    }

    public boolean contentDecrypted()
    {
        return cont_decrypted;
    }

    /**
     * Builds an enveloped-data layer for the TO and CC recipients. It picks one content encryption
     * algorithm from their common capabilities, encrypts, and then adds one certificate per
     * recipient in address order.
     */
    private final EncryptedContent encrypt(Object msgContent, String msgType,
      int type) throws IOException, MessagingException
    {
        EncryptedContent e_cont = new EncryptedContent();
        e_cont.setContent(msgContent, msgType);
        // Runs before the BCC check, so the labels are already set on a layer that is then
        // discarded.
        setHeaders(e_cont, type, info.getReceiptMode());

        // Any BCC list, even an empty one, stops the message.
        if (getRecipients(RecipientType.BCC) != null)
            throw new MessagingException(SMIMELogFacility.getString(
              "SMIME_BCCUsersCannotBeUsed"));

        // Null groups are skipped both here and in getCommonCapabilities.
        Address[][] dst = new Address[][]{getRecipients(RecipientType.TO),
          getRecipients(RecipientType.CC)};
        SMIMECapabilities dst_capabilities = getCommonCapabilities(dst);
        SMIMECapability dst_encryption_alg =
          SMIMESecurityContext.getContentEncryptionAlg(dst_capabilities);

        try {
            // The algorithm is fixed before the recipient loop, so every recipient receives the
            // same algorithm.
            e_cont.encrypt(dst_encryption_alg);
        } catch (Exception ex) {
            StaticLog.write(SMIMELogFacility.getFacility(), 2,
              ex);

            throw new MessagingException(SMIMELogFacility.getString(
              "SMIME_EncryptingError", new Object[]{ex}));
        }

        for (int i = 0; i < dst.length; i++) {
            if (dst[i] != null)
                for (int j = 0; j < dst[i].length; j++) {
                    String recipient = ((InternetAddress) dst[i][j])
                      .getAddress();
                    Certificate[] recipientCerts =
                      info.getRecipientCerts(recipient);

                    // With no recipient certificate, the sender's own key/certificate pairs are
                    // tried, and the certificate of the first pair is used; this covers the
                    // sender's own address among the recipients.
                    if (recipientCerts == null) {
                        Object[][] arr = info.getSenderKeysAndCerts(recipient);

                        if (arr != null)
                            recipientCerts = new Certificate[]{
                              (Certificate) arr[0][1]};
                    }

                    // A single address without a certificate stops the whole message.
                    if (recipientCerts == null)
                        throw new MessagingException(SMIMELogFacility.getString(
                          "SMIME_NoCertificate", new Object[]{dst[i][j]}));

                    // Only the first certificate found for each recipient is used.
                    try {
                        e_cont.addRecipient(recipientCerts[0]);
                    } catch (Exception ex) {
                        StaticLog.write(SMIMELogFacility.getFacility(),
                          2, ex);

                        throw new MessagingException(SMIMELogFacility
                          .getString("SMIME_AddingRecipient",
                          new Object[]{ex}));
                    }
                }
        }

        return e_cont;
    }

    /**
     * Returns {private key, certificate, signature algorithm name} for the first algorithm in the
     * given order whose private key algorithm has a key and certificate for this sender. For
     * example, with algorithms [A, B] and a sender key only for B's key type, B is returned. An
     * empty list, or no match at all, throws SMIME_NoKeyAndCertificate.
     */
    private final Object[] findKeyCertAndAlg(String sender,
      SMIMECapability[] dst_signature_algs) throws MessagingException
    {
        for (int i = 0; i < dst_signature_algs.length; i++) {
            // Converts the signature algorithm name to the private key algorithm name that the key
            // store is searched by.
            String key_alg = AsnAlgorithmMap.getName("SignatureAlgorithms",
              "PrivateKeyAlgorithms", dst_signature_algs[i].getName());
            Object[] pair = info.getSenderKeyAndCert(sender, key_alg);

            if (pair != null)
                return new Object[]{pair[0], pair[1],
                  dst_signature_algs[i].getName()};
        }

        throw new MessagingException(SMIMELogFacility.getString(
          "SMIME_NoKeyAndCertificate", new Object[]{sender}));
    }

    /**
     * Folds the context's capability intersection over each non-null address group, passing the
     * result so far as the second argument. The result is null when every group is null.
     */
    private SMIMECapabilities getCommonCapabilities(Address[][] addr)
    {
        SMIMECapabilities cap = null;

        for (int i = 0; i < addr.length; i++)
            if (addr[i] != null) {
                String[] arr = new String[addr[i].length];

                for (int j = 0; j < arr.length; j++)
                    arr[j] = ((InternetAddress) addr[i][j]).getAddress();

                cap = info.getCommonCapabilities(arr, cap);
            }

        return cap;
    }

    /**
     * Returns the stored content, not the superclass content, so before writeTo it is whatever
     * setContent stored.
     */
    public Object getContent()
    {
        return msgContent;
    }

    /**
     * Returns a new array each time, in the order the errors were added; it is empty when none
     * were added.
     */
    public String[] getErrors()
    {
        String[] err = new String[error_list.size()];

        error_list.copyInto(err);

        return err;
    }

    public SMIMESecurityContext getSecurityInfo()
    {
        return info;
    }

    /**
     * Null until addSigners is called.
     */
    public Certificate[] getSigners()
    {
        return signers;
    }

    /**
     * Like cmsMPSign, but without the encryption key preference attribute or preferred
     * certificate, and with a Time value for SigningTime.
     */
    private final MPSignedContent mpSign(Object msgContent, String msgType,
      int type) throws IOException, MessagingException
    {
        MPSignedContent c_cont = setupMP(msgContent, msgType, type);
        SMIMECapabilities dst_capabilities =
          getCommonCapabilities(new Address[][]{
            getRecipients(RecipientType.TO),
            getRecipients(RecipientType.CC),
            getRecipients(RecipientType.BCC)});
        SMIMECapability dst_signature_algs[] =
          SMIMESecurityContext.getSignatureAlgs(dst_capabilities);
        Certificate[] ca_certs = info.getCACerts();
        Address[] frm = getFrom();

        if (frm == null)
            throw new MessagingException(SMIMELogFacility.getString(
              "SMIME_NoSendersFound"));

        try {
            for (int i = 0; i < frm.length; i++) {
                Object[] pair = findKeyCertAndAlg(((InternetAddress) frm[i])
                  .getAddress(), dst_signature_algs);
                Attributes auth_attrs = new Attributes(info
                  .getAttributes(((InternetAddress) frm[i]).getAddress(), true));

                auth_attrs.addValue(info.getCapabilitiesAttribute());

                if (auth_attrs.findFirst("SigningTime") == null) {
                    AsnSetOf aval = new AsnSetOfAny();

                    aval.addValue(new Time(Calendar.getInstance()));
                    auth_attrs.addValue(new Attribute("SigningTime", aval));
                }

                Attributes unauth_attrs = new Attributes(info.getAttributes(
                  ((InternetAddress) frm[i]).getAddress(), false));

                c_cont.sign((String) pair[2], (PrivateKey) pair[0],
                  (Certificate) pair[1], ca_certs, auth_attrs, unauth_attrs,
                  null);
            }
        } catch (SignatureException ex) {
            StaticLog.write(SMIMELogFacility.getFacility(), 2,
              ex);

            throw new MessagingException(SMIMELogFacility.getString(
              "SMIME_SignatureError", new Object[]{ex}));
        }

        return c_cont;
    }

    /**
     * One-way latch: true, then false, then true leaves it false.
     */
    void setContDecrypted(boolean cont_decrypted)
    {
        if (this.cont_decrypted)
            this.cont_decrypted = cont_decrypted;
    }

    /**
     * Only stores the content and type. The superclass headers are not updated until writeTo calls
     * super.setContent and saveChanges.
     */
    public void setContent(Object content, String type)
      throws MessagingException
    {
        msgContent = content;
        msgType = type;
    }

    /**
     * A null type is stored; writeTo's PLAIN branch then uses super.setContent(Multipart), which
     * takes no type.
     */
    public void setContent(Multipart mp) throws MessagingException
    {
        setContent(mp, null);
    }

    /**
     * Labels a part as an S/MIME attachment named smime.p7m and sets its smime-type and
     * description. The label is enveloped-data for ENCRYPTED, and signed-data or, in receipt mode,
     * signed-receipt for SIGNED.
     */
    private final static void setHeaders(Object msg, int type,
      boolean receiptMode) throws IOException, MessagingException
    {
        // Every other mode value, including PLAIN and MP_SIGNED, leaves the part untouched.
        if (type != SIGNED && type != ENCRYPTED)
            return;

        // msg must implement MimePart; otherwise a ClassCastException is thrown.
        MimePart part = (MimePart) msg;

        part.setDisposition("attachment");
        part.setFileName("smime.p7m");

        if (type == ENCRYPTED) {
            setType(part, "enveloped-data");
            part.setDescription("S/MIME Encrypted Message");
        } else if (type == SIGNED)
            if (!receiptMode) {
                setType(part, "signed-data");
                part.setDescription("S/MIME Signed Message");
            } else {
                setType(part, "signed-receipt");
                part.setDescription("S/MIME Signed Receipt Message");
            }
    }

    /**
     * Records the mode and checks it against receipt mode, which allows only CMS_SIGNED,
     * CMS_SIGN_ENCRYPT_THEN_MPSIGN and CMS_SIGN_ENCRYPT_THEN_SIGN.
     */
    public void setMode(int mode) throws MessagingException
    {
        // The assignment comes before the check, so a rejected mode is still stored when the
        // exception is thrown.
        this.mode = mode;
        if (info.getReceiptMode()
          && mode != CMS_SIGNED
          && mode != CMS_SIGN_ENCRYPT_THEN_MPSIGN
          && mode != CMS_SIGN_ENCRYPT_THEN_SIGN)
            throw new MessagingException(
              SMIMELogFacility.getString("SMIME_InvalidReceiptMode",
              new Object[]{new Integer(mode)}));
    }

    /**
     * One-way latch like setContDecrypted: once false, it stays false.
     */
    void setSigsVerified(boolean sigs_verified)
    {
        if (this.sigs_verified)
            this.sigs_verified = sigs_verified;
    }

    /**
     * Adds the smime-type parameter to the part's current content type and writes the header back.
     * For example, application/pkcs7-mime becomes roughly "application/pkcs7-mime;
     * smime-type=enveloped-data".
     */
    private final static void setType(Part p, String type)
      throws IOException, MessagingException
    {
        // The type is read through the data handler, so the part's content must already be set.
        ContentType ct = new ContentType(p.getDataHandler().getContentType());

        ct.setParameter("smime-type", type);
        p.setHeader("Content-Type", ct.toString());
    }

    /**
     * Creates the multipart/signed container that mpSign and cmsMPSign then sign.
     */
    private final MPSignedContent setupMP(Object msgContent, String msgType,
      int type) throws IOException, MessagingException
    {
        MPSignedContent c_cont = new MPSignedContent();

        // An already built S/MIME layer is first wrapped in a body part, so the signed first part
        // carries its labels from setHeaders; other content is set directly.
        if (msgContent instanceof CMSContent) {
            MimeBodyPart mbp = new MimeBodyPart();

            mbp.setContent(msgContent, msgType);
            setHeaders(mbp, type, info.getReceiptMode());
            c_cont.setContent(mbp);
        } else
            c_cont.setContent(msgContent, msgType);

        return c_cont;
    }

    /**
     * Same as cmsSign minus the encryption key preference attribute and preferred certificate,
     * with a Time value for SigningTime.
     */
    private final SignedContent sign(Object msgContent, String msgType,
      int type) throws IOException, MessagingException
    {
        SignedContent c_cont = new SignedContent();
        // Same back reference as in cmsSign.
        c_cont.sm_msg = this;

        c_cont.setContent(msgContent, msgType);
        setHeaders(c_cont, type, info.getReceiptMode());

        SMIMECapabilities dst_capabilities =
          getCommonCapabilities(new Address[][]{
            getRecipients(RecipientType.TO),
            getRecipients(RecipientType.CC),
            getRecipients(RecipientType.BCC)});
        SMIMECapability dst_signature_algs[] =
          SMIMESecurityContext.getSignatureAlgs(dst_capabilities);
        Certificate[] ca_certs = info.getCACerts();
        Address[] frm = getFrom();

        if (frm == null)
            throw new MessagingException(SMIMELogFacility.getString(
              "SMIME_NoSendersFound"));

        try {
            for (int i = 0; i < frm.length; i++) {
                Object[] pair = findKeyCertAndAlg(((InternetAddress) frm[i])
                  .getAddress(), dst_signature_algs);
                Attributes auth_attrs = new Attributes(info
                  .getAttributes(((InternetAddress) frm[i]).getAddress(), true));

                auth_attrs.addValue(info.getCapabilitiesAttribute());

                // A default SigningTime is added only when the context supplied none.
                if (auth_attrs.findFirst("SigningTime") == null) {
                    AsnSetOf aval = new AsnSetOfAny();

                    aval.addValue(new Time(Calendar.getInstance()));
                    auth_attrs.addValue(new Attribute("SigningTime", aval));
                }

                Attributes unauth_attrs = new Attributes(info.getAttributes(
                  ((InternetAddress) frm[i]).getAddress(), false));

                c_cont.addSignature((String) pair[2], (PrivateKey) pair[0],
                  (Certificate) pair[1], ca_certs, auth_attrs, unauth_attrs,
                  null);
            }
        } catch (Exception ex) {
            StaticLog.write(SMIMELogFacility.getFacility(), 2,
              ex);

            throw new MessagingException(
              SMIMELogFacility.getString("SMIME_SignatureError",
              new Object[]{ex}));
        }

        return c_cont;
    }

    public boolean signaturesVerified()
    {
        return sigs_verified;
    }

    /**
     * Builds the layers for the current mode from the stored content, installs the outermost one
     * in the superclass, updates the headers and writes the message. Each call rebuilds the
     * layers, so every write signs and encrypts afresh and stamps a new signing time.
     */
    public void writeTo(OutputStream out, String[] ignoreList)
      throws IOException, MessagingException
    {
        // In each case the inner builders run first, and the type argument of each outer builder
        // names the layer it receives. For example, encrypt(sign(...), ..., SIGNED) labels the
        // content of the enveloped layer as signed-data.
        switch (mode) {
        case PLAIN:
            if (msgContent instanceof Multipart)
                super.setContent((Multipart) msgContent);
            else
                super.setContent(msgContent, msgType);
            break;

        case ENCRYPTED:
            // setHeaders(this, ...) then labels the message itself as the outermost layer.
            super.setContent(encrypt(msgContent, msgType, PLAIN),
              "application/pkcs7-mime");
            setHeaders(this, ENCRYPTED, info.getReceiptMode());
            break;

        case SIGNED:
            super.setContent(sign(msgContent, msgType, PLAIN),
              "application/pkcs7-mime");
            setHeaders(this, SIGNED, info.getReceiptMode());
            break;

        case MP_SIGNED:
            // Multipart/signed outer layers skip setHeaders, since the multipart's own content
            // type describes them.
            super.setContent(mpSign(msgContent, msgType, PLAIN));
            break;

        case SIGN_THEN_ENCRYPT:
            // Encrypts the signed-data layer, then labels the message as enveloped-data.
            super.setContent(encrypt(sign(msgContent, msgType, PLAIN),
              "application/pkcs7-mime", SIGNED), "application/pkcs7-mime");
            setHeaders(this, ENCRYPTED, info.getReceiptMode());
            break;

        case MPSIGN_THEN_ENCRYPT:
            super.setContent(encrypt(mpSign(msgContent, msgType, PLAIN),
              "multipart/signed", MP_SIGNED), "application/pkcs7-mime");
            setHeaders(this, ENCRYPTED, info.getReceiptMode());
            break;

        case ENCRYPT_THEN_SIGN:
            super.setContent(sign(encrypt(msgContent, msgType, PLAIN),
              "application/pkcs7-mime", ENCRYPTED), "application/pkcs7-mime");
            setHeaders(this, SIGNED, info.getReceiptMode());
            break;

        case ENCRYPT_THEN_MPSIGN:
            super.setContent(mpSign(encrypt(msgContent, msgType, PLAIN),
              "application/pkcs7-mime", ENCRYPTED));
            break;

        // Three layers: sign, encrypt, then a multipart signature around the encrypted part, with
        // a From key looked up once per signing layer.
        case SIGN_ENCRYPT_THEN_MPSIGN:
            super.setContent(mpSign(encrypt(sign(msgContent,
              msgType, PLAIN), "application/pkcs7-mime", SIGNED),
              "application/pkcs7-mime", ENCRYPTED));
            break;

        case SIGN_ENCRYPT_THEN_SIGN:
            super.setContent(sign(encrypt(sign(msgContent, msgType, PLAIN),
              "application/pkcs7-mime", SIGNED),
              "application/pkcs7-mime", ENCRYPTED),
              "application/pkcs7-mime");
            setHeaders(this, SIGNED, info.getReceiptMode());
            break;

        case MPSIGN_ENCRYPT_THEN_MPSIGN:
            super.setContent(mpSign(encrypt(mpSign(msgContent, msgType, PLAIN),
              "multipart/signed", MP_SIGNED), "application/pkcs7-mime",
              ENCRYPTED));
            break;

        case MPSIGN_ENCRYPT_THEN_SIGN:
            super.setContent(sign(encrypt(mpSign(msgContent, msgType, PLAIN),
              "multipart/signed", MP_SIGNED), "application/pkcs7-mime",
              ENCRYPTED), "application/pkcs7-mime");
            setHeaders(this, SIGNED, info.getReceiptMode());
            break;

        // Takes the same path as ENCRYPTED, because encryption has no CMS-specific builder.
        case CMS_ENCRYPTED:
            super.setContent(encrypt(msgContent, msgType, PLAIN),
              "application/pkcs7-mime");
            setHeaders(this, ENCRYPTED, info.getReceiptMode());
            break;

        // Receipt mode turns this into a signed-receipt label through setHeaders.
        case CMS_SIGNED:
            super.setContent(cmsSign(msgContent, msgType, PLAIN),
              "application/pkcs7-mime");
            setHeaders(this, SIGNED, info.getReceiptMode());
            break;

        case CMS_MP_SIGNED:
            super.setContent(cmsMPSign(msgContent, msgType, PLAIN));
            break;

        case CMS_SIGN_THEN_ENCRYPT:
            super.setContent(encrypt(cmsSign(msgContent, msgType, PLAIN),
              "application/pkcs7-mime", SIGNED), "application/pkcs7-mime");
            setHeaders(this, ENCRYPTED, info.getReceiptMode());
            break;

        case CMS_MPSIGN_THEN_ENCRYPT:
            super.setContent(encrypt(cmsMPSign(msgContent, msgType, PLAIN),
              "multipart/signed", MP_SIGNED), "application/pkcs7-mime");
            setHeaders(this, ENCRYPTED, info.getReceiptMode());
            break;

        case CMS_ENCRYPT_THEN_SIGN:
            super.setContent(cmsSign(encrypt(msgContent, msgType, PLAIN),
              "application/pkcs7-mime", ENCRYPTED), "application/pkcs7-mime");
            setHeaders(this, SIGNED, info.getReceiptMode());
            break;

        case CMS_ENCRYPT_THEN_MPSIGN:
            super.setContent(cmsMPSign(encrypt(msgContent, msgType, PLAIN),
              "application/pkcs7-mime", ENCRYPTED));
            break;

        case CMS_SIGN_ENCRYPT_THEN_MPSIGN:
            super.setContent(cmsMPSign(encrypt(cmsSign(msgContent,
              msgType, PLAIN), "application/pkcs7-mime", SIGNED),
              "application/pkcs7-mime", ENCRYPTED));
            break;

        case CMS_SIGN_ENCRYPT_THEN_SIGN:
            super.setContent(cmsSign(encrypt(cmsSign(msgContent, msgType, PLAIN),
              "application/pkcs7-mime", SIGNED), "application/pkcs7-mime",
              ENCRYPTED), "application/pkcs7-mime");
            setHeaders(this, SIGNED, info.getReceiptMode());
            break;

        case CMS_MPSIGN_ENCRYPT_THEN_MPSIGN:
            super.setContent(cmsMPSign(encrypt(cmsMPSign(msgContent, msgType, PLAIN),
              "multipart/signed", MP_SIGNED), "application/pkcs7-mime",
              ENCRYPTED));
            break;

        case CMS_MPSIGN_ENCRYPT_THEN_SIGN:
            super.setContent(cmsSign(encrypt(cmsMPSign(msgContent, msgType, PLAIN),
              "multipart/signed", MP_SIGNED), "application/pkcs7-mime",
              ENCRYPTED), "application/pkcs7-mime");
            setHeaders(this, SIGNED, info.getReceiptMode());
            break;

        // Catches values outside 0 to 22 that setMode let through, before anything is written.
        default:
            throw new MessagingException(SMIMELogFacility.getString(
              "SMIME_UnknownMode", new Object[]{new Integer(mode)}));
        }

        // Regenerates headers for the content just installed before the superclass serialises the
        // message.
        saveChanges();
        super.writeTo(out, ignoreList);
    }
}
