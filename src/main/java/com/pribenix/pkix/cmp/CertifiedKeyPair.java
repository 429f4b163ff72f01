/*
 * Describes a certified key pair as an ASN.1 sequence. The first member is a
 * certificate-or-encrypted-certificate, followed by an encrypted private key and publication
 * information; the last two are flagged true and carry their own tags. Only the layout is defined
 * here, and values are handled through the inherited sequence methods.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

//--------------------------------------------------------------------------------------------------
public class CertifiedKeyPair extends AsnSequence
{
  public static final String CERTIFICATE = "Certificate";
  public static final String PRIVATE_KEY = "Private Key";
  public static final String PUBLICATION_INFO = "Publication Information";
  //--------------------------------------------------------------------------------------------------
  public static final AsnTag tagPrivateKey = new AsnTag(0L, true);
  public static final AsnTag tagPublicationInfo = new AsnTag(1L, true);
  //--------------------------------------------------------------------------------------------------
  static Class certOrEncCertClass;
  static Class encryptedValueClass;
  static Class pkiPublicationInfoClass;
  //--------------------------------------------------------------------------------------------------
  private static AsnMember[] info =
  {
    new AsnMember(certOrEncCertClass != null ? certOrEncCertClass : (certOrEncCertClass = loadClass("com.pribenix.pkix.cmp.CertOrEncCert")), CERTIFICATE, false)
   ,new AsnMember(encryptedValueClass != null ? encryptedValueClass : (encryptedValueClass = loadClass("com.pribenix.pkix.crmf.EncryptedValue")), PRIVATE_KEY, tagPrivateKey, true)
   ,new AsnMember(pkiPublicationInfoClass != null ? pkiPublicationInfoClass : (pkiPublicationInfoClass = loadClass("com.pribenix.pkix.crmf.PKIPublicationInfo")), PUBLICATION_INFO, tagPublicationInfo, true)
  };
  //--------------------------------------------------------------------------------------------------
  public CertifiedKeyPair()
  {
    // Registers the member layout only; no member value is set here.
    super(info);
  }
  //--------------------------------------------------------------------------------------------------
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
