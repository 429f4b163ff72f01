package com.pribenix.smime;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.cms.SignedData;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.utils.StaticLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.SignatureException;

import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessageAware;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * The body of a clear-signed S/MIME message (RFC 1847, RFC 2633 3.4.3):
 * multipart/signed, the first part the signed MIME entity, the second the
 * detached CMS SignedData (application/pkcs7-signature, smime.p7s).
 */
public class MPSignedContent extends MimeMultipart {
    /**
     * The detached signature, once signed or read.
     */
    private SignedData signData = null;

    /**
     * The bytes of the first part that are signed.
     */
    private byte[] signedBytes = null;

    /**
     * Creates an empty multipart/signed body, for sending.
     */
    public MPSignedContent() {
        super("signed");
        try {
            ContentType ct = new ContentType(contentType);
            // multipart/signed must name its signature protocol. The constructor cannot throw
            // checked exceptions, so a failure becomes IllegalStateException.
            ct.setParameter("protocol", "application/pkcs7-signature");
            contentType = ct.toString();
        } catch (MessagingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Creates the body from a received multipart/signed entity.
     *
     * @param ds
     *            the data source, a MessageAware one within an SMIMEMessage
     * @exception MessagingException
     *                if the entity cannot be parsed
     */
    public MPSignedContent(DataSource ds) throws MessagingException {
        super(ds);
    }

    /**
     * Sets the part to be signed. Any previous one is replaced.
     *
     * @param part
     *            the first part
     * @exception MessagingException
     *                if the part cannot be set
     */
    public void setContent(MimeBodyPart part) throws MessagingException {
        // Only index 0 is replaced, so the signature part stays second.
        if (getCount() > 0)
            removeBodyPart(0);
        addBodyPart(part, 0);
    }

    /**
     * Sets the content of the part to be signed.
     *
     * @param content
     *            the content
     * @param type
     *            its MIME type
     * @exception MessagingException
     *                if the part cannot be set
     */
    public void setContent(Object content, String type) throws MessagingException {
        MimeBodyPart part = new MimeBodyPart();

        part.setContent(content, type);
        setContent(part);
    }

    /**
     * Signs the first part; each call adds one signer.
     *
     * @param sigAlg
     *            the signature algorithm, as in the SignatureAlgorithms table
     * @param key
     *            the signer's private key
     * @param cert
     *            the signer's certificate
     * @param caCerts
     *            the certificates to carry, or null
     * @param signed
     *            the signed attributes
     * @param unsigned
     *            the unsigned attributes
     * @param encKeyPrefCert
     *            a certificate to carry besides, or null
     * @exception SignatureException
     *                if signing fails
     * @exception MessagingException
     *                if there is no part to sign
     */
    public void sign(String sigAlg, PrivateKey key, Certificate cert, Certificate[] caCerts,
        Attributes signed, Attributes unsigned, Certificate encKeyPrefCert)
        throws SignatureException, MessagingException {
        try {
            // Only the first signer builds the signed bytes and the signature part. Later calls
            // sign the same bytes, so all signers cover an identical entity.
            if (signData == null) {
                // the first part as it is written, in canonical form, read
                // back so that it is written unchanged
                updateHeaders();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                getBodyPart(0).writeTo(out);
                signedBytes = canonical(out.toByteArray());
                // The part is re-parsed from the canonical bytes, so what is sent is exactly what
                // was signed.
                setContent(new MimeBodyPart(new ByteArrayInputStream(signedBytes)));

                signData = new SignedData("Data", caCerts);
                MimeBodyPart sig = new MimeBodyPart();
                sig.setContent(signData, "application/pkcs7-signature; name=smime.p7s");
                sig.setHeader("Content-Transfer-Encoding", "base64");
                sig.setDisposition("attachment");
                sig.setFileName("smime.p7s");
                addBodyPart(sig);
            }
            if (encKeyPrefCert != null)
                signData.addCert(encKeyPrefCert);
            signData.addSignature(sigAlg, key, cert, signedBytes, signed, unsigned);

            ContentType ct = new ContentType(contentType);
            // Digest name for micalg, lower-cased. For example, "SHA256" becomes "sha-256" and
            // "SHA1" becomes "sha-1"; names already holding a hyphen are kept.
            String micalg = AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestAlgorithms", sigAlg);
            micalg = micalg.toLowerCase();
            if (micalg.startsWith("sha") && micalg.indexOf('-') < 0)
                micalg = "sha-" + micalg.substring(3);
            String old = ct.getParameter("micalg");
            if (old == null)
                ct.setParameter("micalg", micalg);
            else if (("," + old + ",").indexOf("," + micalg + ",") < 0)
                ct.setParameter("micalg", old + "," + micalg);
            contentType = ct.toString();
        } catch (SignatureException e) {
            // Signature and messaging errors pass through unchanged. Anything else is logged and
            // raised as SignatureException.
            throw e;
        } catch (MessagingException e) {
            throw e;
        } catch (Exception e) {
            StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
            throw new SignatureException(e.toString());
        }
    }

    /**
     * Turns each bare LF into CR LF.
     */
    private static byte[] canonical(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(b.length + 16);

        for (int i = 0; i < b.length; i++) {
            // Bare LF gets a CR, including one at index 0; an existing CR LF and a lone CR are
            // left as they are. For example, "a\nb\r\n" becomes "a\r\nb\r\n".
            if (b[i] == '\n' && (i == 0 || b[i - 1] != '\r'))
                out.write('\r');
            out.write(b[i]);
        }
        return out.toByteArray();
    }

    /**
     * Verifies the signature of a received body against the certificates of
     * the SMIMEMessage's security context, and records the signers and any
     * errors on that message.
     *
     * @return the signed part
     * @exception MessagingException
     *                if the body is not within an SMIMEMessage, or cannot
     *                be read
     * @exception IOException
     *                if the signature part cannot be read
     */
    public Object getContent() throws MessagingException, IOException {
        Message m = null;

        // Only a MessageAware source leads to the enclosing message; anything else ends in the
        // exception below.
        if (ds instanceof MessageAware)
            m = ((MessageAware) ds).getMessageContext().getMessage();
        if (!(m instanceof SMIMEMessage))
            throw new MessagingException(SMIMELogFacility.getString("SMIME_NoMessageSet"));

        SMIMEMessage sm_msg = (SMIMEMessage) m;
        SMIMESecurityContext ctx = sm_msg.getSecurityInfo();
        MimeBodyPart part = (MimeBodyPart) getBodyPart(0);
        // The second part must decode to the CMS signature.
        Object sig = getBodyPart(1).getContent();

        if (!(sig instanceof SignedData))
            throw new MessagingException(SMIMELogFacility.getString("SMIME_UnrecognizedObject",
                new Object[]{sig}));
        signData = (SignedData) sig;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part.writeTo(out);
        // Canonicalised the same way as in sign, so verification sees the bytes the sender signed.
        signedBytes = canonical(out.toByteArray());
        try {
            // A failed check does not throw. It is recorded on the message, and the part is still
            // returned, so callers must consult the message's state.
            if (!signData.verifySignatures(ctx.getAllCerts(), signedBytes))
                genError(sm_msg, SMIMELogFacility.getString("SMIME_SignatureVerificationFailure"));
        } catch (SignatureException e) {
            StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
            genError(sm_msg, SMIMELogFacility.getString("SMIME_SignatureException", new Object[]{e}));
        }

        Certificate[] certs = SignedContent.extractSignerInfo(signData, ctx);
        Address[] from = sm_msg.getFrom();
        boolean matched = false;
        // A match needs any From address equal, ignoring case, to any email of any signer
        // certificate. With no certificates or no From, the sender is reported as unmatched.
        for (int i = 0; certs != null && from != null && i < certs.length && !matched; i++) {
            String[] emails = certs[i] == null ? null : SMIMESecurityContext.getEmails(certs[i]);
            for (int j = 0; emails != null && j < emails.length && !matched; j++)
                for (int k = 0; k < from.length && !matched; k++)
                    matched = from[k] instanceof InternetAddress
                        && emails[j].equalsIgnoreCase(((InternetAddress) from[k]).getAddress());
        }
        if (!matched)
            genError(sm_msg, SMIMELogFacility.getString("SMIME_SenderMatchFailure",
                new Object[]{SignedContent.addrs(from), SignedContent.emails(certs)}));
        // Signers are recorded even when verification or sender matching failed.
        sm_msg.addSigners(certs);

        return part;
    }

    /**
     * Records an error on the message.
     */
    private static void genError(SMIMEMessage sm_msg, String desc) {
        // Errors accumulate: each call clears the verified flag and appends one more description.
        sm_msg.setSigsVerified(false);
        sm_msg.addError(desc);
    }
}
