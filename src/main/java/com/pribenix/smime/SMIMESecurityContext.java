package com.pribenix.smime;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.asn.AsnString;
import com.pribenix.cms.SignerIdentifier;
import com.pribenix.pkix.CertUtils;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.GeneralNames;
import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Creator;
import com.pribenix.utils.CreatorException;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents the security information of an SMIME user.
 * For example, the user's key, certificates, attributes and
 * other security information must be tracked on a per user basis.<P>
 * 
 * For received messages, the certificates and table of received
 * SMIME capabilities are tracked.  For messages to be sent, this
 * object also contains the sender private keys and certificates,
 * and sender SMIME capabilities.  These sender capabilities are set
 * to values by default, but can be changed by clients.<P>
 * 
 * Sender SMIME capabilities can be set in two ways.  Default sender
 * capabilities can be set using the Java properties file
 * <code>com/pribenix/config/smime/capability.cfg</code>.  Sender
 * preferences can also be set on a per-instance basis using
 * the <code>setSenderCapabilities</code> method.<P>
 * 
 * Each capability is taken from the next numeric property in the
 * properties file.  A single value specifies only the algorithm.
 * If two values are specified, the first value is the algorithm, and
 * the second value is the class name that implements the capability.
 * If more than two parameters are specified, the 3rd and higher parts
 * of the value are treated as optional value sizes.<P>
 * 
 * This class also contains a minimum set of default capabilities that
 * are included in all capability lookups.<P>
 */
public class SMIMESecurityContext {

  private static SMIMECapabilities defCapabilities,
    minCapabilities = new SMIMECapabilities();
  private static final String PROP_LOC = "pribenix.smime.capability.config";
  private static final String PROPERTIES = "com/pribenix/config/smime/capability.cfg",
    CAPABILITY_NAME = "smimecapability.";
  private static Parameters params;

  static {
    // This minimum set is always appended to getCommonCapabilities results and is stripped from
    // the advertised capabilities attribute.
    minCapabilities.addValue(new SMIMECapability("SHA1", null));
    minCapabilities.addValue(new SMIMECapability("MD5", null));
    minCapabilities.addValue(new SMIMECapability("SHA1withRSA", null));
    minCapabilities.addValue(new SMIMECapability("MD5withRSA", null));
    minCapabilities.addValue(new SMIMECapability("DESede", null));
    minCapabilities.addValue(new SMIMECapability("RSA", null));
    // name is declared outside the try so that the CreatorException handler can report which
    // property was being processed.
    String filename = PROPERTIES, name = null;
    try {
      // filename is preset to the built-in location, so a SecurityException while reading the
      // system property leaves that location in use.
      filename = SystemAccess.getSystemAccess().getProperty(PROP_LOC, PROPERTIES);
    }
    catch (SecurityException e) {
      StaticLog.write(SMIMELogFacility.getFacility(),
        5, e);
    }
    try {
      InputStream indata = ApplicationUtils.getResource(filename);
      if (indata != null) {
        params = new Parameters();
        params.load(indata);
        indata.close();
        defCapabilities = new SMIMECapabilities();
        // Keys are read as smimecapability.1 through smimecapability.N, where N is the number of
        // loaded properties. The numbering has to be contiguous from 1, and a key numbered above
        // the property count is never read.
        for (int i = 0; i < params.size(); i++) {
          name = new StringBuffer(CAPABILITY_NAME).
            append(Integer.toString(i+1)).toString();
          Object attr = null;
          String[] args = StringUtils.split(params.getProperty(name), ",");
          switch (args.length) {
            case 0:
              StaticLog.write(SMIMELogFacility.getFacility(),
                2, "SMIME_ArgsNotFound", new Object[] {name});
              continue;
            case 1:  // only algorithm given
              break;
            case 2:  // no value size limits
              attr = Creator.create(args[1].trim(), null);
              break;
            // With three or more values, the values from the third onward become integer sizes.
            // For example, "A,B,40,128" gives 4 args and sizes {40, 128}. A size that is not a
            // number throws, and the Throwable handler then ends the whole load.
            default: // add value size limits
              Integer[] sizes = new Integer[args.length-2];
              for (int j = 2; j < args.length; j++)
                sizes[j-2] = new Integer(args[j].trim());
              attr = Creator.create(args[1].trim(), sizes);
          } // switch
          // A null attr is allowed and means the algorithm was given alone. A created object that
          // is not an AsnObject is logged, and only that entry is skipped.
          if (!(attr == null || attr instanceof AsnObject)) { // invalid
            StaticLog.write(SMIMELogFacility.getFacility(),
              2, "SMIME_ArgsNotAsnObject",
              new Object[] {name, attr.getClass().getName()});
            continue;
          }
          defCapabilities.addValue(new SMIMECapability(args[0],
            (AsnObject)attr));
        } // for
      }
      else
        StaticLog.write(SMIMELogFacility.getFacility(), 
          3, "SMIME_PropsNotFound", new Object[] {filename});
    }
    catch (CreatorException e) {
      StaticLog.write(SMIMELogFacility.getFacility(),
        2, "SMIME_ErrCreateProp",
        new Object[] {filename, name});
      StaticLog.write(SMIMELogFacility.getFacility(),
        2, e);
    }
    catch (Throwable t) {
      // Any failure here stops loading the remaining entries. Entries already added stay in
      // defCapabilities, because it was assigned before the loop started.
      StaticLog.write(SMIMELogFacility.getFacility(),
        2, "SMIME_ErrLoadProps", new Object[] {filename});
      StaticLog.write(SMIMELogFacility.getFacility(),
        2, t);
    }
  } // static

