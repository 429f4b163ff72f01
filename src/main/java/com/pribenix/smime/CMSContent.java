package com.pribenix.smime;

import com.pribenix.asn.AsnObject;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.mail.Message;
import javax.mail.MessageContext;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

/**
 * This is the content specific part for the Message. It contains several
 * additional fields and accessors.
 */
public abstract class CMSContent extends MimeBodyPart {
    /**
     * Defines empty array.
     */
    private final static byte[] empty = new byte[0];

    /**
     * Where the raw data is stored.
     */
    protected AsnObject data = null;

    /**
     * The SMIME Message that "owns" this part (may be null).
     */
    protected SMIMEMessage sm_msg = null;

    /**
     * Creates a CMS MessagePart from the raw CMS data held by the
     * MessageContext.
     *
     * @param data
     *            the next stage of the StructuredCMS
     * @param mc
     *            the message context (may be null)
     */
    protected CMSContent(AsnObject data, MessageContext mc) {
        // Starts as an empty MIME body part; headers and body are filled later by setEntity.
        super();

        this.data = data;

        // A null context leaves both sm_msg and parent null, which is what the no-argument
        // subclass constructors rely on.
        if (mc != null) {
            // must be a child of a multipart ...
            Message m = mc.getMessage();
            // sm_msg stays null unless the owning message is an SMIMEMessage; subclasses use that
            // null to choose between decrypting and returning raw data.
            if (m instanceof SMIMEMessage)
                sm_msg = (SMIMEMessage) m;

            // Simply wrap the parent into a Multipart
            // so everything can be accessed through javamail
            final Part p = mc.getPart();
            // parent is the BodyPart field; a Multipart context part is used directly.
            if (p instanceof Multipart)
                parent = (Multipart) p;
            else {
                // but do not allow writes if not a multipart
                parent = new Multipart() {
                    {
                        this.parent = p;
                    }

                    // Writing through this wrapper produces no bytes at all.
                    public void writeTo(OutputStream os) {
                    }
                };
            }
        }
    }

    /**
     * Returns the entity.
     *
     * @return The MimePart as a byte[]
     * @exception MessagingException
     *                thrown when the message cannot be returned.
     */
    protected byte[] getEntity() throws MessagingException {
        try {
            // Headers are refreshed first so the serialised headers match the current content.
            updateHeaders();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Writes the MIME form (headers and body), not the ASN.1 form that this class's
            // writeTo produces.
            super.writeTo(baos);

            return baos.toByteArray(); // return byte[] of data
        } catch (IOException ioe) {
            StaticLog.write(SMIMELogFacility.getFacility(),
                            2,
                            ioe);
            throw new MessagingException(SMIMELogFacility.getString(
                                                 "SMIME_IOException", new Object[]{ioe}));
        }
    }

    /**
     * Sets the entity. Any previously set content is discarded.
     *
     * @param mpData
     *            The data that consists the Part (Headers and Content)
     * @exception MessagingException
     *                Thrown when the data could not be set
     */
    protected void setEntity(byte[] mpData) throws MessagingException {
        // Null input empties the body but keeps the existing headers.
        if (mpData == null) {
            content = empty;
            return;
        }

        // InternetHeaders consumes the stream up to the blank line, so the body read next starts
        // right after the headers; the order of these two reads matters.
        ByteArrayInputStream bais = new ByteArrayInputStream(mpData);

        // Content Headers
        headers = new InternetHeaders(bais);

        // Content Body
        try {
            content = StreamUtils.readAll(bais);
        } catch (IOException ioe) {
            throw new MessagingException(SMIMELogFacility.getString(
                                                 "SMIME_IOException", new Object[]{ioe}));
        }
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
        // Output is the encoded ASN.1 object held in data, not the MIME headers and body.
        data.encode(os, 2);
    }
}
