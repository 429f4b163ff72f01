package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
* This class implements an attribute certificate.
*/
public class AttributeCertificate extends AsnSequence
{
  //***************************************************************************
  // Static Class Members
  //***************************************************************************

  /**
   * For members of this class
   */
  public static final String        INFO                       = "Certificate Information";
  /**
   * For members of this class
   */
  public static final String        ALGORITHM                  = "Signature Algorithm";
  /**
   * For members of this class
   */
  public static final String        SIGNATURE                  = "Signature";

  /**************************************************************************
  * Class AsnMember information. Used for validation of values
  **************************************************************************/
  private static AsnMember info[] =
  new AsnMember[]
  {
    new AsnMember(AttributeCertificate.attributeCertificateInfoClass  == null
                  ? AttributeCertificate.attributeCertificateInfoClass  = loadClass("com.pribenix.pkix.attributecertificate.AttributeCertificateInfo")
                  : AttributeCertificate.attributeCertificateInfoClass,
                  INFO, false),
    new AsnMember(AttributeCertificate.signatureAlgorithmIdentifierClass  == null
                  ? AttributeCertificate.signatureAlgorithmIdentifierClass = loadClass("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")
                  : AttributeCertificate.signatureAlgorithmIdentifierClass,
                  ALGORITHM, false),
    new AsnMember(AttributeCertificate.asnBitStringClass == null
                  ? AttributeCertificate.asnBitStringClass = loadClass("com.pribenix.asn.AsnBitString")
                  : AttributeCertificate.asnBitStringClass,
                  SIGNATURE, false)
  };


  //***************************************************************************
  // Private Class Members
  //***************************************************************************
  private static final String nl                = StringUtils.NL;
  /**
   * Dots in the resource text are shown as spaces in the friendly string.
   */
  private static final String CERT_ISSUER       = ACLogFacility.getString("AC_CertIssuer").replace('.', ' ');
  private static final String CERT_HOLDER       = ACLogFacility.getString("AC_CertHolder").replace('.', ' ');
  private static final String CERT_SERIAL       = ACLogFacility.getString("AC_CertSerialNumber").replace('.', ' ');
  private static final String CERT_VALIDITY     = ACLogFacility.getString("AC_CertValidity").replace('.', ' ');
  private static final String CERT_SHA1_PRINT   = ACLogFacility.getString("AC_CertSHA1Print").replace('.', ' ');
  private static final String CERT_MD5_PRINT    = ACLogFacility.getString("AC_CertMD5Print").replace('.', ' ');
  private static final String FROM              = ACLogFacility.getString("AC_From");
  private static final String TO                = ACLogFacility.getString("AC_To");

  //***************************************************************************
  // Private Class Fields
  //***************************************************************************
  static Class                attributeCertificateInfoClass;
  /**
   * These fields have no initializer, so the values assigned while building the member table above
   * are kept. Adding "= null" would reset them once the table is built, and each ternary would
   * then load the class again.
   */
  static Class                signatureAlgorithmIdentifierClass;
  static Class                asnBitStringClass;
  static Class                signatureClass;
  static Class                messageDigestClass;

  //***************************************************************************
  // Constructor
  //***************************************************************************

  /**
   * Create an empty attribute certificate
   */
  public AttributeCertificate ()
  {
    // The member table fixes the order: 0 is the information, 1 is the signature algorithm and 2
    // is the signature bit string.
    super(info);
  }


  /**
   * Create an object from a template and use the data from the input template
   * @param target the field defining information
   */
  public AttributeCertificate (AttributeCertificateInfo target)
  {
    this();
    setValue(0,target);
  }

  /**
   * Create an object from a template and use the data from the input
   * @param target the field defining information
   * @param sigAlg the signature algorithm identifier
   */
  public AttributeCertificate (AttributeCertificateInfo target, SignatureAlgorithmIdentifier sigAlg)
  {
    this();
    setValue(0,target);
    setValue(1,sigAlg);
  }

  /**
   * Create an object from a template and use the data from the input
   * @param target the field defining information
   * @param sigAlg the signature algorithm identifier
   * @param signature the signature bit string
   */
  public AttributeCertificate (AttributeCertificateInfo target, SignatureAlgorithmIdentifier sigAlg, AsnBitString signature)
  {
    this();
    setValue(0,target);
    setValue(1,sigAlg);
    setValue(2,signature);
  }