  /**
   * Each new context takes a clone of the default capabilities at construction, so a later
   * setDefaultCapabilities call affects only contexts created after it. When no default list was
   * loaded or set, a context starts with an empty list.
   */
  private SMIMECapabilities capabilities = (SMIMECapabilities)
    (defCapabilities == null ? new SMIMECapabilities() : defCapabilities.clone());
  private Certificate encryptKeyCert = null;
  /**
   * Maps each CA subject Name to its certificate.
   */
  private Hashtable caCerts = new Hashtable();
  /**
   * Maps each lower-case e-mail address to an array of recipient certificates.
   */
  private Hashtable recCerts = new Hashtable();
  /**
   * Maps each lower-case e-mail address to an array of {private key, certificate} pairs.
   */
  private Hashtable sndCerts = new Hashtable();
  /**
   * Maps each lower-case e-mail address to that recipient's capabilities.
   */
  private Hashtable recCaps = new Hashtable();
  /**
   * Maps each lower-case e-mail address to an Attribute array. No two attributes in one array
   * share a type.
   */
  private Hashtable signedAttrs = new Hashtable();
  private Hashtable unsignedAttrs = new Hashtable();

  /**
   * Set to true once receipt content has been supplied.<P>
   */
  protected boolean receiptMode = false;
  /**
   * Encoded contents of the receipt.<P>
   */
  protected byte[] receiptContent = null;

  /**
   * Create a container for security attributes to be associated
   * with all messages to a certificate.  This method merges the
   * specified attributes with the existing set for the specified
   * certificates.  If attributes of the same type are present and
   * are duplicated, an error is thrown.<P>
   * 
   * @param attrs the attributes to add
   * @param cert the certificate whose subject contains the
   * e-mail address to associate with these attributes
   * @param signAttrs true if the attributes are to be signed
   * @exception java.lang.IllegalArgumentException if the certificate
   * does not contain an e-mail address
   */
  public void addAttributes(Attribute[] attrs, Certificate cert,
    boolean signAttrs) {
    String[] emails = getEmails(cert);
    if (emails == null)
      throw new IllegalArgumentException(
        SMIMELogFacility.getString("SMIME_EMailMissing", new Object[] {cert}));
    // Duplicates within the new set are rejected here, before any map is changed. The merged check
    // inside the loop runs once per address, so if a later address fails, the addresses already
    // processed keep their update.
    checkAttributes(attrs);
    for (int i = 0; i < emails.length; i++) {
      // Map keys are always lower case, and every lookup lowercases its address to match.
      emails[i] = emails[i].toLowerCase();
      if (signAttrs) {
        Attribute[] pastAttrs = (Attribute[])signedAttrs.get(emails[i]);
        if (pastAttrs != null) {
          // The new attributes fill the last attrs.length slots. For example, 2 past and 3 new
          // attributes give 5 slots, with the new ones at indices 2 to 4.
          Attribute[] newAttrs = (Attribute[])ArrayUtils.expand(pastAttrs,
            pastAttrs.length+attrs.length);
          for (int j = 0; j < attrs.length; j++)
            newAttrs[(newAttrs.length-attrs.length)+j] = attrs[j];
          checkAttributes(newAttrs);
          signedAttrs.put(emails[i], newAttrs);
        }
        else
          signedAttrs.put(emails[i], attrs);
      }
      else {
        Attribute[] pastAttrs = (Attribute[])unsignedAttrs.get(emails[i]);
        if (pastAttrs != null) {
          Attribute[] newAttrs = (Attribute[])ArrayUtils.expand(pastAttrs,
            pastAttrs.length+attrs.length);
          for (int j = 0; j < attrs.length; j++)
           newAttrs[(newAttrs.length-attrs.length)+j] = attrs[j];
          checkAttributes(newAttrs);
          unsignedAttrs.put(emails[i], newAttrs);
        }
        else
          unsignedAttrs.put(emails[i], attrs);
      }
    }
  }

