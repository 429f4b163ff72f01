package com.pribenix.wtls;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.security.DSAAsnSignature;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.text.DateFormat;

import javax.security.interfaces.ECKey;

/**
 * This class implements a wireless certificate as described in the WAP specifications.  A WTLS certificate is an object that asserts the
 * binding of a public key with an identifier (the subject's identity).
 */
public class WTLSCertificate implements Encodable {

    private ToBeSignedCertificate tbsCert = null;
    private byte[] signature = null;

    private static final String nl = StringUtils.NL;
    private static final String ISSUER = WTLSLogFacility.getString("WTLS_Issuer").replace('.', ' ');
    private static final String SUBJECT = WTLSLogFacility.getString("WTLS_Subject").replace('.', ' ');
    private static final String SERIAL_NUMBER = WTLSLogFacility.getString("WTLS_SerialNumber").replace('.', ' ');
    private static final String VALIDITY = WTLSLogFacility.getString("WTLS_Validity").replace('.', ' ');
    private static final String KEY_TYPE = WTLSLogFacility.getString("WTLS_PublicKeyType").replace('.', ' ');
    private static final String SHA1_PRINT = WTLSLogFacility.getString("WTLS_Sha1Print").replace('.', ' ');
    private static final String MD5_PRINT = WTLSLogFacility.getString("WTLS_Md5Print").replace('.', ' ');
    private static final String FROM = WTLSLogFacility.getString("WTLS_From");
    private static final String TO = WTLSLogFacility.getString("WTLS_To");

    /**
     * Construct an unsigned WTLSCertificate with no ToBeSignedCertificate.
     */
    public WTLSCertificate() {
        tbsCert = null;
        signature = null;
    }

    /**
     * Construct a WTLSCertificate with the given tobesigned certificate yet unsigned.
     * The signature will be set to null and can be calculated later using WTLSCertificate.sign().
     *
     * @param certificate the certificate to be signed.
     */
    public WTLSCertificate(ToBeSignedCertificate certificate) {
        // The signature starts null. Unless the algorithm is 0, encoding throws until sign or
        // setSignature provides one.
        tbsCert = certificate;
    }

    /**
     * Construct a WTLSCertificate with the given tobesigned certificate and previously calculated signature.
     *
     * @param certificate the certificate being signed.
     * @param signature   the signature of the certificate.
     */
    public WTLSCertificate(ToBeSignedCertificate certificate, byte[] signature) {
        this.tbsCert = certificate;
        this.signature = signature;
    }

    /**
     * Construct a WTLSCertificate by decoding the input stream provided.
     *
     * @param in input stream with encoding of certificate.
     * @throws EOFException EOFException is thrown if end of stream is reached and encoding of certificate is not complete.
     * @throws IOException  IOException is thrown if there is any error reading the encoding from steram.
     */
    public WTLSCertificate(InputStream in) throws EOFException, IOException {
        decode(in);
    }

    /**
     * Resolved on first use and cached without synchronisation. Concurrent first calls may each
     * resolve the class, and they get the same Class.
     */
    private static Class messageDigestClass;
    private static Class signatureClass;

    /**
     * Turns a missing class into an unchecked error, so callers need no handler for it.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //  Decode Routine
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Decode object from stream.
     *
     * @param is input stream containing encoding.
     * @return the number of bytes decoded.
     * @throws EOFException EOFException is thrown if end of stream reached and we expect to continue reading object.
     * @throws IOException  IOException is thrown if there is any error reading from stream.
     */
    public long decode(InputStream is) throws EOFException, IOException {

        // wrap the input into the WAP stream class.
        TLSInputStream in = (is instanceof TLSInputStream) ? (TLSInputStream) is : new TLSInputStream(is);

        // signature algorithm is extracted from the tbsCert.
        tbsCert = new ToBeSignedCertificate();
        // Replaces any earlier to-be-signed part before reading. If this decode fails, the new
        // object stays in place and the earlier one is lost.
        long bytesRead = tbsCert.decode(in);

        // The algorithm read from the to-be-signed part decides whether signature bytes follow it.
        // Algorithms 1 and 2 carry a length-prefixed signature, 0 carries none, and any other
        // value is rejected.
        switch (tbsCert.getSignatureAlgorithm()) {

            case 1:
            case 2:
                signature = in.readUInt16Array();
                // Counts the two-byte length prefix plus the signature bytes, so a 40-byte
                // signature adds 42.
                bytesRead += 2 + signature.length;
                break;
            case 0:
                // No signature to decode
                break;
            default:
                throw new IOException(WTLSLogFacility.getString("WTLS_SignatureAlgorithmNotSupported", new Object[]{new Integer(tbsCert.getSignatureAlgorithm())}));
        }

        return bytesRead;
    }

