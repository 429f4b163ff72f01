package com.pribenix.wml;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.security.DSAAsnSignature;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.CharacterSets;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;
import com.pribenix.wtls.WTLSCertificate;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.security.interfaces.ECKey;

/**
 * The signed WML content record: a version, a signature, signer infos, content info and
 * authenticated attributes, in that order on the wire. The signature covers a PKCS #7 style
 * attribute set built from the first authenticated attribute and a digest of the content.
 */
public class SignedContent implements Encodable {

  // the constants used to map the encoding for the TBS content
  private static final String USE_RAW_CONTENT = "raw_content";
  private static final String USE_CONTENT_INFO = "content_info";
  private static final String CONTENT_INFO_USAGE = "contentinfo.usage";
  private static final String DEFAULT_CONTENT_ENCODING = "default.content.encoding";

  // the version of this structure
  private int                 version                 = 1;
  // the signature over the content
  private SignatureInfo       signature               = null;
  // the signer information
  private Vector              signerInfo              = new Vector (1,1);
  // the group of objects and information to encode
  private ContentInfo         contentInfo             = null;
  // the groups of objects and information to verify and encode
  private Vector              authenticatedAttributes = new Vector (1,1);

  // used to hold the encoded data for the digital signature
  private byte []             tbsContent              = null;

  // the constants used to map the encoding for the tbs content
  private static final String MAP_LOCATION            = "pribenix.ContentInfoUsage";
  private static final String DEF_MAP_LOC             = "com/pribenix/config/wml/ContentInfo.usage";
  private static Properties   contentInfoUsage        = new Properties ();

  // lazily loaded classes for the security provider lookups
  static Class                messageDigestClass;
  static Class                signatureClass;

  static {

    // The system property, when readable, overrides the bundled resource path. A SecurityException
    // falls back to the default location.
    String mapFile = DEF_MAP_LOC;

    //
    // read the property that points to the content info usage file.
    // if it cannot be read, then the default location is used.
    //
    try {

      mapFile = SystemAccess.getSystemAccess ().getProperty (MAP_LOCATION, DEF_MAP_LOC);

    } catch (SecurityException ex) { }

    try {

      InputStream in = ApplicationUtils.getResource (mapFile);

      // When the file is missing, contentInfoUsage stays empty and later lookups of its keys
      // return null.
      if (in == null) {

        StaticLog.write (WMLLogFacility.getFacility (), 2, "WML_ContentInfoUsageFileNotFound", new Object [] { mapFile });

      } else {

        contentInfoUsage.load (in);
        in.close ();

      }

    } catch (Throwable t) {

      StaticLog.write (WMLLogFacility.getFacility (), 2, "WML_ErrorReadingContentInfoUsageFile", new Object [] { mapFile });
      StaticLog.write (WMLLogFacility.getFacility (), 2, t);

    }

  }

  // cached labels
  private static final String NEWLINE        = StringUtils.NL;
  private static final String NULL_VALUE     = WMLLogFacility.getString ("WML_Null");
  private static final String VERSION        = WMLLogFacility.getString ("WML_Version");
  private static final String SIGNATURE      = WMLLogFacility.getString ("WML_Signature");
  private static final String SIGNER_INFO    = WMLLogFacility.getString ("WML_SignerInfo");
  private static final String CONTENT_INFO   = WMLLogFacility.getString ("WML_ContentInfo");
  private static final String AUTHENTICATED_ATTRIBUTES = WMLLogFacility.getString ("WML_AuthenticatedAttributes");

  /**
  * default constructor
  */
  public SignedContent () { }

  /**
  * constructor for this class
  *
  * @param  version                the version of this structure
  * @param  signature              the signature over the content
  * @param  signerInfo             the signer information
  * @param  contentInfo            the content to enclose
  * @param  authenticatedAttribute the attributes that will be digitally signed.
  */
  public SignedContent (int version, SignatureInfo signature, SignerInfo [] signerInfo,
                        ContentInfo contentInfo, AuthenticatedAttribute [] authenticatedAttribute) {

    this.version = version;
    this.signature = signature;
    if (signerInfo != null)
      for (int c = 0; c < signerInfo.length; c++) {
        this.signerInfo.addElement (signerInfo [c]);
      }
    this.contentInfo = contentInfo;
    if (authenticatedAttribute != null)
      for (int c = 0; c < authenticatedAttribute.length; c++)
        this.authenticatedAttributes.addElement (authenticatedAttribute [c]);

  }