  /**
   * Add the specified CA certificate to the tracked CA certificates.
   * @param cert the certificate to add
   * @exception java.lang.IllegalArgumentException if the certificate is
   * not a CA certificate
   */
  public synchronized void addCACert(Certificate cert) {
    if (!isCACert(cert))
      throw new IllegalArgumentException(
        SMIMELogFacility.getString("SMIME_NotCACert", new Object[] {cert}));
    // CA certificates are keyed by subject name, so a later certificate with the same subject
    // replaces the earlier one.
    caCerts.put(getSubject(cert), cert);
  }

  /**
   * Add the specified recipient to the tracked recipients.
   * @param cert the recipient's certificate
   */
  public void addRecipientCert(Certificate cert) {
    String[] emails = getEmails(cert);
    if (emails == null)
      throw new IllegalArgumentException(
        SMIMELogFacility.getString("SMIME_EMailMissing", new Object[] {cert}));
    for (int i = 0; i < emails.length; i++) {
      emails[i] = emails[i].toLowerCase();
      Certificate[] pastCerts = (Certificate[])recCerts.get(emails[i]);
      // No duplicate check is made, so adding the same certificate twice stores it twice.
      if (pastCerts == null)
        recCerts.put(emails[i], new Certificate[] {cert});
      else {
        Certificate[] newCerts = (Certificate[])ArrayUtils.expand(pastCerts,
          pastCerts.length+1);
        newCerts[newCerts.length-1] = cert;
        recCerts.put(emails[i], newCerts);
      }
    }
  }

  /**
   * Add the specified sender's private key and certificate to track
   * for sending S/MIME messages.  The certificate subject must
   * contain an e-mail address.
   * @param key the sender's private key
   * @param cert the sender's certificate
   */
  public void addSenderKeyAndCert(PrivateKey key, Certificate cert) {
    String[] emails = getEmails(cert);
    if (emails == null)
      throw new IllegalArgumentException(
        SMIMELogFacility.getString("SMIME_EMailMissing", new Object[] {cert}));
    for (int i = 0; i < emails.length; i++) {
      emails[i] = emails[i].toLowerCase();
      Object[][] pastKC = (Object[][])sndCerts.get(emails[i]);
      if (pastKC == null)
        sndCerts.put(emails[i], new Object[][] {new Object[] {key, cert}});
      else {
        Object[][] newKC = (Object[][])ArrayUtils.expand(pastKC,
          pastKC.length+1);
        newKC[newKC.length-1] = new Object[] {key, cert};
        sndCerts.put(emails[i], newKC);
      }
    }
  }

  /**
   * Append the specified SMIME capability to the list of SMIME
   * capabilities.<P>
   * 
   * @param newCap the SMIME capability to add
   */
  public void appendCapability(SMIMECapability newCap) {
    // Setting a value at index size() appends it to the end of the list.
    capabilities.setValue(capabilities.size(), newCap);
  }

  /**
   * Check that no two of the given attributes have the same type.
   * @exception java.lang.IllegalArgumentException if all attributes
   * are not unique
   */
  private void checkAttributes(Attribute[] attrs) {
    for (int i = 0; i < attrs.length; i++) {
      // The attribute type identifier is element 0 of each Attribute. Every pair is compared, so
      // the cost grows with the square of the count.
      String objId = ((AsnObjectId)attrs[i].getValue(0)).getValue();
      for (int j = i+1; j < attrs.length; j++) {
        if (objId.equals(((AsnObjectId)attrs[j].getValue(0)).getValue()))
          throw new IllegalArgumentException(
            SMIMELogFacility.getString("SMIME_DuplicatedAttributes",
            new Object[] {objId}));
      } // inner for
    } // outer for
  }

  /**
   * Return all the certificates that are being tracked.
   * @return an array of all tracked certificates
   */
  public Certificate[] getAllCerts() {
    int size = 0;
    Enumeration elements = recCerts.elements();
    while (elements.hasMoreElements())
      size += ((Certificate[])elements.nextElement()).length;
    Enumeration elements2 = sndCerts.elements();
    while (elements2.hasMoreElements())
      size += ((Object[][])elements2.nextElement()).length;
    // Returns null rather than an empty array when nothing is tracked. A certificate tracked under
    // several addresses, or as both recipient and sender, appears once per entry.
    if (size == 0)
      return null;
    Certificate[] ret = new Certificate[size];
    Enumeration keys = recCerts.elements();
    int idx = 0;
    while (keys.hasMoreElements()) { // add recipient certs
      Certificate[] key = (Certificate[])keys.nextElement();
      System.arraycopy(key, 0, ret, idx, key.length);
      idx += key.length;
    }
    Enumeration so = sndCerts.elements();
    // Sender certificates continue filling the array where the recipient certificates ended.
    int count = idx;
    while (so.hasMoreElements()) { // add sender certs
      Object[][] entries = (Object[][])so.nextElement();
      for (int i = 0; i < entries.length; i++)
        ret[count++] = (Certificate)entries[i][1];
    }
    return ret;
  }

