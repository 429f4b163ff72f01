/*
 * Models one certificate status entry as an ASN.1 sequence of three members: a hash of a
 * certificate, a request identifier and a status. The convenience constructor hashes the
 * certificate with a digest picked from its signature algorithm, then fills the members at
 * positions 0, 1 and 2, which must match the order of the info table. checkConstraint limits which
 * status values are allowed, and the getters read the same positions back with casts. Member
 * classes are resolved by name through loadClass and cached in static fields.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.Bits;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//--------------------------------------------------------------------------------------------------
public class CertStatus extends AsnSequence
{
  //--------------------------------------------------------------------------------------------------
  public static final String REQUEST_ID = "Request identifier";
  public static final String STATUS = "Certificate Status";
  public static final String CERT_DIGEST = "Cert Hash";
  //--------------------------------------------------------------------------------------------------
  static Class asnOctetStringClass;
  static Class asnIntegerClass;
  static Class pkiStatusInfoClass;
  static Class messageDigestClass;
  //--------------------------------------------------------------------------------------------------
  private static AsnMember[] info =
  {
     new AsnMember(asnOctetStringClass != null ? asnOctetStringClass : (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")), CERT_DIGEST, false)
    ,new AsnMember(asnIntegerClass != null ? asnIntegerClass : (asnIntegerClass = loadClass("com.pribenix.asn.AsnInteger")), REQUEST_ID, false)
    ,new AsnMember(pkiStatusInfoClass != null ? pkiStatusInfoClass : (pkiStatusInfoClass = loadClass("com.pribenix.pkix.cmp.PKIStatusInfo")), STATUS, true)
  };
  //--------------------------------------------------------------------------------------------------
  public CertStatus()
  {
    // Registers the three members in the order that the indexes 0, 1 and 2 used elsewhere in this
    // class rely on.
    super(info);
  }
  //--------------------------------------------------------------------------------------------------
  public CertStatus(
    int requestId,
    int status,
    String freeText,
    Bits failInfo,
    Certificate cert
    )
    throws NoSuchAlgorithmException, AsnException

  {
    // Runs the no-argument constructor first so the member table exists before setValue writes by
    // index. A null cert fails with a NullPointerException two lines below.
    this();

    String oid = AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestAlgorithms", cert.getSignatureAlg());
    MessageDigest digester = (MessageDigest)SecurityUtils.getPreferredInstance(messageDigestClass != null ? messageDigestClass : (messageDigestClass = loadClass("java.security.MessageDigest")), oid);
    // The digest covers the bytes returned by cert.encode(2); a SHA-256 digest, for example, would
    // give a 32-byte hash in member 0.
    byte[] digest = digester.digest(cert.encode(2));

    this.setValue(0, new AsnOctetString(digest)); 
    this.setValue(1, new AsnInteger(requestId));

    PKIStatusInfo pkiStatus = new PKIStatusInfo(
      status,
      freeText,
      failInfo
      );
    setValue(2, pkiStatus);
  }
  //--------------------------------------------------------------------------------------------------
  protected void checkConstraint() throws AsnException
  {
    PKIStatusInfo psi = (PKIStatusInfo)getValue(2);
    if (psi == null) return;

    int status = psi.getStatus();
    // Only status values 0 and 2 pass, and 1 or any other number throws. An absent status is
    // accepted by the early return above.
    if (status != 0 && status != 2)
    {
      throw new AsnException(CMPLogFacility.getString("CMP_InvalidCertStatus"));
    }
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
  //--------------------------------------------------------------------------------------------------
  public byte[] getCertHash()
  {
    return ((AsnOctetString)getValue(0)).getValue();
  }
  //--------------------------------------------------------------------------------------------------
  public PKIStatusInfo getPKIStatus()
  {
    return (PKIStatusInfo)getValue(2);
  }
  //--------------------------------------------------------------------------------------------------
  public int getRequestId()
  {
    return ((AsnInteger)getValue(1)).getInt();
  }
}
