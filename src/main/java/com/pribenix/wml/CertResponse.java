/*
 * Holds a certificate response in one of three variants chosen by a type byte, and converts it to
 * and from its byte form and two text dumps. decode reads version and type, then the fields of
 * that variant, and clears most fields the variant does not carry. encode writes the same fields
 * in the same order, so the two must stay in step. The constructors build CERT, CERT_INFO or
 * REFERRAL objects directly, with version left at 1. decode and encode both return the number of
 * bytes they counted, and the getters and dumps read whichever fields the current type fills.
 */
package com.pribenix.wml;

import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;
import com.pribenix.wtls.Identifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * CertResponse: version (uint8), type (uint8), followed by
 * <ul>
 * <li>certinfo (0): display name, ca_domain, subject, url</li>
 * <li>certificate (1): display name, ca_domain, subject, certificate</li>
 * <li>referral (2): url, seconds to wait</li>
 * </ul>
 */
public class CertResponse implements Encodable {
    /**
     * Wire values of the type byte; decode and encode reject any other value with an IOException.
     */
    public static final int CERT_INFO = 0;
    public static final int CERT = 1;
    public static final int REFERRAL = 2;

    /**
     * Written as the first byte by encode; decode overwrites it with whatever the stream holds and
     * does not check it.
     */
    private int version = 1;
    private int type;

    /* CertificateInfo or Certificate */
    private CertDisplayName name;
    private Identifier ca_domain;
    private Identifier subject;
    /**
     * Kept as text but carried as ISO-8859-1 bytes after a one-byte length, so each char counts as
     * one byte in the returned lengths.
     */
    private String url; /* also Referral */
    /**
     * Set only for CERT; decode sets it to null for the other types.
     */
    private Certificate cert;

    /* Referral only */
    private int wait;


    private static final String nl = StringUtils.NL;
    private static final String NULL_VALUE = WMLLogFacility.getString("WML_Null");

    /**
     * Labels used by toFriendlyString, looked up once when the class loads.
     */
    private static final String VERSION = WMLLogFacility.getString("WML_Version");
    private static final String CERT_RESP_TYPE = WMLLogFacility.getString("WML_CertRespType");
    private static final String RESPONSE = WMLLogFacility.getString("WML_Response");
    private static final String DISPLAY_NAME = WMLLogFacility.getString("WML_DisplayName");
    private static final String CA_DOMAIN = WMLLogFacility.getString("WML_CaDomain");
    private static final String SUBJECT = WMLLogFacility.getString("WML_Subject");
    private static final String URL_STRING = WMLLogFacility.getString("WML_Url");
    private static final String X509_CERTIFICATE = WMLLogFacility.getString("WML_X509Certificate");
    private static final String SECONDS_TO_WAIT = WMLLogFacility.getString("WML_SecondsToWait");

    /**
     * Leaves type at 0 (CERT_INFO) with every object field null, so it is ready for decode, but
     * encode needs the fields set first.
     */
    public CertResponse() {
    }

    /**
     * Reads the whole response at once; any IOException from decode, including one for an unknown
     * type, propagates out of the constructor.
     */
    public CertResponse(InputStream in) throws IOException {
        decode(in);
    }

    /*
     * Construct CertResponse as a referral type
     */
    public CertResponse(String url, int wait) {
        // Only url and wait are set; name, domain, subject and certificate stay null, and
        // getDisplayName needs name to be set.
        type = REFERRAL;
        this.url = url;
        this.wait = wait;
    }

