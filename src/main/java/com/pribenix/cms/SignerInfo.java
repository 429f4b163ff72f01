package com.pribenix.cms;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkcs.pkcs7.BaseSignerInfo;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.DigestEncryptionAlgorithmIdentifier;

/**
  * The following ASN.1 grammar defines the signer information
  * structure.
  * <p> The grammar is as follows:
  * <p>
  * SignerInfo ::= SEQUENCE {
  *                     version Version,
  *                     sid SignerIdentifier,
  *                     digestAlgorithm DigestAlgorithmIdentifier,
  *                     signedAttributes [0] IMPLICIT Attributes OPTIONAL,
  *                     digestEncryptionAlgorithm DigestEncryptionAlgorithmIdentifier,
  *                     encryptedDigest EncryptedDigest,
  *                     unsignedAttributes [1] IMPLICIT Attributes OPTIONAL }
  */

public class SignerInfo extends BaseSignerInfo
{
  public static final String VERSION = "Version";
  public static final String SID = "Signer Identifier";
  public static final String DIGEST_ALG = "Digest Algorithm";
  public static final String SIGNED_ATTRIBUTES = "Signed Attributes";
  public static final String SIGNATURE_ALG = "Signature Algorithm";
  public static final String SIGNATURE = "Signature";
  public static final String UNSIGNED_ATTRIBUTES = "Unsigned Attributes";

  /**
   * Member class caches. Each is null when info is built, so loadClass runs on first use.
   */
  static Class asnIntegerClass;
  static Class signerIdentifierClass;
  static Class digestAlgorithmIdentifierClass;
  static Class ignorableAttributesClass;
  static Class digestEncryptionAlgorithmIdentifierClass;
  static Class asnOctetStringClass;

  /**
   * Members in grammar order, indices 0 to 6. Only the two attribute sets pass a trailing true,
   * matching OPTIONAL. The unsigned attributes entry finds ignorableAttributesClass already loaded
   * for the signed attributes, so it is not loaded twice.
   */
  private static AsnMember[] info =
      { new AsnMember((asnIntegerClass != null ? asnIntegerClass :
                      (asnIntegerClass = loadClass(
      "com.pribenix.asn.AsnInteger"))),
                      VERSION, false),
        new AsnMember((signerIdentifierClass != null ? signerIdentifierClass :
                      (signerIdentifierClass = loadClass(
      "com.pribenix.cms.SignerIdentifier"))),
                      SID, false),
        new AsnMember((digestAlgorithmIdentifierClass != null ? digestAlgorithmIdentifierClass :
                      (digestAlgorithmIdentifierClass = loadClass(
      "com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier"))),
                      DIGEST_ALG, false),
        new AsnMember((ignorableAttributesClass != null ? ignorableAttributesClass :
                      (ignorableAttributesClass = loadClass(
      "com.pribenix.cms.IgnorableAttributes"))),
                      SIGNED_ATTRIBUTES, tagAuthAttributes, true),
        new AsnMember((digestEncryptionAlgorithmIdentifierClass != null ?
                      digestEncryptionAlgorithmIdentifierClass :
                      (digestEncryptionAlgorithmIdentifierClass =
                       loadClass(
                           "com.pribenix.pkcs.pkcs7.DigestEncryptionAlgorithmIdentifier"))),
                      SIGNATURE_ALG, false),
        new AsnMember((asnOctetStringClass != null ? asnOctetStringClass :
                      (asnOctetStringClass = loadClass(
      "com.pribenix.asn.AsnOctetString"))),
                      SIGNATURE, false),
        new AsnMember((ignorableAttributesClass != null ? ignorableAttributesClass :
                      (ignorableAttributesClass = loadClass(
      "com.pribenix.cms.IgnorableAttributes"))),
                      UNSIGNED_ATTRIBUTES, tagUnauthAttributes, true) };

  /**
    * <p> Constructs an empty SignerInfo.
    */

  public SignerInfo()
  {
    super(info);
  }

  /**
    * <p> Constructs a SignerInfo using the SignerIdentifier,
    * DigestAlgorithmIdentifier, DigestEncryptionAlgorithmIdentifier,
    * and an array of bytes representing the encrypted digest.
    * @param p1 signer identifier
    * @param p2 digest algorithm
    * @param p3 digest encryption algorithm
    * @param encryptedDigest an array of bytes representing the encrypted
    * digest
    */

