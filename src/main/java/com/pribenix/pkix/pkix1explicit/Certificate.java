package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Certificate structure per X.509 version 3.
 *
 * <BR>Certificate information is encoded into the following structure:
 * <PRE>
 * Certificate ::= SEQUENCE {
 *      tbsCertificate TBSCertificate,
 *      signatureAlgorithm SignatureAlgorithmIdentifier,
 *      signature AsnBitString
 *      }
 * </PRE>
 */

public class Certificate extends AsnSequence
{
  public static final String INFO      = "Certificate Information";
  public static final String ALGORITHM = "Signature Algorithm";
  public static final String SIGNATURE = "Signature";
  /**
   * Member order fixes the indexes used throughout this class: 0 is the TBSCertificate, 1 the
   * outer signature algorithm, 2 the signature bits. Reordering this array breaks every getValue
   * and setValue index below.
   */
  private static AsnMember[] info      =
  {
    new AsnMember(TBSCertificate.class, INFO, false),
    new AsnMember(SignatureAlgorithmIdentifier.class, ALGORITHM, false),
    new AsnMember(AsnBitString.class, SIGNATURE, false)
  };

  private static final String nl = StringUtils.NL;

  // log strings
  private static final String CERT_ISSUER        = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertIssuer").replace('.', ' ');
  /**
   * As with the issuer label, any '.' in these resource strings becomes a space before the text is
   * used as a label.
   */
  private static final String CERT_USER          = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertUser").replace('.', ' ');
  private static final String CERT_SERIAL        = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertSerialNumber").replace('.', ' ');
  private static final String CERT_VALIDITY      = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertValidity").replace('.', ' ');
  private static final String CERT_KEY_TYPE      = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertKeyType").replace('.', ' ');
  private static final String CERT_SHA1_PRINT    = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertSHA1Print").replace('.', ' ');
  private static final String CERT_MD5_PRINT     = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CertMD5Print").replace('.', ' ');
  private static final String FROM               = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_From");
  private static final String TO                 = PKIX1ExplicitLogFacility.getString("PKIX1Explicit_To");

/**
 * Create a Certificate object.
 */
  public Certificate()
  {
    super(info);
  }
  
  /**
   * Create a Certificate object with the specified tbsCertificate.
   * @param tbsCertificate tbsCertificate value.
   */
  public Certificate(TBSCertificate tbsCertificate)
  {
    this();

    // Only the TBSCertificate is set; the algorithm and signature stay empty until sign() fills
    // them.
    setValue(0,tbsCertificate);
  }
  
  /**
   * Create a Certificate object with the specified values.
   * @param tbsCertificate tbsCertificate value.
   * @param signatureAlgorithm signatureAlgorithm value.
   */
  public Certificate(TBSCertificate tbsCertificate, SignatureAlgorithmIdentifier signatureAlgorithm)
  {
    this();

    setValue(0,tbsCertificate);
    setValue(1,signatureAlgorithm);
  }
  
  /**
   * Create a Certificate object with the specified values.
   * @param tbsCertificate tbsCertificate value.
   * @param signatureAlgorithm signatureAlgorithm value.
   * @param signature signature value.
   */
  public Certificate(TBSCertificate tbsCertificate, SignatureAlgorithmIdentifier signatureAlgorithm, AsnBitString signature)
  {
    this();
    setValue(0,tbsCertificate);
    setValue(1,signatureAlgorithm);
    setValue(2,signature);
  }

  // ASN.1 interface

  /** The <I>Extensions</I> field.
   *
   * @return the Extensions structure from tbsCertificate.
   */
  public Extensions getExtensions()
  {
    // Index 9 of the TBSCertificate is read as the extensions. The getters below also read index 1
    // as the serial, 3 as the issuer, 4 as the validity, 5 as the subject and 6 as the public key
    // info.
    return (Extensions)getTBSCertificate().getValue(9);
  }
  public Name getIssuerName()
  {
    return (Name)getTBSCertificate().getValue(3);
  }
  public PublicKey getPublicKey()
    throws NoSuchAlgorithmException
  {
    return getPublicKeyInfo().getKey();
  }
  public String getPublicKeyAlg()
  {
    return getPublicKeyInfo().getAlgorithm();
  }
  public String getPublicKeyAlgObjectIdentifier()
  {
    return getPublicKeyInfo().getObjectIdentifier();
  }
  public SubjectPublicKeyInfo getPublicKeyInfo()
  {
    return (SubjectPublicKeyInfo)getTBSCertificate().getValue(6);
  }
  