  /**
   * Retrieve the security attributes associated with the user's
   * e-mail address.
   * 
   * @param email the user's e-mail address
   * @param signAttrs signed attributes if true; unsigned attributes
   * otherwise.
   * @return the user's security attributes
   */
  public Attribute[] getAttributes(String email,
    boolean signAttrs) {
    Attribute[] attrs;
    if (signAttrs)
      attrs = (Attribute[])signedAttrs.get(email.toLowerCase());
    else
      attrs = (Attribute[])unsignedAttrs.get(email.toLowerCase());
    return attrs;
  }

  /**
   * Return the tracked CA certs.
   * @return the tracked CA certs
   */
  public synchronized Certificate[] getCACerts() {
    // Unlike getAllCerts, this returns an empty array when no CA certificates are tracked.
    Certificate[] ret = new Certificate[caCerts.size()];
    Enumeration certs = caCerts.elements();
    for (int i = 0; i < ret.length; i++)
      ret[i] = (Certificate)certs.nextElement();
    return ret;
  }

  /**
   * Retrieve the value of the SMIME capabilities as an attribute.
   * The minimum SMIME capabilities are removed.<P>
   * 
   * @return the value of the SMIME capabilities
   */
  public Attribute getCapabilitiesAttribute() {
    // The clone keeps the removals out of this context's own list. Only the first matching entry
    // is removed for each minimum capability.
    SMIMECapabilities val = (SMIMECapabilities)capabilities.clone();
    for (int i = 0; i < minCapabilities.size(); i++) {
      SMIMECapability cap = (SMIMECapability)minCapabilities.getValue(i);
      for (int j = 0; j < val.size(); j++) {
        if (val.getValue(j).equals(cap)) {
          val.deleteValue(j);
          break;
        }
      }
    }
    // The attribute value is a set holding the single capabilities sequence.
    AsnSetOf vals = new AsnSetOfAny();
    vals.addValue(val);
    return new Attribute("SmimeCapabilities", vals);
  }

  /**
   * Returns the capabilities whose object identifier is known
   * under the specified identifier map category.
   * @param caps the capabilities to search
   * @param prefix the identifier map category to search for
   * @param name the name of the cabability type to include in a
   * potential error message
   * @return an array, one entry for each matching capability
   * in the specified list
   * @exception java.lang.IllegalArgumentException if capabilities
   * of type "prefix" is missing.
   */
  private static final SMIMECapability[] getCaps(SMIMECapabilities caps,
    String prefix, String name) {
    Vector cap;
    cap = new Vector();
    for (int i = 0; i < caps.size(); i++) {
      SMIMECapability val = (SMIMECapability)caps.getValue(i);
      // A non-null name means the capability's identifier is known under the given category, which
      // decides whether the capability belongs to that type.
      String objId = AsnIdentifierMap.getName(prefix, val.getValue(0));
      if (objId != null) // correct type
        cap.addElement(val);
    }
    // Throwing here guarantees that the single-algorithm getters never index an empty array.
    if (cap.size() == 0)
      throw new IllegalArgumentException(
        SMIMELogFacility.getString("SMIME_MissingCapabilityType",
        new Object[] {name, caps}));
    SMIMECapability[] ret = new SMIMECapability[cap.size()];
    cap.copyInto(ret);
    return ret;
  }

  /**
   * Obtain the certificate chain.
   */
  public synchronized Certificate[] getCertChain(Certificate cert) {
    Vector vect = new Vector();
    // The walk starts at the issuer of the given certificate, so that certificate is not part of
    // the result. The walk ends only when an issuer is not among the tracked CA certificates or
    // when a certificate whose issuer equals its subject is reached. The result is empty if the
    // first issuer is unknown.
    while (true) {
      Name issuer = getIssuer(cert);
      cert = (Certificate)caCerts.get(issuer);
      if (cert == null)
        break;
      vect.addElement(cert);
      if (getIssuer(cert).equals(getSubject(cert))) // self-signed root
        break;
    }
    Certificate[] ret = new Certificate[vect.size()];
    vect.copyInto(ret);
    return ret;
  }

