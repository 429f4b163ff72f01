/*
 * Defines the layout of a key-recovery response as an ASN.1 sequence of four members: a status,
 * then a new certificate, CA certificates and a key history. Construction only installs this
 * layout; values are set and read through the AsnSequence base. Each member type is loaded by name
 * when the class is initialized, and a missing one surfaces as NoClassDefFoundError.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class KeyRecRepContent extends AsnSequence  {
  public static final String STATUS = "Status";
  public static final String NEW_CERTIFICATE = "New Certificate";
  public static final String CA_CERTIFICATES = "CA Certificates";
  public static final String KEY_HISTORY = "Key History";

  /**
   * Each of these tags, numbered 0, 1 and 2, goes to exactly one of the three members after the
   * status, which carries no tag.
   */
  public static final AsnTag tagCert = new AsnTag(0,true);
  public static final AsnTag tagCACerts = new AsnTag(1,true);
  public static final AsnTag tagKeyHistory = new AsnTag(2,true);

  static Class pkiStatusInfoClass;
  static Class certificateClass;
  static Class certificatesClass;
  static Class certifiedKeyPairsClass;
  
  /**
   * The array order fixes the member indexes 0 to 3, and the status alone is built with false
   * rather than a tag and true; being protected, the table is visible to subclasses.
   */
  protected static AsnMember[] info = {
        new AsnMember(( pkiStatusInfoClass != null ) ?
                           pkiStatusInfoClass : 
                           ( pkiStatusInfoClass = loadClass("com.pribenix.pkix.cmp.PKIStatusInfo")),
                       STATUS, false),
        new AsnMember(( certificateClass != null ) ?
                           certificateClass : 
                           ( certificateClass = loadClass("com.pribenix.pkix.pkix1explicit.Certificate")),
                       NEW_CERTIFICATE, tagCert, true),
        new AsnMember(( certificatesClass != null ) ?
                           certificatesClass : 
                           ( certificatesClass = loadClass("com.pribenix.pkix.cmp.Certificates")),
                       CA_CERTIFICATES, tagCACerts, true),
        new AsnMember(( certifiedKeyPairsClass != null ) ?
                           certifiedKeyPairsClass : 
                           ( certifiedKeyPairsClass = loadClass("com.pribenix.pkix.cmp.CertifiedKeyPairs")),
                       KEY_HISTORY, tagKeyHistory, true)};

  public KeyRecRepContent() {
    super(info);
  }  
  
  /**
   * Turns the checked lookup failure into an Error so it can be thrown from the static initializer
   * above.
   */
  static Class loadClass( String name ){
    try {
      return Class.forName(name);
    } catch( ClassNotFoundException cnfe ){
      throw new NoClassDefFoundError( cnfe.getMessage());
    }
  }
}