  /**
   * The content info is empty and the attribute is a default one, and no signature is set. encode
   * throws until sign has been called. A null signer is skipped.
   */
  public SignedContent (SignerInfo si) {

    this.version = 1;
    if (si != null) this.signerInfo.addElement (si);
    contentInfo = new ContentInfo ();
    authenticatedAttributes.addElement (new AuthenticatedAttribute ());

  }

  /**
  * constructor for this class
  *
  * @param  signerInfo             the signer information
  * @param  contentInfo            the content to enclose
  */
  public SignedContent (SignerInfo [] signerInfo, ContentInfo contentInfo) {

    this.version = 1;
    if (signerInfo != null)
      for (int c = 0; c < signerInfo.length; c++) {
        this.signerInfo.addElement (signerInfo [c]);
      }
    this.contentInfo = contentInfo;
    // A single default authenticated attribute is added so that getPKCS7AuthAttributes has a first
    // element to use.
    authenticatedAttributes.addElement (new AuthenticatedAttribute ());

  }

  public SignedContent (InputStream in) throws IOException, EOFException {

    decode (in);

  }

  /**
  * helper method for loading class during class initialization
  *
  * @param  cName                the class name to load.
  */
  static Class loadClass (String cName) { try { return Class.forName (cName); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError (ex.getMessage ()); } }

  /**
  * decode SignedContent instance from an encoded form in an
  * input stream
  *
  * @param  in                        the input stream from which the content will be streamed in
  *                                   on decoding
  * @return long                      a long value having the number of bytes read is returned.
  * @exception IOException            if an I/O error occurs
  */
  public long decode (InputStream in) throws IOException {

    TLSInputStream ti = (in instanceof TLSInputStream ? (TLSInputStream)in : (new TLSInputStream (in)));
    long sz = 0;
    int encLen = 0;

    version = ti.readUInt8 (); sz++;
    // Existing signature and contentInfo objects are reused and decoded into. The two lists are
    // cleared first so that a second decode replaces the entries rather than appending to them.
    if (signature == null) signature = new SignatureInfo ();
    sz += signature.decode (ti);
    encLen = ti.readUInt16 (); sz += 2;
    // The declared length is added to sz up front. Because the loop must land exactly on zero,
    // this equals the bytes the entries actually consume.
    sz += (encLen);
    signerInfo.removeAllElements ();
    // encLen is the declared byte count of the signer info list, and each decode consumes part of
    // it. If an entry reads past the end, encLen goes negative and the loop stops. For example, a
    // declared length of 40 with entries of 25 and 20 bytes leaves -5 and throws below.
    for (; encLen > 0;) {

      SignerInfo decSignerInfo = new SignerInfo ();

      encLen -= decSignerInfo.decode (ti);
      signerInfo.addElement (decSignerInfo);

    }

    if (encLen != 0) throw new IOException (WMLLogFacility.getString ("WML_InvalidSignerInfoSize", new Object [] { String.valueOf (encLen) }));
    if (contentInfo == null) contentInfo = new ContentInfo ();
    sz += contentInfo.decode (ti);
    // The authenticated attribute list has a one-byte length prefix, unlike the two-byte prefix of
    // the signer infos, and it follows the same exact-fit rule.
    encLen = ti.readUInt8 (); sz += 1;
    sz += (encLen);
    authenticatedAttributes.removeAllElements ();
    for (; encLen > 0;) {

      AuthenticatedAttribute authAttribute = new AuthenticatedAttribute ();

      encLen -= authAttribute.decode (ti);
      authenticatedAttributes.addElement (authAttribute);

    }

    if (encLen != 0) throw new IOException (WMLLogFacility.getString ("WML_InvalidAuthAttributeSize", new Object [] { String.valueOf (encLen) }));

    return sz;

  }