    ////////////////////////////////////////////////////////////////////////////
    //  Encode Routine
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Encode object into stream.
     *
     * @param os output stream to write encoding to.
     * @return the number of bytes encoded.
     * @throws IOException IOException is thrown if there is any error writing to stream.
     */
    public long encode(OutputStream os) throws IOException {

        // wrap the output into the WAP stream class.
        TLSOutputStream out = (os instanceof TLSOutputStream) ? (TLSOutputStream) os : new TLSOutputStream(os);

        long bytesWritten = 0;

        // get the tobesigned certificate and signature and encode
        if (tbsCert != null) {

            bytesWritten = tbsCert.encode(out);

            // Mirrors decode: a signature is written only when the algorithm is not 0, and then it
            // must be present. With algorithm 0, any signature held is left out of the encoding.
            if (tbsCert.getSignatureAlgorithm() != 0) {
                if (signature != null)
                    out.writeUInt16Array(signature);
                else
                    throw new IOException(WTLSLogFacility.getString("WTLS_SignatureIsNull"));

                // Same count as in decode: two length bytes plus the signature bytes.
                bytesWritten += 2 + signature.length;
            }
        } else {

            throw new IOException(WTLSLogFacility.getString("WTLS_ToBeSignedCertificateIsNull"));
        }

        return bytesWritten;
    }

    ////////////////////////////////////////////////////////////////////////////
    //  Utilities
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Utility to generate ecdsa signatures.
     *
     * @param signature signature engine.
     * @param pointOrderSize point order, derived from the elliptic curve.
     * @exception IOException if error occurs.
     */

