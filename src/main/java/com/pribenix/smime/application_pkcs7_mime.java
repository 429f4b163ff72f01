package com.pribenix.smime;

import com.pribenix.asn.AsnObject;
import com.pribenix.cms.ContentInfo;
import com.pribenix.cms.EnvelopedData;
import com.pribenix.cms.SignedData;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessageAware;
import javax.mail.MessageContext;
import javax.mail.MessagingException;

/**
 * Content handler for application/pkcs7-mime. Signed data is handed to the SignedContent class and enveloped data to
 * the EncryptedContent class, which do the real work.
 */
public class application_pkcs7_mime implements DataContentHandler {
    /* looks up a class by name. */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The lookup failure is rethrown as an unchecked error, so the constructor and
            // getTransferData need no throws clause. A missing class fails as soon as the flavours
            // are built.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /* flavours we can handle. */
    private final ActivationDataFlavor[] flavours;
    /**
     * These class lookups are shared by all instances and filled on first use. Every use checks
     * for null first, so each class is looked up once.
     */
    static Class contentInfoClass;
    static Class signedContentClass;
    static Class encryptedContentClass;

    /* create our DataFlavors */
    public application_pkcs7_mime() {
        // Each representation class is offered under both the standard and the x- prefixed MIME
        // type, so either spelling matches in getTransferData.
        this.flavours = new ActivationDataFlavor[]{
                new ActivationDataFlavor(contentInfoClass != null ? contentInfoClass :
                        (contentInfoClass = classForName("com.pribenix.cms.ContentInfo")), "application/pkcs7-mime", "ContentInfo"),
                new ActivationDataFlavor(contentInfoClass != null ? contentInfoClass :
                        (contentInfoClass = classForName("com.pribenix.cms.ContentInfo")), "application/x-pkcs7-mime", "ContentInfo"),
                new ActivationDataFlavor(signedContentClass != null ? signedContentClass : (signedContentClass = classForName("com.pribenix.smime" +
                        ".SignedContent")), "application/pkcs7-mime", "SignedMessage"),
                new ActivationDataFlavor(signedContentClass != null ? signedContentClass : (signedContentClass = classForName("com.pribenix.smime" +
                        ".SignedContent")), "application/x-pkcs7-mime", "SignedMessage"),
                new ActivationDataFlavor(encryptedContentClass != null ? encryptedContentClass : (encryptedContentClass =
                        classForName("com" + ".pribenix.smime.EncryptedContent")), "application/pkcs7-mime", "EncryptedMessage"),
                new ActivationDataFlavor(encryptedContentClass != null ? encryptedContentClass : (encryptedContentClass =
                        classForName("com" + ".pribenix.smime.EncryptedContent")), "application/x-pkcs7-mime", "EncryptedMessage")
        };
    }

    /**
     * here is where actual handling starts. We'll create the ContentInfo out of what comes here, and expect it to know
     * what to do about it.
     *
     * @param source The data Source for the content header.
     * @return The content of the SignedContent or EncryptedContent built from the data.
     * @throws IOException if the data cannot be decoded, its content type is unknown or unsupported, or the content
     *                     cannot be processed.
     */
    @Override
    public java.lang.Object getContent(DataSource source) throws IOException {
        ContentInfo info = new ContentInfo();
        // The whole ContentInfo is decoded from a fresh stream on every call.
        info.decode(source.getInputStream(), 1);
        String contentType = info.getContentType();
        if (contentType == null) {
            // There is no content type name to report, so the raw value at index 0 goes into the
            // message instead.
            throw new IOException(SMIMELogFacility.getString("SMIME_UnknownContentType", new Object[]{info.getValue(0)
            }));
        } else {
        /* Pass along the message context if the source has one. */
            MessageContext context = null;
            // The context stays null when the source is not MessageAware. SignedContent and
            // EncryptedContent are then built without one.
            if (source instanceof MessageAware) {
                context = ((MessageAware) source).getMessageContext();
            }

            try {
                // Content type names are matched ignoring case.
                if (contentType.equalsIgnoreCase("SignedData")) {
                    // The cast relies on ContentInfo returning SignedData for this type. A
                    // mismatch would surface as ClassCastException, not IOException.
                    SignedData signedData = (SignedData) info.getContent();
                    SignedContent signedContent = new SignedContent(signedData, context);
                    // This returns the processed inner content, not the SignedContent object
                    // itself.
                    return signedContent.getContent();
                } else if (contentType.equalsIgnoreCase("EnvelopedData")) {
                    EnvelopedData envelopedData = (EnvelopedData) info.getContent();
                    EncryptedContent encryptedContent = new EncryptedContent(envelopedData, context);
                    return encryptedContent.getContent();
                }
            } catch (MessagingException e) {
                // The DataContentHandler methods may only throw IOException. The
                // MessagingException is therefore reduced to its text after its stack trace is
                // printed.
                e.printStackTrace();
                throw new IOException(e.toString());
            }
            // This is reached for any recognised content type other than SignedData or
            // EnvelopedData.
            throw new IOException(SMIMELogFacility.getString("SMIME_UnknownContentType", new Object[]{contentType}));
        }
    }

