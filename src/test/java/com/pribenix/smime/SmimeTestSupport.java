package com.pribenix.smime;

import com.pribenix.pkix.pkix1explicit.Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.mail.MessageContext;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;

/** Keys and certificates (made with openssl, under test resources) and message helpers for the smime tests. */
public class SmimeTestSupport {

    /**
     * One session with empty properties is shared by all tests. Nothing here sends mail.
     */
    public static final Session SESSION = Session.getInstance(new Properties());

    /** The DER bytes of a PEM resource of this package. */
    public static byte[] der(String name) throws Exception {
        // A missing resource gives a null stream, so the read below fails with
        // NullPointerException.
        try (InputStream in = SmimeTestSupport.class.getResourceAsStream(name)) {
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
            // The regex strips any BEGIN/END armour line. The MIME decoder skips the line breaks
            // that the basic decoder would reject.
            return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        }
    }

    public static Certificate cert(String user) throws Exception {
        Certificate c = new Certificate();
        c.decode(der(user + ".pem"), 2);
        return c;
    }

    public static PrivateKey key(String user) throws Exception {
        // The key file must hold unencrypted PKCS#8. A PKCS#1 RSA key body is rejected by this
        // spec whatever its armour says.
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der(user + ".key")));
    }

    /** A context holding the user's key and certificate, the CA and the other user's certificate. */
    public static SMIMESecurityContext context(String user, String other) throws Exception {
        SMIMESecurityContext ctx = new SMIMESecurityContext();
        ctx.addSenderKeyAndCert(key(user), cert(user));
        ctx.addCACert(cert("ca"));
        // With other null the context has no recipient certificate, so it can read and verify but
        // not encrypt to anyone.
        if (other != null)
            ctx.addRecipientCert(cert(other));
        return ctx;
    }

    /** A text message between the given users, written in the given mode. */
    public static byte[] write(SMIMESecurityContext ctx, int mode, String text, String from, String... to) throws Exception {
        SMIMEMessage m = new SMIMEMessage(SESSION, ctx);
        // Every address is in example.com. The tampering tests replace text such as "From: alice@"
        // and rely on that.
        m.setFrom(new InternetAddress(from + "@example.com"));
        for (String t : to)
            m.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(t + "@example.com"));
        m.setSubject("test");
        m.setContent(text, "text/plain");
        m.setMode(mode);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.writeTo(out);
        return out.toByteArray();
    }

    public static SMIMEMessage read(SMIMESecurityContext ctx, byte[] msg) throws Exception {
        return new SMIMEMessage(SESSION, ctx, new ByteArrayInputStream(msg));
    }

    /** Decrypts a read enveloped message with the user's key, as a recipient does. */
    public static Object decrypt(SMIMEMessage msg, String user) throws Exception {
        // The message must have been read without decryption, so that its content is
        // EnvelopedData.
        EncryptedContent ec = new EncryptedContent((com.pribenix.cms.EnvelopedData) msg.getContent(),
            new MessageContext(msg));
        return ec.getContent(key(user), cert(user));
    }

    /** The file of a resource of this package, for openssl. */
    public static String path(String name) throws Exception {
        // Converting the URI to a path works only while resources are plain files, not inside a
        // jar.
        return Path.of(SmimeTestSupport.class.getResource(name).toURI()).toString();
    }

    /** Runs openssl on the input: its output, "FAILED ..." if it fails, or null if there is no openssl. */
    public static String openssl(byte[] in, String... args) throws Exception {
        // The arguments are copied into a mutable list so that "openssl" can be put in front.
        List<String> cmd = new ArrayList<>(Arrays.asList(args));
        cmd.add(0, "openssl");
        Process p;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            // A start failure is taken to mean openssl is not installed. Callers skip on null.
            return null;
        }
        p.getOutputStream().write(in);
        // Closing stdin gives openssl end of input.
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        // Stderr is merged into the output, so a failure carries openssl's message after "FAILED
        // ".
        return p.waitFor() == 0 ? out : "FAILED " + out;
    }
}