  /**
   * Returns the list of the SMIME capabilities that are common between
   * the sender and the specified recipients.  If no sender capabilities
   * have been specified, the default set is assumed.  The set of
   * capabilities tracked for the recipients are intersected to
   * create the result.<P>
   * 
   * @param addresses an array of recipient e-mail addresses to be
   * intersected with the security context's list of recipient
   * capabilities and the sender's list of capabilities
   * @param sndCaps the sender's SMIME capabilities or null to
   * specify the default capabilities
   * @return the list of SMIME capabilities common to all recipients
   * and the sender.
   */
  public SMIMECapabilities getCommonCapabilities(String[] addresses,
    SMIMECapabilities sndCaps) {
    // Sender preference order is kept. The list starts as a clone of this context's capabilities,
    // is narrowed by sndCaps, and is then narrowed by each recipient's recorded list. A recipient
    // with no recorded capabilities does not narrow the result.
    SMIMECapabilities ret = (SMIMECapabilities)capabilities.clone();
    if (sndCaps != null)
      mergeCaps(ret, sndCaps);
    for (int i = 0; i < addresses.length; i++) {
      SMIMECapabilities caps = (SMIMECapabilities)
        recCaps.get(addresses[i].toLowerCase());
      if (caps != null)
        mergeCaps(ret, caps);
    }
    // The minimum capabilities are added back at the end, after any preferred entries, and only
    // when they are not already present. This is why getCapabilitiesAttribute can leave them out
    // of the advertised list.
    for (int i = 0; i < minCapabilities.size(); i++) {
      SMIMECapability val = (SMIMECapability)minCapabilities.getValue(i);
      boolean addit = true;
      for (int j = 0; j < ret.size(); j++)
        if (ret.getValue(j).equals(val)) {
          addit = false;
          break;
        }
      if (addit)
        ret.addValue(val);
    }
    return ret;
  }

  /**
   * Returns the the first content-encryption algorithm in the list
   * of supplied SMIME capabilities.
   * @param caps the list of capabilities to search
   * @return the first content-encryption capability
   */
  public static SMIMECapability getContentEncryptionAlg(SMIMECapabilities caps) {
    return getContentEncryptionAlgs(caps)[0];
  }

  /**
   * Returns the list of content-encryption algorithms in the list
   * of supplied SMIME capabilities.
   * @param caps the list of capabilities to search
   * @return the content-encryption capabilities
   * @exception java.lang.IllegalArgumentException if content-encryption
   * algorithms are missing from the list.
   */
  public static SMIMECapability[] getContentEncryptionAlgs(
    SMIMECapabilities caps) {
    return getCaps(caps, "ContentEncryptionAlgorithms", "content encryption");
  }

  /**
   * Returns the the first digest algorithm in the list
   * of supplied SMIME capabilities.
   * @param caps the list of capabilities to search
   * @return the first digest capability
   */
  public static SMIMECapability getDigestAlg(SMIMECapabilities caps) {
    return getDigestAlgs(caps)[0];
  }

  /**
   * Returns the list of digest algorithms in the list
   * of supplied SMIME capabilities.
   * @param caps the list of capabilities to search
   * @return the digest capabilities
   * @exception java.lang.IllegalArgumentException if digest
   * algorithms are missing from the list.
   */
  public static SMIMECapability[] getDigestAlgs(SMIMECapabilities caps) {
    return getCaps(caps, "DigestAlgorithms", "digest");
  }

  /**
   * Returns the the first digest-encryption algorithm in the list
   * of supplied SMIME capabilities.
   * @param caps the list of capabilities to search
   * @return the first digest-encryption capability
   */
  public static SMIMECapability getDigestEncryptionAlg(SMIMECapabilities caps) {
    return getDigestEncryptionAlgs(caps)[0];
  }

  /**
   * Returns the list of digest-encryption algorithms in the list
   * of supplied SMIME capabilities.
   * @param caps the list of capabilities to search
   * @return the digest-encryption capabilities
   * @exception java.lang.IllegalArgumentException if digest-encryption
   * algorithms are missing from the list.
   */
  public static SMIMECapability[] getDigestEncryptionAlgs(
    SMIMECapabilities caps) {
    return getCaps(caps, "DigestEncryptionAlgorithms", "digest encryption");
  }