  /** The <I>Serial Number</I> field.
   *
   * @return the serial number contained in the tbsCertificate.
   */
  public byte[] getSerialNumber()
  {
    // BigInteger.toByteArray gives the minimal two's-complement form, so a serial of 128 comes
    // back as the two bytes 00 80, not 80.
    return  ((AsnInteger)getTBSCertificate().getValue(1)).getBigInteger().toByteArray();
  }
  
  /** The <I>Signature</I> field.
   *
   * @return the <I>Signature</I> field.
   */
  public byte[] getSignature()
  {
    AsnBitString v = (AsnBitString)getValue(2);

    // Returns null when no signature has been set, for example before sign().
    return v != null ? v.getRawValue() : null;
  }

  /** The <I>Signature Algorithm</I> field.
   *
   * @return the <I>Signature Algorithm</I> field.
   */
  public String getSignatureAlg()
  {
    // Requires member 1 to be set; it is filled by the three-argument constructor or by sign().
    return ((SignatureAlgorithmIdentifier)getValue(1)).getAlgorithm();
  }

  /** The <I>Signature Algorithm</I> object identifier.
   *
   * @return the <I>Signature Algorithm</I> field.
   */
  public String getSignatureAlgObjectIdentifier()
  {
    return ((SignatureAlgorithmIdentifier)getValue(1)).getObjectIdentifier();
  }
  public Name getSubjectName()
  {
    return (Name)getTBSCertificate().getValue(5);
  }
  
  /** The <I>TBSCertificate</I> field.
   *
   * @return the <I>TBSCertificate</I> field.
   */
  public TBSCertificate getTBSCertificate()
  {
    return (TBSCertificate)getValue(0);
  }
  /**
   * Digests the whole encoded certificate with the named algorithm, for example "SHA1" or "MD5",
   * and joins the hex bytes with ':'.
   */
  public String getThumbprint(String algorithm)
  {
    try
    {
      MessageDigest md = (MessageDigest)SecurityUtils.getPreferredInstance(MessageDigest.class, algorithm);

      // The full certificate is hashed, not only the TBSCertificate, so the signature is part of
      // the thumbprint.
      return ArrayUtils.toHex(md.digest(encode(2)),':');
    }
    catch (Exception e)
    {
      StaticLog.write(PKIX1ExplicitLogFacility.getFacility(),2,e);

      // Any failure, including an unknown algorithm, is logged and yields an empty string instead
      // of an exception.
      return "";
    }
  }

  /** The <I>Validity</I> field.
   *
   * @return the Validity structure from tbsCertificate.
   */
  public Validity getValidity()
  {
    return (Validity)getTBSCertificate().getValue(4);
  }
  
  /**
   * Sign with the specified algorithm name, parameters and private key.
   *
   * <P> An appropriate signature value is produced and set in the Certificate
   * object. The signingAlgorithm field is set as well.
   *
   * @exception IOException an error occurred
   *
   */
  public void sign(String algorithm, AlgorithmParameters algorithmParameters,PrivateKey privateKey)
    throws IOException
  {
    SignatureAlgorithmIdentifier signatureAlgorithmIdentifier = new SignatureAlgorithmIdentifier(algorithm,algorithmParameters);

    // The TBSCertificate's own algorithm field (index 2) must be set before signing, because the
    // signature covers the encoded TBSCertificate including that field.
    getTBSCertificate().setValue(2,signatureAlgorithmIdentifier);

    // Maps the algorithm identifier to the name used to look up the Signature instance.
    String        algName = AsnIdentifierMap.getName("SignatureAlgorithms",algorithm);
    Signature     sig = null;

    try
    {
      sig = (Signature)SecurityUtils.getPreferredInstance(Signature.class,algName);
      sig.initSign(privateKey);
    }
    catch (Exception e)
    {
      StaticLog.write(PKIX1ExplicitLogFacility.getFacility(),2, e);
      // Lookup or key errors reach the caller as IOException carrying only the text of the
      // original exception.
      throw new IOException(e.toString());
    }

    sign(sig);
  }
  
