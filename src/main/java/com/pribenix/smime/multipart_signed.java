package com.pribenix.smime;

import com.pribenix.cms.ContentInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;

/**
 * This is the handler for multipart/signed content. It works similarly to the other handlers, but it goes to the
 * MPSignedContent class to do the work.
 */
public class multipart_signed implements DataContentHandler {
    /* looks up a class by name. */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The lookup failure is rethrown unchecked, so the constructor needs no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /* flavours we can handle. */
    private final ActivationDataFlavor[] flavours;
    static Class mpSignedContentClass;
    static Class contentInfoClass;

    /* create our DataFlavors */
    public multipart_signed() {
        // There is only one flavour: MPSignedContent under multipart/signed. There is no x-
        // prefixed variant.
        this.flavours = new ActivationDataFlavor[]
                {
                        new ActivationDataFlavor(mpSignedContentClass != null ? mpSignedContentClass :
                                (mpSignedContentClass = classForName("com.pribenix.smime.MPSignedContent")), "multipart/signed", "SignedMessage")
                };
    }

    /**
     * here is where actual handling starts. We'll create an MPSignedContent out of what comes here, and expect it to
     * know what to do about it.
     *
     * @param source The data Source for the content header.
     * @return The content of the constructed MPSignedContent.
     * @throws IOException if the multipart signed content cannot be processed.
     */
    @Override
    public Object getContent(DataSource source) throws IOException {
        try {
            // The whole multipart source is handed over. The result is its processed content, not
            // the MPSignedContent object.
            MPSignedContent signedContent = new MPSignedContent(source);
            return signedContent.getContent();
        } catch (MessagingException e) {
            // Only IOException may leave this method, so the MessagingException is reduced to its
            // text.
            throw new IOException(e.toString());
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
        // This is a linear search with DataFlavor.equals. i ends equal to flavours.length only
        // when nothing matched.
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
     * @param o            The object (an MPSignedContent)
     * @param mimeType     The mime type of the object, which we ignore in favour of our own assumption.
     * @param outputStream The thing to dump it all out to.
     * @throws IOException if the content cannot be written.
     */
    @Override
    public void writeTo(Object o, String mimeType, OutputStream outputStream) throws IOException {
        /* Only MPSignedContent is written; anything else is silently ignored. */
        if (o instanceof MPSignedContent) {
            try {
                MPSignedContent signedContent = (MPSignedContent) o;
                // The MPSignedContent writes its own parts, and mimeType is never consulted. Other
                // objects write nothing and raise no error.
                signedContent.writeTo(outputStream);
            } catch (MessagingException e) {
                throw new IOException(e.toString());
            }
        }
    }
}