  /**
  * encode SignedContent instance and send to an output stream
  *
  * @param  out                       the output stream to which the content will be sent onto
  *                                   encoding.
  * @return long                      a long value having the number of bytes written is returned.
  * @exception IOException            if an I/O error occurs
  */
  public long encode (OutputStream out) throws IOException {

    TLSOutputStream to = (out instanceof TLSOutputStream ? (TLSOutputStream)out : (new TLSOutputStream (out)));
    long sz = 0;
    int encLen = 0;

    // The field order must mirror decode: version, signature, a uint16 length, the signer infos,
    // content info, a uint8 length, then the attributes. The version byte is already on the stream
    // if the null checks below throw.
    to.writeUInt8 (version); sz++;

    if (signature != null) {

      sz += signature.encode (to);
      // The 2 counts the uint16 prefix written below. For signer infos of 30 and 45 bytes the
      // prefix is 75 and sz grows by 77.
      encLen = 0; sz += 2;

      // An empty signer list is still written, as a zero length prefix.
      if (!signerInfo.isEmpty ()) {

        for (int c = 0; c < signerInfo.size (); c++)
          encLen += ((SignerInfo)(signerInfo.elementAt (c))).size ();

        if (encLen > 65536) throw new IOException (WMLLogFacility.getString ("WML_SignerInfoSizeViolation", new Object [] { String.valueOf (encLen) }));

        to.writeUInt16 (encLen);

        for (int c = 0; c < signerInfo.size (); c++)
          sz += ((SignerInfo)(signerInfo.elementAt (c))).encode (to);

      } else {

         to.writeUInt16 (encLen);

      }

      if (contentInfo != null) {

        sz += contentInfo.encode (to);
        // The 1 counts the uint8 length prefix of the attribute list.
        encLen = 0; sz += 1;

        if (!authenticatedAttributes.isEmpty ()) {

          for (int c = 0; c < authenticatedAttributes.size (); c++)
            encLen += ((AuthenticatedAttribute)(authenticatedAttributes.elementAt (c))).size ();

          if (encLen > 256) throw new IOException (WMLLogFacility.getString ("WML_AuthAttributesSizeViolation", new Object [] { String.valueOf (encLen) }));

          to.writeUInt8 (encLen);

          for (int c = 0; c < authenticatedAttributes.size (); c++)
            sz += ((AuthenticatedAttribute)(authenticatedAttributes.elementAt (c))).encode (to);

        } else {

          to.writeUInt8 (encLen);

        }

      } else {

        throw new IOException (WMLLogFacility.getString ("WML_ContentInfoIsNull"));

      }

    } else {

      throw new IOException (WMLLogFacility.getString ("WML_SignatureIsNull"));

    }

    return sz;

  }

  /**
   * The signature provider returns ECDSA signatures ASN.1-encoded, but this structure stores them
   * in raw fixed-size form. The decode below only tests whether the bytes parse as ASN.1, and its
   * result is not used. If they parse, they are converted to the raw form sized by rsz; if not,
   * the bytes are kept exactly as the provider returned them.
   */
  private void generateECDSASignature (Signature dsa, int rsz) throws IOException {

    try {

      AsnObject asnObj = new DSAAsnSignature ();
      byte [] sig = dsa.sign ();

      try {

        // an ASN.1 encoded signature is converted to its raw form
        asnObj.decode (sig, 2);
        signature.set (signature.getSignatureAlgorithm (dsa.getAlgorithm ()), DSAAsnSignature.getRawECDSASignature (sig, rsz));

      } catch (AsnException ae) {

        signature.set (signature.getSignatureAlgorithm (dsa.getAlgorithm ()), sig);

      }

    } catch (SignatureException se) {

      StaticLog.write (WMLLogFacility.getFacility (), 2, se);
      throw new IOException (se.toString ());

    } catch (Exception ex) {

      StaticLog.write (WMLLogFacility.getFacility (), 2, ex);
      throw new IOException (ex.toString ());

    }

  }

  /**
  * get the authenticated attributes
  *
  * @return Enumeration               the attributes which are signed
  */
  public Enumeration getAuthenticatedAttributes () {

    return authenticatedAttributes.elements ();

  }

  /**
  * get the content info object
  *
  * @return ContentInfo               retrieve the content info object that is enclosed in the signed
  *                                   content wrapper.
  */
  public ContentInfo getContentInfo () {

    return contentInfo;

  }

