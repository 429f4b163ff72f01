/*
 * Holds the fields of a certificate body and converts them to and from a byte stream: version,
 * signature algorithm, issuer, validity period, subject, public-key type, parameter specifier and
 * public key. decode reads the fields in a fixed order into instance state, and encode writes them
 * back in the same order, so encoded output can be read back by decode. Both return the number of
 * bytes handled. Public keys go through a KeyFactory and key specs: an RSA key becomes its
 * exponent and modulus, and an EC key becomes its raw point. The static Class fields are shared by
 * all instances and filled on first use, then passed to SecurityUtils.getPreferredInstance to get
 * algorithm instances.
 */
package com.pribenix.wtls;

import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.BigIntegerUtils;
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
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.RSAPublicKeySpec;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.security.spec.ECRawPublicKeySpec;

/**
 * Implements Encodable through decode and encode, which return byte counts so that an enclosing
 * structure can add them into its own length.
 */
public class ToBeSignedCertificate implements Encodable
{

    // Constants

    /** The CERT_VERSION value */
    public static final int	CERT_VERSION				= 1;


    // Private class variables
    
    /** The certVersion attribute */
    private int				certVersion;
    
    /** The signAlgorithm attribute */
    private int				signAlgorithm;
    
    /** The issuerName attribute */
    private Identifier		issuerName					= null;
    
    /** The beginValidity attribute */
    private Calendar		beginValidity				= null;
    
    /** The endValidity attribute */
    private Calendar		endValidity					= null;
    
    /** The subjectName attribute */
    private Identifier		subjectName					= null;
    
    /** The pubKeyType attribute */
    private int				pubKeyType;
    
    /** The paramSpecifier attribute */
    private ParameterSpecifier paramSpecifier			= null;
    
    /** The publicKey attribute */
    private PublicKey		publicKey					= null;

    /** nl attribute for the line separator */
    private static final String nl						= StringUtils.NL;

    // Lazily loaded class references

    /** The algorithmParametersClass attribute */
    static Class algorithmParametersClass;

    /** The keyFactoryClass attribute */
    static Class keyFactoryClass;

    /** The ecParameterSpecClass attribute */
    static Class ecParameterSpecClass;

    /** The rsaPublicKeySpecClass attribute */
    static Class rsaPublicKeySpecClass;

    /** The messageDigestClass attribute */
    static Class messageDigestClass;

    /** The ecRawPublicKeySpecClass attribute */
    static Class ecRawPublicKeySpecClass;
    
    // Constructors and their support methods
    /**
     * This constructor creates a new ToBeSignedCertificate object.
     */
    public ToBeSignedCertificate() {
        // signAlgorithm and pubKeyType keep their default 0. Because issuer and the other object
        // fields are null, encode fails with an IOException until decode has filled them.
        this.certVersion = CERT_VERSION;
        this.issuerName = null;
        this.beginValidity = null;
        this.endValidity = null;
        this.subjectName = null;
        this.paramSpecifier = null;
        this.publicKey = null;
    }

    /**
     * This constructor creates a new ToBeSignedCertificate object.
     * @param version int
     * @param signAlgorithm int
     * @param issuerName Identifier
     * @param beginValidity Calendar
     * @param endValidity Calendar
     * @param subjectName Identifier
     * @param pubKeyType int
     * @param paramSpecifier ParameterSpecifier
     * @param publicKey PublicKey
     * @exception java.security.NoSuchAlgorithmException
     */
    public ToBeSignedCertificate(int version, int signAlgorithm, Identifier issuerName, Calendar beginValidity,
            Calendar endValidity, Identifier subjectName, int pubKeyType, ParameterSpecifier paramSpecifier,
            PublicKey publicKey) throws NoSuchAlgorithmException
    {
        this.certVersion = version;
        // Only codes 0, 1 and 2 are accepted; 3, for example, throws NoSuchAlgorithmException with
        // a localized message. The check runs before the remaining fields are assigned, and the
        // half-built object is not returned.
        switch(signAlgorithm)
        {
            case 0:
            case 1:
            case 2:
                this.signAlgorithm = signAlgorithm;
                break;
            default:
                String msgStr = WTLSLogFacility.getString("WTLS_SignatureAlgorithmNotSupported", new
                    Object[]{new Integer(signAlgorithm)});
                throw new NoSuchAlgorithmException(msgStr);
        }
        // The remaining arguments are stored with no null checks; encode reports a missing issuer,
        // subject, parameter specifier or key when it reaches that field.
        this.issuerName = issuerName;
        this.beginValidity = beginValidity;
        this.endValidity = endValidity;
        this.subjectName = subjectName;
        this.pubKeyType = pubKeyType;
        this.paramSpecifier = paramSpecifier;
        this.publicKey = publicKey;
    }