    /**
     * Construct WMLRA response with certificate
     */
    public CertResponse(String display_name,
            byte[] ca_domain_hash,
            byte[] subject_hash,
            Certificate cert) {
        // Each hash must be null or exactly 20 bytes; a 32-byte array, for example, raises
        // IllegalArgumentException with 32 in the message before any field is set.
        if ((ca_domain_hash != null) && (ca_domain_hash.length != 20)) {
            throw new IllegalArgumentException(WMLLogFacility.getString("WML_InvalidHashValue", new Object[]{new Integer(ca_domain_hash.length)}));
        }
        if ((subject_hash != null) && (subject_hash.length != 20)) {
            throw new IllegalArgumentException(WMLLogFacility.getString("WML_InvalidHashValue", new Object[]{new Integer(subject_hash.length)}));
        }
        type = CERT;
        name = new CertDisplayName(display_name);
        // A null hash gives an Identifier from the no-argument constructor instead of one built
        // with 254 and the hash bytes.
        if (ca_domain_hash != null) {
            ca_domain = new Identifier(254, ca_domain_hash);
        } else {
            ca_domain = new Identifier();
        }

        if (subject_hash != null) {
            subject = new Identifier(254, subject_hash);
        } else {
            subject = new Identifier();
        }
        // The certificate is stored as given, and encode needs it non-null for this type.
        this.cert = cert;
    }


    /**
     * Construct WMLRA response of just certinfo
     */
    public CertResponse(String display_name,
            byte[] ca_domain_hash,
            byte[] subject_hash,
            String info_url) {
        // Same 20-byte rule and Identifier choice as the certificate constructor; only the last
        // field differs, a URL instead of a certificate.
        if ((ca_domain_hash != null) && (ca_domain_hash.length != 20)) {
            throw new IllegalArgumentException(WMLLogFacility.getString("WML_InvalidHashValue", new Object[]{new Integer(ca_domain_hash.length)}));
        }
        if ((subject_hash != null) && (subject_hash.length != 20)) {
            throw new IllegalArgumentException(WMLLogFacility.getString("WML_InvalidHashValue", new Object[]{new Integer(subject_hash.length)}));
        }
        type = CERT_INFO;
        name = new CertDisplayName(display_name);

        if (ca_domain_hash != null) {
            ca_domain = new Identifier(254,
                ca_domain_hash);
        } else {
            ca_domain = new Identifier();
        }
        if (subject_hash != null) {
            subject = new Identifier(254, subject_hash);
        } else {
            subject = new Identifier();
        }
        url = info_url;
    }


    public long decode(InputStream in) throws IOException {
        // Reuses the stream when it already is a TLSInputStream, otherwise wraps it to get the
        // fixed-width reads.
        TLSInputStream tin = (in instanceof TLSInputStream) ? (TLSInputStream)in:
            new TLSInputStream(in);

        long length = 0;
        version = tin.readUInt8();
        type = tin.readUInt8();
        // Running count of bytes consumed; 2 covers the version and type bytes.
        length += 2;
        switch (type) {
            case CERT_INFO:
            case CERT:
                // Each nested structure decodes itself and reports its own byte count, which is
                // added to the total.
                name = new CertDisplayName();
                length += name.decode(in);
                ca_domain = new Identifier();
                length += ca_domain.decode(in);
                subject = new Identifier();
                length += subject.decode(in);
                if (type == CERT_INFO) {
                    // One length byte, then that many ISO-8859-1 bytes; each byte maps to one
                    // char, so url.length()+1 equals the bytes read, e.g. 3 for the URL ab.
                    url = new String(tin.readUInt8Array(), "ISO_8859-1");
                    length += (url.length()+1);
                    cert = null;
                } else {
                    cert = new Certificate();
                    // The certificate is read with the argument 2 and reports its own length.
                    length += cert.decode(tin, 2);
                    url = null;
                }
                break;
            case REFERRAL:
                url = new String(tin.readUInt8Array(), "ISO_8859-1");
                length += (url.length()+1);
                // A referral with the URL ab gives 2 + 3 + 4 = 9 bytes in all, whatever the wait
                // time.
                wait = (int)tin.readUInt32();
                length += 4;
                // A referral carries no name, domain or certificate, so those are cleared; subject
                // keeps its previous value.
                name = null;
                ca_domain = null;
                cert = null;
                break;
            default:
                // Any type byte other than 0, 1 or 2 stops decoding here, after the two header
                // bytes have been read.
                throw new IOException(WMLLogFacility.getString("WML_InvalidType", new Object[]{new Integer(type)}));
        }
        return length;
    }