  /**
   * Finds all the e-mail addresses associated with a certificate
   * and returns them.
   * @param cert the certificate to check
   * @return an array of e-mail addresses, or null if none was found
   */
  public static String[] getEmails(Certificate cert) {
    String addr = null;
    try {
      // The subject is element 5 of the TBSCertificate, the issuer is element 3 and the extensions
      // are element 9. A subject that fails to parse is ignored, and the lookup moves on to the
      // extensions.
      X509Name subject = new X509Name((RDNSequence)((Name)
        ((TBSCertificate)cert.getValue(0)).getValue(5)).getChoice());
      addr = subject.getEmail();
    }
    catch (IOException e) { }
    // A subject e-mail address wins, and only that one address is returned. The alternative name
    // extension is consulted only when the subject has none.
    if (addr != null)
      return new String[] {addr};
    Extensions exts = (Extensions)
      ((TBSCertificate)cert.getValue(0)).getValue(9);
    if (exts == null)
      return null;
    AsnObject target = AsnIdentifierMap.getObjectIdentifier("Extensions",
      "Subject Alternative Name");
    for (int i = 0; i < exts.size(); i++) {
      Extension ext = (Extension)exts.getValue(i);
      if (ext.getValue(0).equals(target)) { // found extension
        GeneralNames gns = new GeneralNames();
        try {
          // Element 2 of an Extension holds the encoded extension value. A malformed value raises
          // an Error instead of returning null.
          gns.decode(((AsnOctetString)ext.getValue(2)).getValue(), 2);
        }
        catch (IOException e) { // bad certificate
          e.printStackTrace();
          throw new Error(e.toString());
        }
        Vector vect = new Vector();
        for (int j = 0; j < gns.size(); j++) {
          GeneralName gn = (GeneralName)gns.getValue(j);
          if (gn.getTag().equals(GeneralName.tagRFC822))
            vect.addElement(((AsnString)gn.getChoice()).getValue());
        }
        // Only the first Subject Alternative Name extension is examined. When it has no RFC 822
        // names, the result is null, as it is when no address is found at all.
        if (vect.size() == 0)
          return null;
        String[] emails = new String[vect.size()];
        vect.copyInto(emails);
        return emails;
      }
    }
    return null;
  }

  /**
   * Create an SMIMEEncryptionKeyPreference attribute using the
   * the certificate set by <code>setEncryptionKeyPreference</code>
   * @exception com.pribenix.asn.AsnException if there was a problem
   * with making the certificate
   */
  public Attribute getEncryptionKeyPrefAttribute() throws AsnException {
    // Returns null when no preference certificate has been set, so callers should add the
    // attribute only when a value is returned.
    if (encryptKeyCert == null)
      return null;
    AsnSetOf vals = new AsnSetOfAny();
    vals.addValue(new SMIMEEncryptionKeyPreference(encryptKeyCert, false));
    return new Attribute("SmimeEncryptionKeyPreference", vals);
  }

  /**
   * Get the certificate associated with the encryption key
   * preference attribute.
   * @return the encryption key preference certificate
   */
  public Certificate getEncryptionKeyPrefCert() {
    return encryptKeyCert;
  }

  /**
   * Returns the certificate issuer.
   */
  private static Name getIssuer(Certificate cert) {
    return (Name)((TBSCertificate)cert.getValue(0)).getValue(3);
  }

  /**
   * Returns the the first key-encryption algorithm in the list
   * of supplied SMIME capabilities.
   * @param caps the list of capabilities to search
   * @return the first key-encryption capability
   */
  public static SMIMECapability getKeyEncryptionAlg(SMIMECapabilities caps) {
    return getKeyEncryptionAlgs(caps)[0];
  }

  /**
   * Returns the list of key-encryption algorithms in the list
   * of supplied SMIME capabilities.
   * @param caps the list of capabilities to search
   * @return the key-encryption capabilities
   * @exception java.lang.IllegalArgumentException if key-encryption
   * algorithms are missing from the list.
   */
  public static SMIMECapability[] getKeyEncryptionAlgs(
    SMIMECapabilities caps) {
    return getCaps(caps, "KeyEncryptionAlgorithms", "key encryption");
  }

  /**
   * Return receipt message.
   * @return receipt message
   */
  public byte[] getReceiptContent() {
    return (byte[])receiptContent;
  }

  /**
   * Return whether receipt mode is active.
   * @return true if receipt mode is active
   * false otherwise
   */
  public boolean getReceiptMode() {
    return receiptMode;
  }

  /**
   * Retrieve the recipient cert associated with the SignerIdentifier.
   * @param si the SignerIdentifier
   * @return the recipient cert associated with the SignerIdentifier,
   * or null if none exists
   */
  public Certificate getRecipientCert(SignerIdentifier si) {
    Name issuer = null;
    AsnInteger serialNum = null;
    AsnOctetString keyId = null;
    // A SignerIdentifier carries either an issuer and serial number or a key identifier. The
    // fields not used stay null for CertUtils.certMatches.
    if (si.isCertId()) {
      issuer = si.getCertId().getIssuer();
      serialNum = (AsnInteger)si.getCertId().getValue(1);
    }
    else
      keyId = (AsnOctetString)si.getChoice();
    // The first match found across all addresses is returned. Hashtable enumeration order is
    // unspecified.
    Enumeration certs = recCerts.elements();
    while (certs.hasMoreElements()) {
      Certificate[] array = (Certificate[])certs.nextElement();
      for (int i = 0; i < array.length; i++)
        if (CertUtils.certMatches(array[i], issuer, serialNum, keyId))
          return array[i];
    }
    return null;
  }