  /**
  * get the authenticated attributes in a format friendly for PKCS #7
  *
  * @return byte []                   the encoded authenticated attributes
  * @exception IOException            if an I/O error occurs
  */
  public byte [] getPKCS7AuthAttributes () throws IOException {

    if (contentInfo == null)
      throw new IOException (WMLLogFacility.getString ("WML_ContentInfoIsNull"));

    if (authenticatedAttributes == null || authenticatedAttributes.isEmpty ())
      throw new IOException (WMLLogFacility.getString ("WML_NoAuthAttributesPresent"));

    Attributes attr = new Attributes ();

    // the content type attribute
    AsnSetOf attrVal = new AsnSetOfAny ();

    // This is the PKCS #7 "data" content type, so the attribute set always declares plain data
    // whatever the usage mode.
    attrVal.addValue (new AsnObjectId ("1.2.840.113549.1.7.1"));
    attr.addValue (new Attribute ("ContentType", attrVal));

    // either the signing time or the random nonce of the first attribute
    AuthenticatedAttribute at = (AuthenticatedAttribute)authenticatedAttributes.firstElement ();
    Attribute tmpAttr = null;

    if (at.getAttributeType () == 0x01) {

      attrVal = new AsnSetOfAny ();
      attrVal.addValue (new Time (at.getTime ()));
      tmpAttr = new Attribute ("SigningTime", attrVal);

    } else {

      attrVal = new AsnSetOfAny ();
      attrVal.addValue (new AsnOctetString (at.getSignerNonce ()));
      tmpAttr = new Attribute ("RandomNonce", attrVal);

    }

    attr.addValue (tmpAttr);

    try {

      attrVal = new AsnSetOfAny ();

      // Which bytes are digested depends on the usage file. With "content_info" it is the whole
      // encoded ContentInfo. Otherwise it is the data content, passed through the configured
      // character set, which must be an integer property. When no data content is present, a value
      // stored earlier by setContent is used, and only if that is also null does the method throw.
      // Both of the first two branches overwrite any value from setContent. If contentinfo.usage
      // is absent, getProperty returns null and trim throws a NullPointerException, which the
      // catch below does not handle.
      if (contentInfoUsage.getProperty (CONTENT_INFO_USAGE).trim ().equalsIgnoreCase (USE_CONTENT_INFO)) {

        tbsContent = ArrayUtils.encode (contentInfo);

      } else if (contentInfo.isContentPresent ()) {

        // Decoding and re-encoding with the same character set means the digested bytes are the
        // string's canonical encoding in that set, not necessarily the raw bytes received.
        tbsContent = (new String (contentInfo.getDataContent (), CharacterSets.getJavaConverterName (Integer.parseInt (contentInfoUsage.getProperty (DEFAULT_CONTENT_ENCODING)))).getBytes (CharacterSets.getJavaConverterName (Integer.parseInt (contentInfoUsage.getProperty (DEFAULT_CONTENT_ENCODING)))));

      } else if (tbsContent == null) {

        throw new IOException (WMLLogFacility.getString ("WML_NoContentFound"));

      }

      // digest the content -- and put it in the attribute list.
      attrVal.addValue (new AsnOctetString (((MessageDigest)SecurityUtils.getPreferredInstance ((messageDigestClass != null ? messageDigestClass : (messageDigestClass = loadClass ("java.security.MessageDigest"))), "SHA1")).digest (tbsContent)));
      attr.addValue (new Attribute ("MessageDigest", attrVal));

    } catch (NoSuchAlgorithmException nsae) {

      StaticLog.write (WMLLogFacility.getFacility (), 2, nsae);
      throw new IOException (nsae.toString ());

    }

    return attr.encode (2);

  }

  /**
  * retrieve the signature octets from the signed content
  *
  * @return byte []                   the signature data
  */
  public byte [] getSignature () {

    return (signature != null ? signature.getSignature () : null);

  }

  /**
  * get the signature algorithm type used for this signature
  *
  * @return int                       the signature algorithm, or -1 if no signature is set
  */
  public int getSignatureAlgorithm () {

    return (signature != null ? signature.getSignatureAlgorithm () : -1);

  }

  /**
  * retrieve the signature data
  *
  * @return SignatureInfo             retrieving the signature information that will be used for
  *                                   verification.
  */
  public SignatureInfo getSignatureInfo () {

    return signature;

  }