  public SignerInfo(SignerIdentifier p1, DigestAlgorithmIdentifier p2,
                    DigestEncryptionAlgorithmIdentifier p3, byte[] encryptedDigest)
  {
    this(p1, p2, p3, encryptedDigest, null, null);
  }

  /**
    * <p> Constructs a SignerInfo using the SignerIdentifier,
    * DigestAlgorithmIdentifier, Attributes, DigestEncryptionAlgorithmIdentifier,
    * and an array of bytes representing the encrypted digest.
    * @param p1 signer identifier
    * @param p2 digest algorithm
    * @param p3 digest encryption algorithm
    */
  public SignerInfo(SignerIdentifier p1, DigestAlgorithmIdentifier p2,
                    DigestEncryptionAlgorithmIdentifier p3, byte[] b,
                    com.pribenix.pkcs.pkcs6.Attributes p5,
                    com.pribenix.pkcs.pkcs6.Attributes p6)
  {
    super(info);
    // Version 3 for a key identifier signer, 1 otherwise. SignedData.getVersion lifts the whole
    // structure to 3 when any signer has 3.
    setValue(0, new AsnInteger(p1.isKeyId() ? 3 : 1));
    setValue(1, p1);
    setValue(2, p2);
    // Null attribute sets leave the optional members unset. Present ones are wrapped as
    // IgnorableAttributes.
    if (p5 != null)
    {
      setValue(3, new IgnorableAttributes(p5));
    }
    setValue(4, p3);
    setValue(5, new AsnOctetString(b));
    if (p6 != null)
    {
      setValue(6, new IgnorableAttributes(p6));
    }
  }

  /**
    * <p> Constructs a SignerInfo using the SignerIdentifier,
    * DigestAlgorithmIdentifier, Attributes, and an array of bytes
    * representing the encrypted digest.
    * @param p1 signer identifier
    * @param alg signature algorithm e.g. MD5withRSA
    * @param signedDigest an array of bytes representing the encrypted
    * digest
    * @param p5 signed attributes
    * @param p6 unsigned attributes
    */

  public SignerInfo(SignerIdentifier p1, String alg, byte[] signedDigest,
                    com.pribenix.pkcs.pkcs6.Attributes p5,
                    com.pribenix.pkcs.pkcs6.Attributes p6)
  {
    // One algorithm name, such as MD5withRSA, yields both the digest identifier and the digest
    // encryption identifier through AsnAlgorithmMap.
    this(p1, sigToDigId(alg), sigToDigEncId(alg),
         signedDigest, p5, p6);
  }

  /**
   * Turns the checked exception into an error so it can be used in a static field initializer.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }

    catch (ClassNotFoundException nfe)
    {
      throw new NoClassDefFoundError(nfe.getMessage());
    }
  }

  /**
    * <p> returns the signed attributes of the signer
    */

  public com.pribenix.pkcs.pkcs6.Attributes getSignedAttributes()
  {
    return (com.pribenix.pkcs.pkcs6.Attributes)getValue(3);
  }

  /**
    * <p> returns the identifying information of the signer associated
    * with the signed data information.
    */

  public SignerIdentifier getSigner()
  {
    return (SignerIdentifier)getValue(1);
  }

  /**
    * <p> returns the unsigned attributes of the signer
    */
  public com.pribenix.pkcs.pkcs6.Attributes getUnsignedAttributes()
  {
    return (com.pribenix.pkcs.pkcs6.Attributes)getValue(6);
  }

  /**
   * Maps a signature algorithm name through the SignatureAlgorithms to DigestEncryptionAlgorithms
   * table.
   */
  private static final DigestEncryptionAlgorithmIdentifier sigToDigEncId(
      String alg)
  {
    String algName = null;
    algName = AsnAlgorithmMap.getName("SignatureAlgorithms",
                                      "DigestEncryptionAlgorithms", alg);
    return new DigestEncryptionAlgorithmIdentifier(algName, null);
  }

  /**
   * Maps a signature algorithm name through the SignatureAlgorithms to DigestAlgorithms table.
   */
  private static final DigestAlgorithmIdentifier sigToDigId(
      String alg)
  {
    String algName = null;
    algName = AsnAlgorithmMap.getName("SignatureAlgorithms",
                                      "DigestAlgorithms", alg);
    return new DigestAlgorithmIdentifier(algName, null);
  }
}