  //***************************************************************************
  // Static Methods
  //***************************************************************************
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException exc)
    {
      // Converting to an Error lets this be called from static initializers, which cannot throw
      // checked exceptions.
      throw new NoClassDefFoundError(exc.getMessage());
    }
  }

  //***************************************************************************
  // Public Protocol
  //***************************************************************************

  /**
   * Get the attribute list from the attribute certificate
   * @return the attribute list
   */
  public AttributeList getAttributes()
  {
    // Member 6 of the information holds the attribute list. Like the getters below, this fails if
    // the information member was never set.
    return (AttributeList)getCertificateInfo().getValue(6);
  }

  /**
   * Get the certificate information from the attribute certificate
   * @return the information
   */
  public AttributeCertificateInfo getCertificateInfo()
  {
    return (AttributeCertificateInfo)getValue(0);
  }

  /**
   * Get the extensions from the attribute certificate
   * @return the extensions
   */
  public Extensions getExtensions()
  {
    // Member 8 is optional and stays unset unless extensions were given.
    return (Extensions)getCertificateInfo().getValue(8);
  }

  /**
   * Get the holder from the attribute certificate
   * @return the holder
   */
  public Holder getHolder()
  {
    return (Holder)getCertificateInfo().getValue(1);
  }

  /**
   * Get the issuer from the attribute certificate
   * @return the issuer
   */
  public AttCertIssuer getIssuer()
  {
    return (AttCertIssuer)getCertificateInfo().getValue(2);
  }

  /**
   * Get the serial number from the attribute certificate
   * @return the serial number
   */
  public BigInteger getSerialNumber()
  {
    // Fails if the serial number member was never set.
    return ((AsnInteger)getCertificateInfo().getValue(4)).getBigInteger();
  }

  /**
   * Get the signature from the attribute certificate
   * @return the signature
   */
  public byte[] getSignature()
  {
    AsnBitString b = (AsnBitString)getValue(2);

    // Returns null until a signature has been set, for example before sign is called.
    return b != null ? b.getRawValue() : null;
  }

  /**
   * Get the signature algorithm from the attribute certificate
   * @return the algorithm
   */
  public String getSignatureAlg()
  {
    // This reads the outer algorithm member, which sign copies from member 3 of the information.
    return ((SignatureAlgorithmIdentifier)getValue(1)).getAlgorithm();
  }

  /**
   * Get the signature algorithm object identifier from the attribute certificate
   * @return the algorithm
   */
  public String getSignatureAlgObjectIdentifier()
  {
    return ((SignatureAlgorithmIdentifier)getValue(1)).getObjectIdentifier();
  }

  /**
   * Get the certificate thumbprint using a specific algorithm
   * @param algorithm the type of thumbprint (SHA1/MD5)
   * @return a string (delimited with a :) representing the thumbprint value.
   */
  public String getThumbprint (String algorithm)
  {
    try
    {
      // The digest covers the encoding of the whole certificate, including the signature, so the
      // thumbprint changes after signing. A SHA1 digest of 20 bytes prints as 59 characters, for
      // example "AB:CD:..".
      return ArrayUtils.toHex(((MessageDigest)SecurityUtils.getPreferredInstance(messageDigestClass == null
                                                                                  ? messageDigestClass = loadClass("java.security.MessageDigest")
                                                                                  : messageDigestClass,
                                                                                  algorithm)).digest(this.encode(2)),
                              ':');
    }
    catch(Exception exc)
    {
      StaticLog.write(ACLogFacility.getFacility(),2, exc);

      // Any failure gives an empty string rather than an exception, so toFriendlyString can still
      // be built.
      return "";
    }
  }

  /**
   * Get the validity from the attribute certificate
   * @return the validity
   */
  public AttCertValidityPeriod getValidity()
  {
    return (AttCertValidityPeriod)getCertificateInfo().getValue(5);
  }

  /**
   * Sign the certificate information.  The signature value is put into the signature member.
   * @param algorithm java name for the signing algorithm
   * @param params the signature algorithm parameters
   * @param key the PrivateKey with which to sign the data.
   * @exception IOException thrown if any error occurs during signing
   */
  public void sign (String algorithm, AlgorithmParameters params, PrivateKey key)
    throws IOException
  {
    SignatureAlgorithmIdentifier sigAlg = new SignatureAlgorithmIdentifier(algorithm, params);

    // The algorithm identifier is part of the signed information, so it must be stored before
    // sign(sig) encodes it.
    getCertificateInfo().setValue(3, sigAlg);

    // Only the name used to look up the Signature instance is mapped. The identifier stored above
    // keeps the name as given.
    algorithm = AsnIdentifierMap.getName("SignatureAlgorithms", algorithm);

    Signature sig = null;

    try
    {
      sig = (Signature)SecurityUtils.getPreferredInstance(signatureClass == null
                                                          ? signatureClass = loadClass("java.security.Signature")
                                                          : signatureClass,
                                                          algorithm);
      sig.initSign(key);
    }
    catch(Exception exc)
    {
      StaticLog.write(ACLogFacility.getFacility(),2,exc);

      // Lookup and key failures reach the caller as IOException. The information already holds the
      // new algorithm at this point.
      throw new IOException(exc.toString());
    }

    sign(sig);
  }

  /**
   * Sign the certificate information.  The signature value is put into the signature member.
   * @param sig initialized Signature object
   * @exception IOException thrown if any error occurs during signing
   */
  public void sign (Signature sig)
    throws IOException
  {
    try
    {
      AttributeCertificateInfo i = getCertificateInfo();

      // Only the information member is signed, not the outer sequence.
      sig.update(i.encode(2));

      byte[] sigBytes = sig.sign();

      // The outer algorithm is copied from member 3 of the information, so both always agree after
      // signing. When a caller passes its own Signature, member 3 must already name the matching
      // algorithm.
      setValue(1,i.getValue(3));
      // The algorithm and signature members are replaced only after sign() succeeds. If signing
      // fails, they keep their earlier values.
      setValue(2,new AsnBitString(sigBytes));
    }
    catch(SignatureException exc)
    {
      StaticLog.write(ACLogFacility.getFacility(),2,exc);

      throw new IOException(exc.toString());
    }
  }

  /**
   * Override the default implementation of toFriendlyString for the certificate.
   * @param level  the indent level
   * @return the string that represents the certificate
   */
  public String toFriendlyString (int level)
  {
    // The indent is added only after each newline, so the first line is never indented. This needs
    // the issuer, holder, serial and validity to be set.
    String indt = Indent.indent(level);
    AttCertValidityPeriod v = getValidity();

    return new StringBuffer(CERT_ISSUER).append(getIssuer().toFriendlyString()).append(nl).append(indt)
                                        .append(CERT_HOLDER).append(getHolder().toFriendlyString()).append(nl).append(indt)
                                        .append(CERT_SERIAL).append(ArrayUtils.toHex(getSerialNumber().toByteArray(),':')).append(nl).append(indt)
                                        .append(CERT_VALIDITY).append(FROM).append(" ").append(v.getStart().getTime()).append(" ").append(TO).append(" ").append(v.getExpiration().getTime()).append(nl).append(indt)
                                        .append(CERT_SHA1_PRINT).append(getThumbprint("SHA1")).append(nl).append(indt)
                                        .append(CERT_MD5_PRINT).append(getThumbprint("MD5")).toString();
  }

  /**
   * Verify the serialized signature using the specified public key.
   * @param key the public key with which to verify the signature
   * @return true if the verification passed
   * @exception IOException thrown if any error occurs during verification
   */
  public boolean verify (PublicKey key)
    throws IOException
  {
    Signature sig = null;

    try
    {
      // Verification uses the outer algorithm member, not member 3 of the information.
      sig = (Signature)SecurityUtils.getPreferredInstance(signatureClass == null
                                                          ? signatureClass = loadClass("java.security.Signature")
                                                          : signatureClass,
                                                          getSignatureAlg());
      sig.initVerify(key);
    }
    catch(Exception exc)
    {
      StaticLog.write(ACLogFacility.getFacility(),2, exc);

      throw new IOException(exc.toString());
    }

    return verify(sig);
  }

  /**
   * Verify the serialized signature using the specified signature object containing a public key.
   * @param sig the signature object with which to verify the signature
   * @return true if the verification passed
   * @exception IOException thrown if any error occurs during verification
   */
  public boolean verify (Signature sig)
    throws IOException
  {
    try
    {
      // The bytes must be encoded the same way as in sign, or a valid signature will fail.
      sig.update(getCertificateInfo().encode(2));

      // Only SignatureException is wrapped. If no signature is set, the call fails here with a
      // runtime exception.
      return sig.verify(((AsnBitString)getValue(2)).getRawValue());
    }
    catch(SignatureException exc)
    {
      StaticLog.write(ACLogFacility.getFacility(),2,exc);

      throw new IOException(exc.toString());
    }
  }
}