  /**
  * retrieve the signer information
  *
  * @return Enumeration               retrieve the signer information that will be used for
  *                                   verification.
  */
  public Enumeration getSignerInfo () {

    return signerInfo.elements ();

  }

  /**
  * retrieve the release version for this structure
  *
  * @return int                       the version number is returned.
  */
  public int getVersion () {

    return version;

  }

  /**
  * set the data content to verify and encode.
  *
  * @param  tbsContent                the data to encode
  * @exception IllegalArgumentException if the content is null
  */
  public void setContent (byte [] tbsContent) {

    // Null is refused here. getPKCS7AuthAttributes uses this value only when the content info
    // holds no data, unless the usage mode overwrites it.
    if (tbsContent == null) throw new IllegalArgumentException (WMLLogFacility.getString ("WML_NoContentFound"));
    this.tbsContent = tbsContent;

  }

  /**
  * create a digital signature from these signature settings and private key.
  *
  * @param  algorithmName             the algorithm to use to create the signature result.
  * @param  signingKey                the key used to create the digital signature from.
  * @exception IOException            if an I/O error occurs
  */
  public void sign (String algorithmName, PrivateKey signingKey) throws IOException {

    try {

      Signature dsa = (Signature)SecurityUtils.getPreferredInstance ((signatureClass != null ? signatureClass : (signatureClass = loadClass ("java.security.Signature"))), algorithmName);

      dsa.initSign (signingKey);

      // The ECDSA path is chosen by a case-insensitive substring match on the algorithm name. That
      // path requires the key to implement ECKey, or the cast fails with an unchecked exception
      // outside these catches.
      if (algorithmName.toUpperCase ().indexOf ("ECDSA") >= 0) {

        sign (dsa, DSAAsnSignature.getPointOrderSize ((ECKey)signingKey));

      } else {

        sign (dsa, 21);

      }

    } catch (NoSuchAlgorithmException nsae) {

      StaticLog.write (WMLLogFacility.getFacility (), 2, nsae);
      throw new IOException (nsae.toString ());

    } catch (InvalidKeyException ike) {

      StaticLog.write (WMLLogFacility.getFacility (), 2, ike);
      throw new IOException (ike.toString ());

    }

  }

  /**
  * sign the authenticated attributes with the given signature object.
  *
  * @param  signature                 the signature object used for signing
  * @param  rsz                       the size used for a raw ECDSA signature
  * @exception IOException            if an I/O error occurs
  */
  public void sign (Signature signature, int rsz) throws IOException {

    try {

      // The Signature must already be initialised for signing. A missing SignatureInfo is created
      // here, so signing works on an instance built without one.
      signature.update (getPKCS7AuthAttributes ());

      if (this.signature == null) {

        this.signature = new SignatureInfo ();

      }

      if (signature.getAlgorithm ().toUpperCase ().indexOf ("ECDSA") >= 0) {

        generateECDSASignature (signature, rsz);

      } else {

        // The stored algorithm code is derived from the provider's algorithm name.
        this.signature.set (this.signature.getSignatureAlgorithm (signature.getAlgorithm ()), signature.sign ());

      }

    } catch (Exception ex) {

      StaticLog.write (WMLLogFacility.getFacility (), 2, ex);
      throw new IOException (ex.toString ());

    }

  }