  /**
   * Retrieve the recipient certificate with the specified algorithm
   * and e-mail address.
   * @param email the e-mail address to lookup
   * @param alg the public key algorithm to match  
   * @return the certificate, or null if none was found
   */
  public Certificate getRecipientCert(String email, String alg) {
    Certificate[] certs = getRecipientCerts(email);
    if (certs == null)
      return null;
    // Returns the first certificate, in insertion order, whose public key algorithm equals alg.
    for (int i = 0; i < certs.length; i++)
      if (certs[i].getPublicKeyAlg().equals(alg))
        return certs[i];
    return null;
  }

  /**
   * Get all tracked recipient certificates.
   * @return all tracked recipient certificates
   */
  public Certificate[] getRecipientCerts() {
    int size = 0;
    Enumeration elements = recCerts.elements();
    while (elements.hasMoreElements())
      size += ((Certificate[])elements.nextElement()).length;
    if (size == 0)
      return null;
    Certificate[] ret = new Certificate[size];
    Enumeration keys = recCerts.elements();
    int idx = 0;
    while (keys.hasMoreElements()) { // add recipient certs
      Certificate[] key = (Certificate[])keys.nextElement();
      System.arraycopy(key, 0, ret, idx, key.length);
      idx += key.length;
    }
    return ret;
  }

  /**
   * Return a list of all recipient certs for an e-mail address
   * @param email the e-mail address
   * @return the list of certificates matching the e-mail address.
   * null if no certs were found for the email.
   */
  public Certificate[] getRecipientCerts(String email) {
    return (Certificate[])
      recCerts.get(email.toLowerCase());
  }

  /**
   * Retrieve the sender key and certificate associated with the SignerIdentifier.
   * @param si the SignerIdentifier
   * @return a pair containing the sender's key and certificate, or null if
   * no pair exists associated with the SignerIdentifier.
   */
  public Object[] getSenderKeyAndCert(SignerIdentifier si) {
    Name issuer = null;
    AsnInteger serialNum = null;
    AsnOctetString keyId = null;
    if (si.isCertId()) {
      issuer = si.getCertId().getIssuer();
      serialNum = (AsnInteger)si.getCertId().getValue(1);
    }
    else
      keyId = (AsnOctetString)si.getChoice();
    Enumeration pairs = sndCerts.elements();
    while (pairs.hasMoreElements()) {
      Object[][] entries = (Object[][])pairs.nextElement();
      for (int i = 0; i < entries.length; i++)
        if (CertUtils.certMatches((Certificate)entries[i][1],
          issuer, serialNum, keyId))
          return entries[i];
    }
    return null;
  }

  /**
   * Retrieve the sender key and certificate with the specified algorithm
   * and e-mail address.
   * @param email the e-mail address to lookup
   * @param alg the private key algorithm to match  
   * @return the key and certificate pair, or null if none was found
   */
  public Object[] getSenderKeyAndCert(String email, String alg) {
    Object[][] pairs = getSenderKeysAndCerts(email);
    if (pairs == null)
      return null;
    // alg is compared with PrivateKey.getAlgorithm(), and the first matching pair in insertion
    // order is returned.
    for (int i = 0; i < pairs.length; i++)
      if (((PrivateKey)pairs[i][0]).getAlgorithm().equals(alg))
        return pairs[i];
    return null;
  }

  /**
   * Return a list containing the key/certificate pairs associated with
   * the e-mail address.
   * @param email the e-mail address
   */
  public Object[][] getSenderKeysAndCerts(String email) {
    return (Object[][])
      sndCerts.get(email.toLowerCase());
  }

  /**
   * Returns the the first signature algorithm in the list
   * of supplied SMIME capabilities.
   * @param caps the list of capabilities to search
   * @return the first signature capability
   */
  public static SMIMECapability getSignatureAlg(SMIMECapabilities caps) {
    return getSignatureAlgs(caps)[0];
  }

  /**
   * Returns the list of signature algorithms in the list
   * of supplied SMIME capabilities.
   * @param caps the list of capabilities to search
   * @return the signature capabilities
   * @exception java.lang.IllegalArgumentException if signature
   * algorithms are missing from the list.
   */
  public static SMIMECapability[] getSignatureAlgs(
    SMIMECapabilities caps) {
    return getCaps(caps, "SignatureAlgorithms", "signature");
  }

  /**
   * Returns the certificate subject.
   */
  private static Name getSubject(Certificate cert) {
    return (Name)((TBSCertificate)cert.getValue(0)).getValue(5);
  }