    /**
     * Returns the data in the requested flavour.
     *
     * @param flavor The data flavour that instructs us on how to behave.
     * @param source The source for raw data to turn into something else.
     * @return The interpreted data requested.
     * @throws UnsupportedFlavorException Bad DataFlavor Exception
     * @throws IOException                lots of different ways to go wrong. this is how to handle it
     */
    @Override
    public Object getTransferData(DataFlavor flavor, DataSource source) throws UnsupportedFlavorException, IOException {
        // This is a linear search with DataFlavor.equals, which compares the MIME type and
        // representation class. i ends equal to flavours.length only when nothing matched.
        int i;
        /* See if we in fact have handled any of these flavours... */
        for (i = 0; i < this.flavours.length && !flavor.equals(this.flavours[i]); ++i) {
        }

        if (i == this.flavours.length) {
            throw new UnsupportedFlavorException(flavor);
        } else {
        /* if we get here, we found it. check to see what the caller wants. */
            if (flavor.getRepresentationClass() ==
                    (contentInfoClass != null ? contentInfoClass : (contentInfoClass =
                            classForName("com.pribenix.cms.ContentInfo")))) {
                // ContentInfo flavours get the decoded structure without unwrapping. Every other
                // matched flavour goes through getContent. There, the content type decoded from
                // the data decides between signed and enveloped handling, not the requested
                // flavour.
                ContentInfo info = new ContentInfo();
                info.decode(source.getInputStream(), 1);
                return info;
            } else {
                return this.getContent(source);
            }
        }
    }

    /* return the available transfer data so they can pick one. */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return this.flavours;
    }

    /**
     * Write the node out to the stream, as told by the mime type.
     *
     * @param o            The object (an AsnObject, SignedContent or EncryptedContent)
     * @param mimeType     The mime type of the object, which we ignore in favour of our own assumption.
     * @param outputStream The thing to dump it all out to.
     * @throws IOException if the object is of an unrecognized type or cannot be written.
     */
    @Override
    public void writeTo(Object o, String mimeType, OutputStream outputStream) throws IOException {
        /* we accept any AsnObject, or a SignedContent or EncryptedContent */
        ContentInfo info;
        // AsnObject is tested first, so an object of that type is wrapped directly.
        if (o instanceof AsnObject) {
            info = new ContentInfo((AsnObject) o);
        } else if (o instanceof SignedContent || o instanceof EncryptedContent) {
            // Both content classes are treated as CMSContent, and their data is wrapped in a new
            // ContentInfo.
            info = new ContentInfo(((CMSContent) o).data);
        } else {
            throw new IOException(SMIMELogFacility.getString("SMIME_UnrecognizedObject", (Object[]) (new
                    Object[]{
                    o
            })));
        }

        // mimeType is never consulted, so the written form is the same for every MIME type.
        info.encode(outputStream, 2);
    }
}