  /**
  * get a string value representing this structure in a friendly manner
  *
  * @param  indentLevel               the level that the string value is indented to
  * @return String                    the string value of this structure.
  */
  public String toFriendlyString (int indentLevel) {

    final String indent = Indent.indent (indentLevel);

    StringBuffer sb = new StringBuffer ();

    // tag the version ...
    sb.append (indent).append (VERSION).append (version).append (NEWLINE);

    // tag the signature ...
    sb.append (indent).append (SIGNATURE);
    if (signature != null) sb.append (NEWLINE).append (signature.toString (indentLevel + 2));
    else sb.append (NULL_VALUE).append (NEWLINE);

    // tag the signerinfo ...
    sb.append (indent).append (SIGNER_INFO);
    if (!signerInfo.isEmpty ()) {

      sb.append (NEWLINE);

      for (int c = 0; c < signerInfo.size (); c++)
         sb.append (((SignerInfo)(signerInfo.elementAt (c))).toString (indentLevel + 2));
    } else sb.append (NULL_VALUE).append (NEWLINE);

    // tag the info field ...
    sb.append (indent).append (CONTENT_INFO);
    if (contentInfo != null) sb.append (NEWLINE).append (contentInfo.toString (indentLevel + 2));
    else sb.append (NULL_VALUE).append (NEWLINE);

    // tag the attributes ...
    sb.append (indent).append (AUTHENTICATED_ATTRIBUTES);
    if (!authenticatedAttributes.isEmpty ()) {

      sb.append (NEWLINE);

      for (int c = 0; c < authenticatedAttributes.size (); c++)
         sb.append (((AuthenticatedAttribute)(authenticatedAttributes.elementAt (c))).toString (indentLevel + 2));
    } else sb.append (NULL_VALUE).append (NEWLINE);

    return sb.toString ();

  }

  /**
  * get a string representation of this structure
  *
  * @param  indentLevel               this integer field is used to indicate how many tabs to add to
  *                                   the beginning of the string value of this object.
  * @return String                    the string value representing the value of this object in a
  *                                   formatted format.
  */
  public String toString (int indentLevel) {

    final String indt0 = Indent.indent (indentLevel    );
    final String indt1 = Indent.indent (indentLevel + 2);
    final String indt2 = Indent.indent (indentLevel + 4);

    StringBuffer sb = new StringBuffer ();

    sb.append (indt0).append ("struct (SignedContent) {").append (NEWLINE);
    sb.append (indt1).append ("uint8 version (").         append (version).append (")").append (NEWLINE);

    sb.append (indt1).append ("Signature signature (").   append (NEWLINE);
    if (signature != null) sb.append (signature.toString (indentLevel + 4));
    sb.append (indt1).append (")").                       append (NEWLINE);

    sb.append (indt1).append ("SignerInfo signer_infos<0..2^16-1> (").append (NEWLINE);
    if (!signerInfo.isEmpty ())
      for (int c = 0; c < signerInfo.size (); c++)
         sb.append (((SignerInfo)(signerInfo.elementAt (c))).toString (indentLevel + 4));
    sb.append (indt1).append (")").  append (NEWLINE);

    sb.append (indt1).append ("ContentInfo content_info (").                          append (NEWLINE);
    if (contentInfo != null) sb.append (contentInfo.toString (indentLevel + 4));
    sb.append (indt1).append (")").                                                   append (NEWLINE);

    sb.append (indt1).append ("SignerInfo signer_infos<0..2^16-1> (").                 append (NEWLINE);
    if (!authenticatedAttributes.isEmpty ())
      for (int c = 0; c < authenticatedAttributes.size (); c++)
        sb.append (((AuthenticatedAttribute)(authenticatedAttributes.elementAt (c))).toString (indentLevel + 4));
    sb.append (indt1).append (")").  append (NEWLINE);

    sb.append (indt0).append ("}").  append (NEWLINE);

    return sb.toString ();

  }

  /**
  * verify the content against the signature information -- the content should have
  * already been inserted before invoking this method.  If there are no certificates
  * to be found to verify then an exception will be thrown.  If the verification fails
  * then the either this method will throw an exception or return false.  If no exceptions
  * occured and the method returns true then the verification went fine and nothing was
  * tampered with.
  *
  * @return boolean                   if the integrity of the data to be verified, has not been
  *                                   tampered in transmission, then true is returned, otherwise
  *                                   false is returned or an exception is thrown.
  * @exception IOException            if an I/O error occurs
  */
  public boolean verify () throws IOException {

    try {

      if (!signerInfo.isEmpty ()) {

        String ex = "";
        WTLSCertificate wcrt = null;

        for (Enumeration e = signerInfo.elements (); e.hasMoreElements ();) {

          SignerInfo si = (SignerInfo)e.nextElement ();

          switch (si.getSignerInfoType ()) {

            // X.509 certificate
            case 3 : {

              Certificate crt = new Certificate ();

              crt.decode (si.getSignerInfo (), 2);

              return verify (crt.getPublicKey ());

            }

            // WTLS certificate
            case 2 : {

              wcrt = new WTLSCertificate (new ByteArrayInputStream (si.getSignerInfo ()));

              // The WTLS and X.509 cases return on the first such signer, so later signer infos
              // are never tried. Unsupported types are skipped, and only the message for the last
              // one is kept for the exception below.
              if (wcrt != null) return verify (wcrt.getPublicKey ());
              else throw new IOException (WMLLogFacility.getString ("WML_WtlsCertificateIsNull"));

            }

            default : {

              ex = WMLLogFacility.getString ("WML_SignerInfoTypeNotSupported", new Object [] { new Integer (si.getSignerInfoType ()) });
              break;

            }

          }

        }

        throw new IOException (ex);

      } else throw new IOException (WMLLogFacility.getString ("WML_SignerInfoIsNull"));

    } catch (NoSuchAlgorithmException nsae) {

      StaticLog.write (WMLLogFacility.getFacility (), 2, nsae);
      throw new IOException (nsae.toString ());

    }

  }