  /**
   * Insert the specified SMIME capability at the specified index.<P>
   * 
   * @param index the index in which to insert the capability.
   * @param cap the SMIME capability to insert
   */
  public void insertCapability(int index, SMIMECapability cap) {
    capabilities.insert(index, cap);
  }

  /**
   * Returns true if the specified certificate is a CA cert.
   */
  public static boolean isCACert(Certificate cert) {
    Extensions exts = (Extensions)
      ((TBSCertificate)cert.getValue(0)).getValue(9);
    // Without extensions there can be no Basic Constraints, so the certificate is not a CA.
    if (exts == null)
      return false;
    AsnObject target = AsnIdentifierMap.getObjectIdentifier("Extensions",
      "Basic Constraint");
    for (int i = 0; i < exts.size(); i++) {
      Extension ext = (Extension)exts.getValue(i);
      if (ext.getValue(0).equals(target)) { // found extension
        BasicConstraints bc = new BasicConstraints();
        try {
          bc.decode(((AsnOctetString)ext.getValue(2)).getValue(), 2);
        }
        catch (IOException e) { // bad certificate
          e.printStackTrace();
          throw new Error(e.toString());
        }
        // Only the first Basic Constraints extension decides the result. A certificate without
        // that extension is never treated as a CA.
        return bc.isCA();
      }
    }
    return false;
  }

  /**
   * List all the SMIME capabilities for the current user.<P>
   * 
   * @return the list of SMIME capabilities
   */
  public String listCapabilities() {
    return capabilities.toString();
  }

  /**
   * Removes from cap1 all the SMIME capabilities that do not
   * appear cap2.  This operation does not change cap2.
   */
  private final static void mergeCaps(SMIMECapabilities cap1,
    SMIMECapabilities cap2) {
    // After a deletion, i is stepped back so the element that shifted into slot i is still
    // checked. For example, with [A,B,C] and B absent from cap2, B is deleted at index 1, i goes
    // back to 0 and then to 1, where C now sits. cap1 keeps its original order.
    for (int i = 0; i < cap1.size(); i++) {
      SMIMECapability val = (SMIMECapability)cap1.getValue(i);
      boolean found = false;
      for (int j = 0; j < cap2.size(); j++)
        if (cap2.getValue(j).equals(val)) {
          found = true;
          break;
        }
      if (!found)
        cap1.deleteValue(i--);
    }
  }

  /**
   * Remove the specified SMIME capability at the specified index.<P>
   * 
   * @param index the index in which to remove the capability.
   */
  public void removeCapability(int index) {
    capabilities.deleteValue(index);
  }

  /**
   * Set the default capabilities for all new S/MIME
   * security contexts.
   */
  public static void setDefaultCapabilities(SMIMECapabilities cap) {
    // The clone keeps later changes to the argument from reaching the defaults. Existing contexts
    // keep the capabilities they already cloned.
    defCapabilities = (SMIMECapabilities)cap.clone();
  }

  /**
   * Set the certificate to be associated with the encryption key
   * preference attribute.
   * @param cert the encryption key preference certificate
   */
  public void setEncryptionKeyPreference(Certificate cert) {
    encryptKeyCert = cert;
  }

  /**
   * Encode the specified receipt, store it as the receipt content
   * and turn receipt mode on.
   * @param receipt the receipt content
   * @exception com.pribenix.asn.AsnException if there was a problem
   * with encoding the receipt
   */
  public void setReceiptContent(Receipt receipt) throws AsnException {
    // Encoding happens first, so a failure leaves the previous receipt state unchanged.
    byte[] rc = receipt.encode(2);
    receiptMode = true;
    receiptContent = rc;
  }

  /**
   * Store the specified receipt content and turn receipt mode on.
   * @param rc the receipt content
   */
  public void setReceiptContent(byte[] rc) {
    receiptMode = true;
    receiptContent =  rc;
  }

  /**
   * Set the S/MIME capabilities for the specified e-mail address.<P>
   * 
   * @param email the e-mail address
   * @param caps the S/MIME capabilities
   */
  public void setRecipientCapabilities(String email,
    SMIMECapabilities caps) {
    // The list is stored as given. mergeCaps never changes its second argument, so
    // getCommonCapabilities leaves this list intact.
    recCaps.put(email.toLowerCase(), caps);
  }

  /**
   * Set the S/MIME capabilities for the user.<P>
   * 
   * @param caps the S/MIME capabilities that replace the current ones
   */
  public void setSenderCapabilities(SMIMECapabilities caps) {
    // Cloned so that later changes by the caller do not alter this context's preferences.
    capabilities = (SMIMECapabilities)caps.clone();
  }
} // SMIMESecurityContext