  /**
   * Sign the tbsCertificate sub-structure. The tbsCertificate is encoded in order to accomplish
   * the signature.
   *
   * @param s Signature object to accomplish the signature.
   * @exception IOException an error occurred
   *
   */
  public void sign(Signature s)
    throws IOException
  {
    try
    {
      TBSCertificate tbsCertificate = getTBSCertificate();

      // Signing and verify(Signature) must encode the TBSCertificate the same way, or verification
      // fails.
      s.update(tbsCertificate.encode(2));

      byte[] sig = s.sign();

      // Copies the algorithm from inside the TBSCertificate to the outer field, so the two always
      // match after signing.
      setValue(1,tbsCertificate.getValue(2));
      setValue(2,new AsnBitString(sig));
    }
    catch (SignatureException e)
    {
      StaticLog.write(PKIX1ExplicitLogFacility.getFacility(),2,e);
      throw new IOException(e.toString());
    }
  }
  /**
   * The first line carries no indent; each later line begins with a newline and the indent.
   * Thumbprint failures show up as empty values.
   */
  public String toFriendlyString(int indent)
  {
    String delimiter = Indent.indent(indent);
    Validity v = getValidity();
    StringBuffer sb = new StringBuffer();

    sb.append(CERT_ISSUER).append(getIssuerName().getRDNSequence());
    sb.append(nl).append(delimiter).append(CERT_USER).append(getSubjectName().getRDNSequence());
    sb.append(nl).append(delimiter).append(CERT_SERIAL).append(ArrayUtils.toHex(getSerialNumber(),':'));
    // Validity start and expiration are printed through getTime(), so their format depends on the
    // value returned there.
    sb.append(nl).append(delimiter).append(CERT_VALIDITY).append(FROM).append(" ").append(v.getStart().getTime()).append(" ").append(TO).append(" ").append(v.getExpiration().getTime());
    sb.append(nl).append(delimiter).append(CERT_KEY_TYPE).append(getPublicKeyAlg());
    sb.append(nl).append(delimiter).append(CERT_SHA1_PRINT).append(getThumbprint("SHA1"));
    sb.append(nl).append(delimiter).append(CERT_MD5_PRINT).append(getThumbprint("MD5"));

    return sb.toString();
  }
  
  /**
   * Verify the signature using the public key supplied.
   *
   * @param publicKey the public key to verify with.
   * @exception IOException An error has occured.
   * @return boolean true if the signature can be verified, false otherwise.
   */
  public boolean verify(PublicKey publicKey)
    throws IOException
  {
    Signature       sig = null;

    try
    {
      // Uses the algorithm stored in the outer field, so the certificate must already carry a
      // signature algorithm.
      sig = (Signature)SecurityUtils.getPreferredInstance(Signature.class, getSignatureAlg());
      sig.initVerify(publicKey);
    }
    catch (Exception e)
    {
      StaticLog.write(PKIX1ExplicitLogFacility.getFacility(),5,e);
      throw new IOException(e.toString());
    }

    return verify(sig);
  }
  
  /**
   * Verify the signature using a signature initialized with a public key.
   *
   * @param sig Signature
   * @return boolean true if the signature can be verified, false otherwise.
   * @exception IOException an error occurred.
   */
  public boolean verify(Signature sig)
    throws IOException
  {
    try
    {
      // The Signature must already be initialised for verification; the signed data is the
      // re-encoded TBSCertificate, not the bytes originally received.
      sig.update(getTBSCertificate().encode(2));

      return sig.verify(((AsnBitString)getValue(2)).getRawValue());
    }
    catch (SignatureException e)
    {
      StaticLog.write(PKIX1ExplicitLogFacility.getFacility(),5,e);
      throw new IOException(e.toString());
    }
  }
}