  /**
  * verify the content against the signature information -- the content should have
  * already been inserted before invoking this method.  If the verification fails
  * then the either this method will throw an exception or return false.  If no
  * exceptions occured and the method returns true then the verification went fine
  * and nothing was tampered with.
  *
  * @param  pubkey                    the public key of the signer
  * @return boolean                   if the integrity of the data to be verified, has not been
  *                                   tampered in transmission, then true is returned, otherwise
  *                                   false is returned or an exception is thrown.
  * @exception IOException            if an I/O error occurs
  */
  public boolean verify (PublicKey pubkey) throws IOException {

    try {

      if (signature != null) {

        // Algorithm code 0 returns false without any check, and no exception is thrown.
        if (signature.getSignatureAlgorithm () != 0) {

          Signature dsa = (Signature)SecurityUtils.getPreferredInstance ((signatureClass != null ? signatureClass : (signatureClass = loadClass ("java.security.Signature"))), signature.getSignatureAlgorithmName ());

          dsa.initVerify (pubkey);

          return verify (dsa);

        }

      } else throw new IOException (WMLLogFacility.getString ("WML_SignatureIsNull"));

    } catch (Exception ex) {

      StaticLog.write (WMLLogFacility.getFacility (), 2, ex);
      throw new IOException (ex.toString ());

    }

    return false;

  }

  /**
  * verify the content against the signature information -- the content should have
  * already been inserted before invoking this method.  If the verification fails
  * then the either this method will throw an exception or return false.  If no
  * exceptions occured and the method returns true then the verification went fine
  * and nothing was tampered with.
  *
  * @param  signature                 the signature object initialized for verification
  * @return boolean                   if the integrity of the data to be verified, has not been
  *                                   tampered in transmission, then true is returned, otherwise
  *                                   false is returned or an exception is thrown.
  * @exception IOException            if an I/O error occurs
  */
  public boolean verify (Signature signature) throws IOException {

    try {

      // The attributes are rebuilt rather than read from the decoded form, so the content must be
      // reachable through contentInfo data or setContent. A changed content gives a different
      // SHA-1 digest attribute, and the signature check then fails.
      signature.update (getPKCS7AuthAttributes ());

      // Algorithm code 2 is taken as ECDSA here: the stored raw signature has to go back to ASN.1
      // form before the provider can verify it. Every other code passes the stored bytes through
      // unchanged. this.signature must be non-null, which verify(PublicKey) checks before calling.
      if (this.signature.getSignatureAlgorithm () == 2)
        return verifyECDSASignature (signature);

      return signature.verify (this.signature.getSignature ());

    } catch (SignatureException se) {

      StaticLog.write (WMLLogFacility.getFacility (), 2, se);
      throw new IOException (se.toString ());

    }

  }

  private boolean verifyECDSASignature (Signature signature) throws IOException {

    try {

      return signature.verify (DSAAsnSignature.getAsnECDSASignature (this.signature.getSignature ()));

    } catch (SignatureException se) {

      StaticLog.write (WMLLogFacility.getFacility (), 2, se);
      throw new IOException (se.toString ());

    } catch (AsnException ae) {

      StaticLog.write (WMLLogFacility.getFacility (), 2, ae);
      throw new IOException (ae.toString ());

    }

  }

}