    private void generateECDSASignature(Signature signature, int pointOrderSize) throws IOException {
        try {
            signature.update(ArrayUtils.encode(tbsCert));
            AsnObject asnSig = new DSAAsnSignature();
            byte[] esig = signature.sign();
            try {
                // The engine's output is first parsed as an ASN.1 signature. It is reduced to the
                // raw form sized by pointOrderSize only if that parse succeeds.
                asnSig.decode(esig, 2);
                this.signature = DSAAsnSignature.getRawECDSASignature(esig, pointOrderSize);
            } catch (AsnException e) {
                // Output that does not parse as ASN.1 is stored unchanged, so a stored ECDSA
                // signature is not always in raw form.
                this.signature = esig;
            }
        } catch (SignatureException ex) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ex);
            throw new IOException(ex.toString());
        }
    }

    /**
     * Generates a hash of the certificate. This calculates an MD5 hash of the certificate (encoded). The hash can be used
     * to uniquely identify a certificate.
     *
     * @return a byte array containing the hash.
     */
    public byte[] getCertificateHash() {

        try {

            if (messageDigestClass == null)  // REFLECT
                messageDigestClass = classForName("java.security.MessageDigest");
            MessageDigest mdc = (MessageDigest) SecurityUtils.getPreferredInstance(messageDigestClass, "MD5");
            // The hash covers the full encoding, signature included, so re-signing changes it. Any
            // failure, including an encoding error when nothing is set, is logged and an empty
            // array is returned.
            return mdc.digest(ArrayUtils.encode(this));
        } catch (Exception e) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, e);
        }

        return new byte[0];
    }

    /**
     * Get the tobesigned certificate information.
     *
     * @return tobesigned certificate.
     */
    public ToBeSignedCertificate getCertificateInformation() {
        return tbsCert;
    }

    /**
     * Get the name of the CA.
     *
     * @return the issuer identifier
     */
    public Identifier getIssuerName() {
        return (tbsCert != null) ? tbsCert.getIssuer() : null;
    }

    /**
     * Get the string representation of the issuer name.
     *
     * @return the issuer name.
     */
    public String getIssuerNameString() {
        return (tbsCert != null) ? tbsCert.getIssuerString() : null;
    }

    /**
     * Get the public key of the certificate.
     *
     * @return the public key
     */
    public PublicKey getPublicKey() {
        return (tbsCert != null) ? tbsCert.getPublicKey() : null;
    }

    /**
     * Get the signature.
     *
     * @return the signature.
     */
    public byte[] getSignature() {
        // Returns the held array itself, not a copy, so changes made by the caller affect later
        // encoding.
        return signature;
    }

    /**
     * Get the signature algorithm identifier.
     *
     * @return signature algorithm identifier.
     */
    public int getSignatureAlgorithm() {
        // -1 stands for no to-be-signed part, distinct from 0, which means no signature is
        // carried.
        return (tbsCert != null) ? tbsCert.getSignatureAlgorithm() : -1;
    }

    /**
     * Return the subject Key Identifier.
     *
     * @return key identifier.
     */
    public byte[] getSubjectKeyIdentifier() {
        // Gives an empty array rather than null when nothing is set.
        return (tbsCert != null) ? tbsCert.getSubjectKeyIdentifier() : new byte[0];
    }

    /**
     * Get the name of the subject.
     *
     * @return subject identifier.
     */
    public Identifier getSubjectName() {
        return (tbsCert != null) ? tbsCert.getSubject() : null;
    }

    /**
     * Get the normalized representation of the subject identifier.
     *
     * @return a string representation of the subject identifer.
     */
    public String getSubjectNameString() {
        // Returns an empty string when nothing is set, whereas getIssuerNameString returns null.
        return (tbsCert != null) ? tbsCert.getSubjectString() : "";
    }

    /**
     * This method creates a uniquie thumbprint of the certificate given an algorithm specification.
     *
     * @param algorithm the message digest algorithm to use.
     * @return a string representation of the thumbprint.
     */
    public String getThumbprint(String algorithm) {

        try {

            if (messageDigestClass == null)  // REFLECT
                messageDigestClass = classForName("java.security.MessageDigest");
            MessageDigest mdc = (MessageDigest) SecurityUtils.getPreferredInstance(messageDigestClass, algorithm);
            // Digest bytes are written as hex pairs with ':' between them. Any failure yields an
            // empty string rather than an exception.
            return ArrayUtils.toHex(mdc.digest(ArrayUtils.encode(this)), ':');
        } catch (Exception e) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, e);
        }

        return "";
    }

    /**
     * Set the raw signature byte array for this certificate. The signature provided must be calculated correctly so that
     * the signature is valid.  This normally use to just restore a signature into a certificate after it has been calculated.
     *
     * @param signature the signature to set to this certificate.
     */
    public void setSignature(byte[] signature) {
        // Stores the array as given, without copying it or checking it against the to-be-signed
        // part.
        this.signature = signature;
    }

    /**
     * Sign the certificate using the designated algorithm and a private key.
     *
     * @param algorithm the algorithm to use for signing.
     * @param pKey the private key to be used to sign the certificate.
     * @throws IOException IOException is thrown if there if a key exception, or if there is a problem writing the encoding to output stream.
     */
    public void sign(String algorithm, PrivateKey pKey) throws IOException {
        sign(algorithm, pKey, null);
    }

    /**
     * Sign the certificate using the designated algorithm and a private key.
     *
     * @param algorithm the signature algorithm to use for signing.
     * @param pKey the private key to be used to sign the certificate.
     * @param provider the name of the preferred provider.
     * @throws IOException if there if a key exception, or if there is a problem writing the encoding to output stream.
     */
    public void sign(String algorithm, PrivateKey pKey, String provider) throws IOException {

        try {

            Signature sig;

            // A named provider is requested directly. Without one, SecurityUtils picks the
            // preferred instance.
            if (provider != null)
                sig = Signature.getInstance(algorithm, provider);
            else {
                if (signatureClass == null)  // REFLECT
                    signatureClass = classForName("java.security.Signature");
                sig = (Signature) SecurityUtils.getPreferredInstance(signatureClass, algorithm);
            }
            // Must come before sign(Signature, int), which only feeds the data and calls sign on
            // the engine.
            sig.initSign(pKey);
            if (getSignatureAlgorithm() == 1) {
                // Algorithm 1 takes the ECDSA path, which needs the curve's point order size from
                // the key. A key that is not an ECKey throws ClassCastException here. That
                // exception is not caught below, so it does not become an IOException.
                sign(sig, DSAAsnSignature.getPointOrderSize((ECKey) pKey));
            } else {
                // The value 21 is only passed through. sign(Signature, int) reads pointOrderSize
                // only when the algorithm is 1, so it has no effect on this path.
                sign(sig, 21);
            }
        } catch (NoSuchAlgorithmException ex) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ex);
            throw new IOException(ex.toString());
        } catch (InvalidKeyException ex) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ex);
            throw new IOException(ex.toString());
        } catch (NoSuchProviderException ex) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ex);
            throw new IOException(ex.toString());
        }
    }

    /**
     * Sign the certificate using the specified signature engine.
     * <pre>
     * Generate the appropriate signature engine: (EXAMPLE)
     *
     * Signature sig = Signature.getInstance(algorithm, provider);
     *
     * Execute the following steps on signature engine:
     *
     * sig.initSign(pKey);
     *
     * </pre>
     *
     * @param sig the signature engine to use for signing.
     * @param pointOrderSize point order size used when converting an ECDSA signature to raw form.
     * @throws IOException if there if a key exception, or if there is a problem writing the encoding to output stream.
     */
    public void sign(Signature sig, int pointOrderSize) throws IOException {

        try {

            if (tbsCert != null) {

                // The algorithm stored in the to-be-signed part decides the signature format, so
                // it has to be set before signing. The to-be-signed part is encoded at this point,
                // and changing it afterwards leaves the signature not matching.
                if (getSignatureAlgorithm() == 1)
                    generateECDSASignature(sig, pointOrderSize);
                else {
                    sig.update(ArrayUtils.encode(tbsCert));
                    signature = sig.sign();
                }
            } else {
                throw new IOException(WTLSLogFacility.getString("WTLS_ToBeSignedCertificateIsNull"));
            }
        } catch (SignatureException ex) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ex);
            throw new IOException(ex.toString());
        }
    }

    /**
     * Return a human readable string representation of the WTLSCertificate.
     *
     * @param level the indent level to use for formatting.
     * @return A human readable string representation of the WTLSCertificate.
     */
    public String toFriendlyString(int level) {

        String indent = Indent.indent(level);

        java.text.DateFormat formatter = DateFormat.getInstance();

        // Returns null when no to-be-signed part is set, unlike toString, which always returns the
        // outer structure.
        if (tbsCert != null) {

            StringBuffer sb = new StringBuffer();
            // The first line has no indent, so it continues wherever the caller's text stands.
            // Every later line gets the indent.
            sb.append(ISSUER).append(tbsCert.getIssuerString()).append(nl);
            sb.append(indent).append(SUBJECT).append(tbsCert.getSubjectString()).append(nl);
            // The displayed serial number is derived from the MD5 hash of the whole encoding, not
            // read from the certificate. Signum 1 makes the value non-negative, so hash bytes 0x01
            // 0x00 show as 256. An empty hash from a failed digest shows as 0.
            BigInteger bi = new BigInteger(1, getCertificateHash()).abs();
            sb.append(indent).append(SERIAL_NUMBER).append(bi.toString()).append(nl);
            sb.append(indent).append(VALIDITY).append(FROM).append(" ").append(formatter.format(tbsCert.getBeginValidityDate().getTime()));
            sb.append(" ").append(TO).append(" ").append(formatter.format(tbsCert.getEndValidityDate().getTime())).append(nl);
            sb.append(indent).append(KEY_TYPE).append(PublicKeyType.getName(tbsCert.getPublicKeyType())).append(nl);
            sb.append(indent).append(SHA1_PRINT).append(getThumbprint("SHA1")).append(nl);
            sb.append(indent).append(MD5_PRINT).append(getThumbprint("MD5")).append(nl);

            return sb.toString();
        } else {

            // NULL
            return null;
        }
    }

    /**
     * Return a string representation of the WTLSCertificate.
     *
     * @param level the indent level to use for formatting.
     * @return A string representation of the WTLSCertificate.
     */
    public String toString(int level) {

        String indent = Indent.indent(level);
        String indent2 = Indent.indent(level + 2);

        StringBuffer sb = new StringBuffer();
        sb.append(indent).append("struct (WTLSCertificate) {").append(nl);
        sb.append(indent2).append("ToBeSignedCertificate to_be_signed_certificate (").append(nl);

        if (tbsCert != null) {
            sb.append(tbsCert.toString(level + 4));
        }

        sb.append(indent2).append(")").append(nl);
        sb.append(indent2).append("Signature signature (");

        // Without a signature, no line break follows the opening parenthesis, so the closing one
        // lands on the same line.
        if (signature != null) {
            sb.append(ArrayUtils.toHex(level + 4, signature)).append(nl);
        }

        sb.append(indent2).append(")").append(nl);
        sb.append(indent).append("}").append(nl);

        return sb.toString();
    }

    /**
     * Verify the signature of the certificate. The provider of the signature matches the algorithm and key type will be chosen.
     *
     * @return true if validated okay, false if not.
     * @throws IOException if there if a key exception, or if there is a problem encoding the certificate for signature.
     */
    public boolean verify() throws IOException {

        try {

            if (signatureClass == null)  // REFLECT
                signatureClass = classForName("java.security.Signature");

            // Uses the certificate's own public key and the algorithm recorded in it. This
            // therefore checks a signature made with the certified key itself.
            Signature sig = (Signature) SecurityUtils.getPreferredInstance(signatureClass, SignatureAlgorithm.getName(getSignatureAlgorithm()));
            sig.initVerify(getPublicKey());
            return verify(sig);

        } catch (NoSuchAlgorithmException e) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        } catch (InvalidKeyException e) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
    }

    /**
     * Verify the signature of the certificate.
     *
     * @param algorithm the signature algorithm to use when validating the certificate.
     * @param pKey the public key to use when validating the certificate.
     * @return true if validated okay, false if not.
     * @throws IOException if there if a key exception, or if there is a problem encoding the certificate for signature.
     */
    public boolean verify(String algorithm, PublicKey pKey) throws IOException {
        return verify(algorithm, pKey, null);
    }

    /**
     * Verify the signature of the certificate.
     *
     * @param algorithm the signature algorithm to use when validating the certificate.
     * @param pKey the public key to use when validating the certificate.
     * @param provider the name of the preferred provider.
     * @return true if validated okay, false if not.
     * @throws IOException if there if a key exception, or if there is a problem encoding the certificate for signature.
     */
    public boolean verify(String algorithm, PublicKey pKey, String provider) throws IOException {

        try {

            Signature sig;

            if (provider != null)
                sig = Signature.getInstance(algorithm, provider);
            else {
                if (signatureClass == null)  // REFLECT
                    signatureClass = classForName("java.security.Signature");
                sig = (Signature) SecurityUtils.getPreferredInstance(signatureClass, algorithm);
            }
            sig.initVerify(pKey);
            return verify(sig);
        } catch (NoSuchAlgorithmException ex) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ex);
            throw new IOException(ex.toString());
        } catch (NoSuchProviderException ex) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ex);
            throw new IOException(ex.toString());
        } catch (InvalidKeyException ex) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ex);
            throw new IOException(ex.toString());
        }
    }

    /**
     * Verify the signature of the certificate using the specified signature engine.
     * <pre>
     * Generate the appropriate signature engine: (EXAMPLE)
     *
     * Signature sig = Signature.getInstance(algorithm, provider);
     *
     * Execute the following steps on signature engine:
     *
     * sig.initverify(pkey);
     *
     * </pre>
     *
     * @param sig the signature engine to use when validating the certificate.
     * @return true if validate okay, false if not.
     * @throws IOException if there is an error verifying the certificate.
     */
    public boolean verify(Signature sig) throws IOException {

        if (tbsCert != null) {

            // Same split as in signing: algorithm 1 expects the stored raw ECDSA form, while other
            // algorithms compare the stored bytes as they are.
            if (tbsCert.getSignatureAlgorithm() == 1) {

                return verifyECDSASignature(sig);
            } else {
                try {
                    sig.update(ArrayUtils.encode(tbsCert));
                    return sig.verify(this.signature);
                } catch (SignatureException ex) {
                    StaticLog.write(WTLSLogFacility.getFacility(), 2, ex);
                    throw new IOException(ex.toString());
                }
            }
        } else {

            throw new IOException(WTLSLogFacility.getString("WTLS_ToBeSignedCertificateIsNull"));
        }
    }

    private boolean verifyECDSASignature(Signature signature) throws IOException {
        try {
            signature.update(ArrayUtils.encode(tbsCert));
            // The stored ECDSA signature is turned back into ASN.1 form before the engine checks
            // it, reversing the conversion made when signing. A value that cannot be converted
            // ends as an IOException.
            return signature.verify(DSAAsnSignature.getAsnECDSASignature(this.signature));
        } catch (SignatureException ex) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ex);
            throw new IOException(ex.toString());
        } catch (AsnException e) {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, e);
            throw new IOException(e.toString());
        }
    }
}
