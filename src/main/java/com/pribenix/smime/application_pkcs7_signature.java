package com.pribenix.smime;

import com.pribenix.cms.ContentInfo;
import com.pribenix.cms.SignedData;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;

/**
 * Content handler for application/pkcs7-signature mime types, as used for the signature part of multipart signed
 * messages. The multipart itself is handled by multipart_signed and MPSignedContent.
 */
public class application_pkcs7_signature implements DataContentHandler {
    /* looks up a class by name. */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The lookup failure is rethrown unchecked, so the constructor needs no throws clause.
            // A missing class fails on construction.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /* flavours we can handle. */
    private final ActivationDataFlavor[] flavours;
    static Class contentInfoClass;
    static Class signedDataClass;

    /* create our DataFlavors */
    public application_pkcs7_signature() {
        // Besides the signature types, ContentInfo is offered under the pkcs7-mime names. Each
        // type appears in both the standard and the x- prefixed spelling.
        this.flavours = new ActivationDataFlavor[]{
                new ActivationDataFlavor(contentInfoClass != null ? contentInfoClass :
                        (contentInfoClass = classForName("com.pribenix.cms.ContentInfo")), "application/pkcs7-mime", "ContentInfo"),
                new ActivationDataFlavor(contentInfoClass != null ? contentInfoClass :
                        (contentInfoClass = classForName("com.pribenix.cms.ContentInfo")), "application/x-pkcs7-mime", "ContentInfo"),
                new ActivationDataFlavor(signedDataClass != null ? signedDataClass : (signedDataClass = classForName("com.pribenix.cms.SignedData")),
                        "application/pkcs7-signature", "PKCS7-Signature"),
                new ActivationDataFlavor(signedDataClass != null ? signedDataClass : (signedDataClass = classForName("com.pribenix.cms.SignedData")),
                        "application/x-pkcs7-signature", "PKCS7-Signature")
        };
    }

    /**
     * here is where actual handling starts. We'll create the ContentInfo out of what comes here, and expect it to know
     * what to do about it.
     *
     * @param source The data Source for the content header.
     * @return The SignedData contained in the ContentInfo.
     * @throws IOException if the data cannot be decoded or its content type is not SignedData.
     */
    @Override
    public Object getContent(DataSource source) throws IOException {
        ContentInfo info = new ContentInfo();
        // The data is decoded from a fresh stream on every call.
        info.decode(source.getInputStream(), 1);
        String contentType = info.getContentType();
        if (contentType == null) {
            // With no content type name, the raw value at index 0 is reported.
            throw new IOException(SMIMELogFacility.getString("SMIME_UnknownContentType", new Object[]{info.getValue(0)
            }));
        } else {
            // Only SignedData is accepted here. Any other recognised type, such as EnvelopedData,
            // is an error.
            if (contentType.equalsIgnoreCase("SignedData")) {
                // The SignedData is returned bare, without its ContentInfo wrapper. The SignedData
                // flavours therefore yield a SignedData.
                return info.getContent();
            }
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
                // ContentInfo flavours get the whole decoded structure, while the SignedData
                // flavours go through getContent.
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
     * @param o            The object (a SignedData)
     * @param mimeType     The mime type of the object, which we ignore in favour of our own assumption.
     * @param outputStream The thing to dump it all out to.
     * @throws IOException if the data cannot be written.
     */
    @Override
    public void writeTo(Object o, String mimeType, OutputStream outputStream) throws IOException {
        /* Only SignedData is written; anything else is silently ignored. */
        if (o instanceof SignedData) {
            // The content type is named explicitly because the SignedData arrives without a
            // wrapper. Objects that are not SignedData leave the stream untouched and raise no
            // error.
            ContentInfo info = new ContentInfo("SignedData", (SignedData) o);
            info.encode(outputStream, 2);
        }
    }
}
