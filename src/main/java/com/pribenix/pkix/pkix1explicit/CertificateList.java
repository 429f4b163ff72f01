package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Certificate Revocation List structure per X.509 version 3.
 *
 * <BR>Certificate information is encoded into the following structure:
 * <PRE>
 * CertificateList ::= SEQUENCE {
 *      tbsCertList tbsCertList,
 *      signatureAlgorithm SignatureAlgorithmIdentifier,
 *      signature AsnBitString
 *      }
 * </PRE>
 */

public class CertificateList extends AsnSequence
{
  public static final String INFO        = "CertificateList Information";
  public static final String ALGORITHM   = "Signature Algorithm";
  public static final String SIGNATURE   = "Signature";
  /**
   * Index 0 is the TBSCertList, 1 the outer signature algorithm, 2 the signature; the getValue and
   * setValue calls below depend on this order.
   */
  private static AsnMember[] info        =
  {
    new AsnMember(TBSCertList.class, INFO, false),
    new AsnMember(SignatureAlgorithmIdentifier.class, ALGORITHM, false),
    new AsnMember(AsnBitString.class,SIGNATURE,false)
  };

/**
 * Create a CertificateList object.
 */
  public CertificateList()
  {
    super(info);
  }
  public CertificateList(TBSCertList tbsCertList, SignatureAlgorithmIdentifier signatureAlgorithm, AsnBitString signature)
  {
    super(info);
    setValue(0,tbsCertList);
    setValue(1,signatureAlgorithm);
    setValue(2,signature);
  }

  // header info

/** The <I>Signature Algorithm</I> field.
 *
 * @return the <I>Signature Algorithm</I> field.
 */
  public String getSignatureAlg()
  {
    return ((SignatureAlgorithmIdentifier)getValue(1)).getAlgorithm();
  }
  
/**
 * Sign with the specified algorithm, parameters and private key.
 *
 * <P> An appropriate signature value is produced and set in the CertificateList
 * object. The signingAlgorithm field is set as well.
 *
 * @exception IOException an error occurred
 *
 */
  public void sign(String algorithm, AlgorithmParameters algorithmParameters, PrivateKey privateKey)
    throws IOException, SignatureException
  {
    SignatureAlgorithmIdentifier signatureAlgorithmIdentifier = new SignatureAlgorithmIdentifier(algorithm,algorithmParameters);

    ((TBSCertList)getValue(0)).setValue(1,signatureAlgorithmIdentifier);
    // The outer field is set here and again by sign(Signature), so both copies match after
    // signing.
    setValue(1,signatureAlgorithmIdentifier);

    Signature sig = null;

    try
    {
      String algName = AsnIdentifierMap.getName("SignatureAlgorithms",algorithm);

      sig = (Signature)SecurityUtils.getPreferredInstance(Signature.class,algName);
      sig.initSign(privateKey);
    }
    catch (Exception e)
    {
      StaticLog.write(PKIX1ExplicitLogFacility.getFacility(),2, e);
      throw new IOException(e.toString());
    }

    // Unlike the lookup errors above, a SignatureException from signing reaches the caller
    // unwrapped.
    sign(sig);
  }
  
/**
 * Sign using the signature passed as a parameter.
 *
 * @exception IOException an error occurred
 *
 */
  public void sign(Signature sig)
    throws IOException, SignatureException
  {
    TBSCertList tbsCertList = (TBSCertList)getValue(0);

    // Must match the encoding used in verify(Signature) for signatures to check.
    sig.update(tbsCertList.encode(2));

    byte[] s = sig.sign();

    // Copies the algorithm from the TBSCertList into the outer field.
    setValue(1,tbsCertList.getValue(1));
    setValue(2,new AsnBitString(s));
  }

/**
 * Verify the signature using the public key supplied.
 *
 * @param publicKey the public key to verify with
 * @exception IOException An error has occurred
 * @return boolean true if the signature can be verified, false otherwise
 */
  public boolean verify(PublicKey publicKey)
    throws IOException, SignatureException
  {
    Signature       signature = null;

    try
    {
      // Uses the stored outer algorithm; it must be set before verifying.
      signature = (Signature)SecurityUtils.getPreferredInstance(Signature.class,getSignatureAlg());
      signature.initVerify(publicKey);
    }
    catch (Exception e)
    {
      StaticLog.write(PKIX1ExplicitLogFacility.getFacility(),2,e);
      throw new IOException(e.toString());
    }

    return verify(signature);
  }
  
/**
 * Verify the signature using a signature initialized with a public key.
 *
 * @param sig Signature
 * @exception IOException An error has occurred
 * @return boolean true if the signature can be verified, false otherwise
 */
  public boolean verify(Signature sig)
    throws IOException, SignatureException
  {
    // The Signature must already be initialised with a public key.
    sig.update(((TBSCertList)getValue(0)).encode(2));

    return sig.verify(((AsnBitString)getValue(2)).getRawValue());
  }
}