    public long encode(OutputStream out) throws IOException {
        // Wraps the stream unless it already is a TLSOutputStream.
        TLSOutputStream tout = (out instanceof TLSOutputStream)? (TLSOutputStream)out:
            new TLSOutputStream(out);
        long length = 0;
        tout.writeUInt8(version);
        tout.writeUInt8(type);
        length += 2;
        switch (type) {
            case CERT_INFO:
            case CERT:
                // Fields go out in the order decode reads them; name, ca_domain and subject must
                // be non-null for these two types.
                length += name.encode(tout);
                length += ca_domain.encode(tout);
                length += subject.encode(tout);
                if (type == CERT_INFO) {
                    // The URL becomes ISO-8859-1 bytes behind a one-byte length, mirroring decode.
                    tout.writeUInt8Array(url.getBytes("ISO_8859-1"));
                    length += (url.length()+1);
                } else {
                    // The count here comes from encodedLength with the same argument 2, not from
                    // the write call.
                    cert.encode(tout, 2);
                    length += cert.encodedLength(2);
                }
                break;
            case REFERRAL:
                tout.writeUInt8Array(url.getBytes("ISO_8859-1"));
                length += (url.length()+1);
                // The wait time goes out as four bytes, adding 4 to the count.
                tout.writeUInt32(wait);
                length += 4;
                break;
            default:
                // Any other type is rejected after its two header bytes have already been written.
                throw new IOException(WMLLogFacility.getString("WML_InvalidType", new Object[]{new Integer(type)}));
        }
        return length;
    }

    public Identifier getCaDomain() {
        return ca_domain;
    }

    public Certificate getCertificate() {
        return cert;
    }

    /**
     * Works only when name is set, which is the case for CERT_INFO and CERT responses.
     */
    public String getDisplayName() {
        return name.getName();
    }

    public Identifier getSubjectHash() {
        return subject;
    }

    /**
     * returns one of {CERT_INFO, CERT, REFERRAL} or "other" value.
     */
    public int getType() {
        return type;
    }

    /**
     * Maps a type to a localized label; unknown values use the WML_Others text with the number
     * filled in.
     */
    private String getTypeString(int t) {
        switch (t) {
            case CERT_INFO:
                return WMLLogFacility.getString("WML_CertificateInfo");
            case CERT:
                return WMLLogFacility.getString("WML_Certificate");
            case REFERRAL:
                return WMLLogFacility.getString("WML_Referral");
            default:
                return WMLLogFacility.getString("WML_Others", new Object[]{new Integer(t)});

        }
    }


    public String getURL() {
        return url;
    }

    public int getWaitTime() {
        return wait;
    }

    public String toFriendlyString(int indentLevel) {

        // Labels sit at indentLevel, field lines two deeper and the nested identifiers four
        // deeper.
        String indent = Indent.indent(indentLevel);
        String indent1 = Indent.indent(indentLevel + 2);

        StringBuffer buffer = new StringBuffer();
        buffer.append(indent).append(VERSION).append(version).append(nl);
        buffer.append(indent).append(CERT_RESP_TYPE).append(getTypeString(type)).append(nl);
        buffer.append(indent).append(RESPONSE).append(nl);

        switch (type) {
            case CERT_INFO:
                buffer.append(indent1).append(DISPLAY_NAME).append(getDisplayName()).append(nl);
                buffer.append(indent1).append(CA_DOMAIN).append(nl);
                buffer.append(getCaDomain().toString(indentLevel + 4));
                buffer.append(indent1).append(SUBJECT).append(nl);
                buffer.append(getSubjectHash().toString(indentLevel + 4));
                buffer.append(indent1).append(URL_STRING).append(getURL()).append(nl);
                break;
            case CERT:
                buffer.append(indent1).append(DISPLAY_NAME).append(getDisplayName()).append(nl);
                buffer.append(indent1).append(CA_DOMAIN).append(nl);
                buffer.append(getCaDomain().toString(indentLevel + 4));
                buffer.append(indent1).append(SUBJECT).append(nl);
                buffer.append(getSubjectHash().toString(indentLevel + 4));
                // The certificate is re-encoded and shown as hex; any exception is dropped,
                // leaving whatever was already appended on this line.
                try {
                    buffer.append(indent1).append(X509_CERTIFICATE).append(ArrayUtils.toHex(getCertificate().encode(2), ' ')).append(nl);
                } catch (Exception e) {
                }
                break;
            case REFERRAL:
                buffer.append(indent1).append(URL_STRING).append(getURL()).append(nl);
                buffer.append(indent1).append(SECONDS_TO_WAIT).append(getWaitTime()).append(nl);
                break;
            // Unknown types print only the three header lines.
            default:
                break;
        }
        return buffer.toString();
    }

