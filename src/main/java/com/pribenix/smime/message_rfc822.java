package com.pribenix.smime;

import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.util.Properties;

import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessageAware;
import javax.mail.MessageContext;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Content handler for message/rfc822. If the message containing the data is an SMIMEMessage, the content is returned
 * as an SMIMEMessage sharing its security info; otherwise it is returned as a plain MimeMessage.
 */
public class message_rfc822 extends com.sun.mail.handlers.message_rfc822 {

    @Override
    public Object getContent(DataSource source) {
        try {
            if (source instanceof MessageAware) {
                MessageContext messageContext = ((MessageAware) source).getMessageContext();
                Message message = messageContext.getMessage();
                // An enclosed message inside an SMIMEMessage becomes an SMIMEMessage carrying the
                // outer message's security info.
                if (message instanceof SMIMEMessage) {
                    SMIMEMessage smimeMessage = (SMIMEMessage) message;
                    SMIMEMessage content = new SMIMEMessage(messageContext.getSession(), smimeMessage.getSecurityInfo(),
                            source.getInputStream());
                    return content;
                }
            }

            // Otherwise a plain MimeMessage is built on the default session. Once that session
            // exists, the empty Properties passed here are ignored.
            MimeMessage mimeMessage = new MimeMessage(Session.getDefaultInstance(new Properties(), null),
                    source.getInputStream());
            return mimeMessage;
        } catch (MessagingException e) {
            StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
        } catch (IOException e) {
            StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
        }

        // Parse failures are logged rather than thrown, so callers must expect null.
        return null;
    }
}