    /**
     * This constructor creates a new ToBeSignedCertificate object.
     * @param is InputStream
     * @exception java.io.EOFException
     * @exception java.io.IOException
     */
    public ToBeSignedCertificate(InputStream is) throws EOFException, IOException
    {
        // All fields are filled from the stream; the byte count that decode returns is discarded
        // here.
        decode(is);
    }

    // Other methods

    /**
     * Loads a class by its name.
     * @param s String
     * @return Class
     */
    static Class loadClass(String s)
    {
        // Lazily resolves the JDK and spec classes whose references are cached in the static
        // fields.
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Converts the checked exception into an Error, so the catch blocks for security
            // exceptions in decode and encode do not catch a missing class.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * This method decodes a ToBeSignedCertificate object.
     * @param is InputStream
     * @return long
     * @exception java.io.EOFException
     * @exception java.io.IOException
     */
    public long decode(InputStream is) throws EOFException, IOException
    {
        // Running total of bytes consumed; nested structures add the counts returned by their own
        // decode.
        long l = 0L;
        TLSInputStream tlsinputstream;
        // Reuses the caller's TLSInputStream when one is given, so that reading continues on the
        // same stream object.
        if(is instanceof TLSInputStream)
            tlsinputstream = (TLSInputStream)is;
        else
            tlsinputstream = new TLSInputStream(is);
        try
        {
            // The version and signature algorithm are one byte each and are stored without range
            // checks, unlike in the full constructor.
            certVersion = tlsinputstream.readUInt8();
            signAlgorithm = tlsinputstream.readUInt8();
            l += 2L;
            // A fresh Identifier is created on each call, so a repeated decode replaces rather
            // than merges the earlier issuer.
            issuerName = new Identifier();
            l += issuerName.decode(tlsinputstream);
            // An existing Calendar is reused and changed in place, so a Calendar returned earlier
            // by getBeginValidityDate reflects a later decode.
            if(beginValidity == null)
                beginValidity = new GregorianCalendar();
            // The wire value is seconds since the epoch, and Date wants milliseconds; for example,
            // 86400 becomes 86,400,000 ms, one day after the epoch.
            beginValidity.setTime(new Date(tlsinputstream.readUInt32() * 1000L));
            l += 4L;
            if(endValidity == null)
                endValidity = new GregorianCalendar();
            endValidity.setTime(new Date(tlsinputstream.readUInt32() * 1000L));
            l += 4L;
            subjectName = new Identifier();
            l += subjectName.decode(tlsinputstream);
            // The key type must be read before the parameter specifier because
            // ParameterSpecifier.decode takes the type as an argument.
            pubKeyType = tlsinputstream.readUInt8();
            l++;
            paramSpecifier = new ParameterSpecifier();
            l += paramSpecifier.decode(pubKeyType, tlsinputstream);
            // Type 2 is read as RSA, and types 3 and 4 as EC keys; every other value ends decoding
            // with an IOException.
            switch(pubKeyType)
            {
                case 2:
                {
                    // The first 16-bit length-prefixed array is the public exponent. Its count
                    // adds the 2-byte prefix, so a 3-byte exponent adds 5.
                    byte abyte0[] = tlsinputstream.readUInt16Array();
                    l += 2 + abyte0.length;
                    // The signum of 1 makes the bytes an unsigned magnitude, so a leading byte of
                    // 0x80 or more does not give a negative number.
                    java.math.BigInteger biginteger = new java.math.BigInteger(1, abyte0);
                    abyte0 = tlsinputstream.readUInt16Array();
                    l += 2 + abyte0.length;
                    java.math.BigInteger biginteger1 = new java.math.BigInteger(1, abyte0);
                    if(keyFactoryClass == null)
                        keyFactoryClass = loadClass("java.security.KeyFactory");
                    KeyFactory keyfactory = (KeyFactory)SecurityUtils.getPreferredInstance(keyFactoryClass, "RSA");
                    // RSAPublicKeySpec takes the modulus first, so the second array read
                    // (biginteger1) is passed before the exponent.
                    publicKey = keyfactory.generatePublic(new RSAPublicKeySpec(biginteger1, biginteger));
                    break;
                }
                case 3:
                case 4:
                {
                    // The key type picks the algorithm name used for both the AlgorithmParameters
                    // and the KeyFactory.
                    String s = pubKeyType == 3 ? "ECDH" : "ECDSA";
                    if(algorithmParametersClass == null)
                        algorithmParametersClass = loadClass("java.security.AlgorithmParameters");
                    java.security.AlgorithmParameters algorithmparameters = (java.security.AlgorithmParameters)SecurityUtils.getPreferredInstance(algorithmParametersClass, s);
                    // The curve parameters come from the index in the parameter specifier decoded
                    // just above, so that the raw point can be read on the right curve.
                    algorithmparameters.init(ECParameters.getAlgParamSpec(paramSpecifier.getParameterIndex()));
                    // The EC point has a 1-byte length prefix; a 33-byte point adds 34 to the
                    // count.
                    byte abyte1[] = tlsinputstream.readUInt8Array();
                    l += 1 + abyte1.length;
                    if(keyFactoryClass == null)
                        keyFactoryClass = loadClass("java.security.KeyFactory");
                    java.security.KeyFactory keyfactory1 = (java.security.KeyFactory)SecurityUtils.getPreferredInstance(keyFactoryClass, s);
                    if(ecParameterSpecClass == null)
                        ecParameterSpecClass = loadClass("javax.security.spec.ECParameterSpec");
                    publicKey = keyfactory1.generatePublic(new ECRawPublicKeySpec(abyte1, algorithmparameters.getParameterSpec(ecParameterSpecClass)));
                    break;
                }
                default:
                    // Fields decoded before this point keep their new values even though the call
                    // fails.
                    throw new IOException(WTLSLogFacility.getString("WTLS_PublicKeyNotSupported", new
                            Object[]{new Integer(pubKeyType)}));
            }
        }
        catch(NoSuchAlgorithmException nsa)
        {
            // Security exceptions are logged at level 2 and rethrown as IOException carrying only
            // their text, so callers handle only I/O failures.
            StaticLog.write(WTLSLogFacility.getFacility(), 2, nsa);
            throw new IOException(nsa.toString());
        }
        catch(InvalidKeySpecException ikse)
        {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ikse);
            throw new IOException(ikse.toString());
        }
        catch(InvalidParameterSpecException ipse)
        {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ipse);
            throw new IOException(ipse.toString());
        }
        return l;
    }

    /**
     * This method encodes a ToBeSignedCertificate object.
     * @param os OutputStream
     * @return long
     * @exception java.io.IOException
     */
    public long encode(OutputStream os) throws IOException
    {
        // Counts bytes written in the same way that decode counts bytes read.
        long l = 0L;
        TLSOutputStream tlsoutputstream;
        if(os instanceof TLSOutputStream)
            tlsoutputstream = (TLSOutputStream)os;
        else
            tlsoutputstream = new TLSOutputStream(os);
        try
        {
            // The field order matches decode exactly; changing one side without the other breaks
            // round trips.
            tlsoutputstream.writeUInt8(certVersion);
            tlsoutputstream.writeUInt8(signAlgorithm);
            l += 2L;
            // Nulls are checked in the order issuer, subject, parameter specifier, public key. The
            // bytes already written before a failing check stay in the stream.
            if(issuerName != null)
            {
                l += issuerName.encode(tlsoutputstream);
                // Dividing milliseconds by 1000 truncates to whole seconds; 1500 ms is written as
                // 1, so sub-second precision is lost on a round trip.
                tlsoutputstream.writeUInt32(beginValidity.getTime().getTime() / 1000L);
                tlsoutputstream.writeUInt32(endValidity.getTime().getTime() / 1000L);
                l += 8L;
                if(subjectName != null)
                {
                    l += subjectName.encode(tlsoutputstream);
                    // The stored type is written as is and is not checked against the actual key's
                    // algorithm.
                    tlsoutputstream.writeUInt8(pubKeyType);
                    l++;
                    if(paramSpecifier != null)
                    {
                        l += paramSpecifier.encode(tlsoutputstream);
                        if(publicKey != null)
                        {
                            byte abyte0[];
                            // The branch is chosen by the key's algorithm name, not by pubKeyType.
                            // Any key whose name is not exactly "RSA" is converted through an
                            // ECDSA KeyFactory.
                            if(publicKey.getAlgorithm().equals("RSA"))
                            {
                                if(keyFactoryClass == null)
                                    keyFactoryClass = loadClass("java.security.KeyFactory");
                                KeyFactory keyfactory = (KeyFactory)SecurityUtils.getPreferredInstance(keyFactoryClass, "RSA");
                                if(rsaPublicKeySpecClass == null)
                                    rsaPublicKeySpecClass = loadClass("java.security.spec.RSAPublicKeySpec");
                                RSAPublicKeySpec rsapublickeyspec = (RSAPublicKeySpec)keyfactory.getKeySpec(publicKey, rsaPublicKeySpecClass);
                                // The exponent is written before the modulus, each with a 16-bit
                                // length prefix, which matches the read order in decode.
                                abyte0 = BigIntegerUtils.byteArray(rsapublickeyspec.getPublicExponent());
                                tlsoutputstream.writeUInt16Array(abyte0);
                                l += 2 + abyte0.length;
                                abyte0 = BigIntegerUtils.byteArray(rsapublickeyspec.getModulus());
                                tlsoutputstream.writeUInt16Array(abyte0);
                                l += 2 + abyte0.length;
                            }
                            else
                            {
                                if(keyFactoryClass == null)
                                    keyFactoryClass = loadClass("java.security.KeyFactory");
                                KeyFactory keyfactory1 = (KeyFactory)SecurityUtils.getPreferredInstance(keyFactoryClass, "ECDSA");
                                if(ecRawPublicKeySpecClass == null)
                                    ecRawPublicKeySpecClass = loadClass("javax.security.spec.ECRawPublicKeySpec");
                                ECRawPublicKeySpec ecrawpublickeyspec = (ECRawPublicKeySpec)keyfactory1.getKeySpec(publicKey, ecRawPublicKeySpecClass);
                                // The raw point is written with a 1-byte length prefix, the same
                                // layout that decode expects for types 3 and 4.
                                abyte0 = ecrawpublickeyspec.getPt();
                                tlsoutputstream.writeUInt8Array(abyte0);
                                l += 1 + abyte0.length;
                            }
                        }
                        else
                        {
                            throw new IOException(WTLSLogFacility.getString("PUBLIC_KEY_IS_NULL"));
                        }
                    }
                    else
                    {
                        throw new IOException(WTLSLogFacility.getString("WTLS_ParameterSpecifierIsNull"));
                    }
                }
                else
                {
                    throw new IOException(WTLSLogFacility.getString("WTLS_SubjectNameIsNull"));
                }
            }
            else
            {
                throw new IOException(WTLSLogFacility.getString("WTLS_IssuerIsNull"));
            }
        }
        catch(NoSuchAlgorithmException nsa)
        {
            // The same log-then-wrap handling as in decode applies to conversion failures.
            StaticLog.write(WTLSLogFacility.getFacility(), 2, nsa);
            throw new IOException(nsa.toString());
        }
        catch(InvalidKeySpecException ikse)
        {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, ikse);
            throw new IOException(ikse.toString());
        }
        // The count includes the nested identifiers and the parameter specifier as reported by
        // their encode methods.
        return l;
    }

    /**
     * This method returns the beginValidity value.
     * @return Calendar
     */
    public Calendar getBeginValidityDate()
    {
        // Returns the stored Calendar itself, so changes made by the caller or by a later decode
        // are shared.
        return beginValidity;
    }

    /**
     * This method returns the CertificateVersion.
     * @return int
     */
    public int getCertificateVersion()
    {
        return certVersion;
    }

    /**
     * This mthod returns the endValidity date.
     * @return Calendar
     */
    public Calendar getEndValidityDate()
    {
        return endValidity;
    }

    /**
     * This mthod returns the certificate issuer.
     * @return Identifier
     */
    public Identifier getIssuer()
    {
        return issuerName;
    }

    /**
     * This method returns the Issuer of this ToBeSignedCertificate as a String.
     * @return String
     */
    public String getIssuerString()
    {
        // Returns an empty string when there is no issuer. Otherwise it picks a rendering by the
        // runtime type of the identifier value. Raw byte arrays are turned into text with the
        // platform default charset.
        if(issuerName != null)
            if(issuerName.getIdentifierValue() instanceof TextualName)
                return new String(((TextualName)issuerName.getIdentifierValue()).getName());
            else if(issuerName.getIdentifierValue() instanceof X509Name)
                return ((X509Name)issuerName.getIdentifierValue()).getDisplayString();
            else if(issuerName.getIdentifierValue() instanceof byte[])
                return new String((byte[])issuerName.getIdentifierValue());
            else
                return issuerName.getIdentifierValue().toString();
        else
            return "";
    }

    /**
     * This method returns the ParameterSpecifier value.
     * @return ParameterSpecifier
     */
    public ParameterSpecifier getParameterSpecifier()
    {
        return paramSpecifier;
    }

    /**
     * This method returns the PublicKey.
     * @return PublicKey
     */
    public PublicKey getPublicKey()
    {
        return publicKey;
    }

    /**
     * This method returns the PublicKeyType value.
     * @return int
     */
    public int getPublicKeyType()
    {
        return pubKeyType;
    }

    /**
     * This method returns the SignatureAlgorithm value.
     * @return int
     */
    public int getSignatureAlgorithm()
    {
        return signAlgorithm;
    }

    /**
     * This method returns the SubjectName.
     * @return Identifier
     */
    public Identifier getSubject()
    {
        return subjectName;
    }

    /**
     * This method returns this ToBeSignedCertificate's SubjectKeyIdentifier.
     * @return byte[]
     */
    public byte[] getSubjectKeyIdentifier()
    {
        // Returns a SHA-1 digest of the key material, or an empty array when there is no key or
        // the conversion fails.
        PublicKey publickey = getPublicKey();
        if(publickey != null)
            try
            {
                byte abyte0[] = null;
                // For RSA, the digest input is the exponent bytes followed by the modulus bytes,
                // without length prefixes. Other keys are hashed over their standard getEncoded
                // form.
                if(publicKey.getAlgorithm().equals("RSA"))
                {
                    if(keyFactoryClass == null)
                        keyFactoryClass = loadClass("java.security.KeyFactory");
                    KeyFactory keyfactory = (KeyFactory)SecurityUtils.getPreferredInstance(keyFactoryClass, "RSA");
                    if(rsaPublicKeySpecClass == null)
                        rsaPublicKeySpecClass = loadClass("java.security.spec.RSAPublicKeySpec");
                    RSAPublicKeySpec rsapublickeyspec = (RSAPublicKeySpec)keyfactory.getKeySpec(publicKey, rsaPublicKeySpecClass);
                    byte abyte1[] = BigIntegerUtils.byteArray(rsapublickeyspec.getPublicExponent());
                    byte abyte2[] = BigIntegerUtils.byteArray(rsapublickeyspec.getModulus());
                    abyte0 = ArrayUtils.concatenate(abyte1, abyte2);
                }
                else
                {
                    abyte0 = publickey.getEncoded();
                }
                if(messageDigestClass == null)
                    messageDigestClass = loadClass("java.security.MessageDigest");
                MessageDigest messagedigest = (MessageDigest)SecurityUtils.getPreferredInstance(messageDigestClass, "SHA1");
                return messagedigest.digest(abyte0);
            }
            catch(InvalidKeySpecException ikse)
            {
                // Failures are logged and fall through to the empty array instead of propagating.
                StaticLog.write(WTLSLogFacility.getFacility(), 2, ikse);
            }
            catch(NoSuchAlgorithmException nsa)
            {
                StaticLog.write(WTLSLogFacility.getFacility(), 2, nsa);
            }
        return new byte[0];
    }

    /**
     * This method returns the Subject of this ToBeSignedCertificate as a String.
     * @return String
     */
    public String getSubjectString()
    {
        // Mirrors getIssuerString for the subject, with the same fallback to an empty string and
        // the same charset behaviour for raw bytes.
        if(subjectName != null)
            if(subjectName.getIdentifierValue() instanceof TextualName)
                return new String(((TextualName)subjectName.getIdentifierValue()).getName());
            else if(subjectName.getIdentifierValue() instanceof X509Name)
                return ((X509Name)subjectName.getIdentifierValue()).getDisplayString();
            else if(subjectName.getIdentifierValue() instanceof byte[])
                return new String((byte[])subjectName.getIdentifierValue());
            else
                return subjectName.getIdentifierValue().toString();
        else
            return "";
    }

    /**
     * This method sets the SignatureAlgorithm value.
     * @param signAlgorithm int
     */
    public void setSignatureAlgorithm(int signAlgorithm)
    {
        // Unlike the full constructor, this setter applies no 0–2 check, and encode writes
        // whatever value is stored.
        this.signAlgorithm = signAlgorithm;
    }

    /**
     * This method returns this ToBeSignedCertificate as a String.
     * @param indent The amount of whitespace to use
     * @return String representing this ToBeSignedCertificate.
     */
    public String toString(int indent)
    {
        // Nested structures are indented two and four spaces deeper than the struct header so that
        // their output lines up under it.
        String ind = Indent.indent(indent);
        String ind2 = Indent.indent(indent + 2);
        String ind4 = Indent.indent(indent + 4);
        StringBuffer toString = new StringBuffer();
        // Uses the default DateFormat, so the validity text depends on the JVM's default locale
        // and time zone.
        DateFormat dateFmt = DateFormat.getInstance();
        toString.append(ind).append("struct (ToBeSignedCertificate) {").append(nl);
        toString.append(ind2).append("uint8 certificate_version (").append(certVersion).append(")").append(nl);
        // Prints both the symbolic name and the numeric code, so an unnamed code is still visible.
        toString.append(ind2).append("SignatureAlgorithm signature_algorithm (").append( SignatureAlgorithm.getName(signAlgorithm)).append("(").append(signAlgorithm).append("))").append(nl);
        toString.append(ind2).append("Identifier issuer (").append(nl);
        if(issuerName != null)
            toString.append(issuerName.toString(indent + 4));
        toString.append(ind2).append(")").append(nl);
        // The validity dates are read with no null check, unlike the identifiers.
        toString.append(ind2).append("uint32 valid_not_before (").append(dateFmt.format(beginValidity.getTime())).append(")").append(nl);
        toString.append(ind2).append("uint32 valid_not_after (").append(dateFmt.format(endValidity.getTime())).append(")").append(nl);
        toString.append(ind2).append("Identifier subject (").append(nl);
        if(subjectName != null)
            toString.append(subjectName.toString(indent + 4));
        toString.append(ind2).append(")").append(nl);
        toString.append(ind2).append("PublicKeyType public_key_type (").append(PublicKeyType.getName(pubKeyType)).append("(").append(pubKeyType).append(")").append(")").append(nl);
        toString.append(ind2).append("ParameterSpecifier parameter_specifier (").append(nl);
        if(paramSpecifier != null)
            toString.append(paramSpecifier.toString(indent + 4));
        toString.append(ind2).append(")").append(nl);
        toString.append(ind2).append("PublicKey public_key (");
        if(publicKey != null)
            if(publicKey.getAlgorithm().equalsIgnoreCase(PublicKeyType.getName(2)))
            {
                try
                {
                    if(keyFactoryClass == null)
                        keyFactoryClass = loadClass("java.security.KeyFactory");
                    KeyFactory keyfactory = (KeyFactory)SecurityUtils.getPreferredInstance(keyFactoryClass, PublicKeyType.getName(2));
                    if(rsaPublicKeySpecClass == null)
                        rsaPublicKeySpecClass = loadClass("java.security.spec.RSAPublicKeySpec");
                    RSAPublicKeySpec rsapublickeyspec = (RSAPublicKeySpec)keyfactory.getKeySpec(publicKey, rsaPublicKeySpecClass);
                    // The exponent and modulus are shown in the same order in which encode writes
                    // them.
                    toString.append(ArrayUtils.toHex(indent + 4, BigIntegerUtils.byteArray(rsapublickeyspec.getPublicExponent())));
                    toString.append(ArrayUtils.toHex(indent + 4, BigIntegerUtils.byteArray(rsapublickeyspec.getModulus()))).append(nl);
                }
                catch(Exception ex)
                {
                }
            }
            else
            {
                try
                {
                    if(keyFactoryClass == null)
                        keyFactoryClass = loadClass("java.security.KeyFactory");
                    KeyFactory keyfactory1 = (KeyFactory)SecurityUtils.getPreferredInstance(keyFactoryClass, "ECDSA");
                    if(ecRawPublicKeySpecClass == null)
                        ecRawPublicKeySpecClass = loadClass("javax.security.spec.ECRawPublicKeySpec");
                    ECRawPublicKeySpec ecrawpublickeyspec = (ECRawPublicKeySpec)keyfactory1.getKeySpec(publicKey, ecRawPublicKeySpecClass);
                    toString.append(ArrayUtils.toHex(indent + 4, ecrawpublickeyspec.getPt())).append(nl);
                }
                catch(Exception exception)
                {
                    toString.append(exception.toString());
                }
            }
        // The closing parenthesis is written even when there is no key or the conversion failed.
        toString.append(ind2).append(")").append(nl);
        toString.append(ind).append("}").append(nl);
        return toString.toString();
    }
}