    /**
     * Builds a structure-style dump that nests each field in brackets, at offsets of 0, 2, 4 and 6
     * from indentLevel.
     */
    public String toString(int indentLevel) {
        String indent = Indent.indent(indentLevel);
        String indent1 = Indent.indent(indentLevel + 2);
        String indent2 = Indent.indent(indentLevel + 4);
        String indent3 = Indent.indent(indentLevel + 6);

        StringBuffer buffer = new StringBuffer();
        buffer.append(indent).append("struct (CertResponse) {").append(nl);
        buffer.append(indent1).append("uint8 version (").append(version).append(")").append(nl);
        buffer.append(indent1).append("CertRespType type (").append(getTypeString(type)).append(")").append(nl);

        // The case block opens with the numeric type, while the line above shows its label.
        buffer.append(indent1).append("case (").append(type).append(") {").append(nl);
        switch (type) {
            case CERT_INFO:
                buffer.append(indent2).append("CertDispName display_name (").append(getDisplayName()).append(")").append(nl);
                buffer.append(indent2).append("Identifier ca_domain (").append(nl);
                buffer.append(getCaDomain().toString(indentLevel + 6));
                buffer.append(indent2).append(")").append(nl);
                buffer.append(indent2).append("Identifier subject (").append(nl);
                buffer.append(getSubjectHash().toString(indentLevel + 6));
                buffer.append(indent2).append(")").append(nl);
                buffer.append(indent2).append("opaque url<0..128> (").append(getURL()).append(")").append(nl);
                break;
            case CERT:
                buffer.append(indent2).append("CertDispName display_name (").append(getDisplayName()).append(")").append(nl);
                buffer.append(indent2).append("Identifier ca_domain (").append(nl);
                buffer.append(getCaDomain().toString(indentLevel + 6));
                buffer.append(indent2).append(")").append(nl);
                buffer.append(indent2).append("Identifier subject (").append(nl);
                buffer.append(getSubjectHash().toString(indentLevel + 6));
                buffer.append(indent2).append(")").append(nl);
                // Failures inside the certificate dump are caught and dropped, so the closing
                // brackets below are still written.
                try {
                    buffer.append(indent2).append("X509Certificate cert (").append(nl);
                    buffer.append(indent3).append(getCertificate().toFriendlyString(indentLevel + 6)).append(nl);
                    buffer.append(indent2).append(")").append(nl);
                } catch (Exception e) { /* shadow exception */
                }
                break;
            case REFERRAL:
                buffer.append(indent2).append("opaque url<0..128> (").append(getURL()).append(")").append(nl);
                buffer.append(indent2).append("uint32 seconds_to_wait (").append(getWaitTime()).append(")").append(nl);
                break;
            // Unknown types give an empty case block.
            default:
                break;
        }
        buffer.append(indent1).append("}").append(nl);
        buffer.append(indent).append("}").append(nl);
        return buffer.toString();
    }
}
