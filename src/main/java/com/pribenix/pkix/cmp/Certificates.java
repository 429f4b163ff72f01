/*
 * Holds a list of certificates and can build a certification path from them. chain starts from the
 * first certificate whose subject matches the given name. It then keeps appending the first
 * certificate whose subject equals the previous issuer, and stops at a self-issued certificate, a
 * missing issuer or a certificate already in the path. getCertificates supplies the array that
 * chain searches, and checkConstraint rejects an empty list.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.utils.ArrayUtils;

//--------------------------------------------------------------------------------------------------
public class Certificates extends AsnSequenceOf
{
  public static final String VALUE = "Certificate Response";
  //--------------------------------------------------------------------------------------------------
  static Class certificateClass;
  //--------------------------------------------------------------------------------------------------
  private static AsnMember info =
    new AsnMember(certificateClass != null ? certificateClass : (certificateClass = loadClass("com.pribenix.pkix.pkix1explicit.Certificate")), VALUE, false);
  //--------------------------------------------------------------------------------------------------
  public Certificates()
  {
    super(info);
  }
  //--------------------------------------------------------------------------------------------------
  public Certificates(Certificate cert)
  {
    this();
    this.setValue(0, cert);
  }
  //--------------------------------------------------------------------------------------------------
  public Certificates(Certificate[] certs)
  {
    this();
    for (int i = 0; i < certs.length; i++)
    {
      // Null slots are skipped, so an array holding only nulls leaves an empty list that
      // checkConstraint would reject.
      if (certs[i] != null) addValue(certs[i]);
    }
  }
  //--------------------------------------------------------------------------------------------------
  public Certificate[] chain(Name name)
  {
    Certificate[] certs = this.getCertificates();

    Certificate[] chain = new Certificate[0];

    // Example: take A (subject Alice, issuer CA1), B (subject CA1, issuer Root) and C (subject
    // Root, issuer Root). chain(Alice) takes A here, then B, then C, and stops because C's issuer
    // equals the name just searched, returning [A, B, C].
    Certificate certificate = getSubjectCertificate(certs, name);
    if (certificate == null) return chain;
    chain = (Certificate[])ArrayUtils.expand(chain, chain.length + 1);
    chain[chain.length - 1] = certificate;
    // A first certificate whose issuer is the requested subject name is the whole path, so it is
    // returned alone.
    if (name.equals(certificate.getIssuerName())) return chain;

    // follow the issuers until a self-issued certificate or a missing link is reached
    Name issuerName = certificate.getIssuerName();
    while ((certificate = getSubjectCertificate(certs, issuerName)) != null)
    {
      // Compares by reference, which works because every candidate comes from the same certs
      // array. This check ends loops such as two certificates naming each other as issuer.
      if (inChain(chain, certificate)) break;
      chain = (Certificate[])ArrayUtils.expand(chain, chain.length + 1);
      chain[chain.length - 1] = certificate;

      if (issuerName.equals(certificate.getIssuerName())) break;

      issuerName = certificate.getIssuerName();
    }

    return chain;
  }
  //--------------------------------------------------------------------------------------------------
  protected void checkConstraint() throws AsnException
  {
    if (size() < 1)
    {
      throw new AsnException(CMPLogFacility.getString("CMP_NoCert"));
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
  public Certificate[] getCertificates()
  {
    // Returns a new array, so replacing its entries does not change the list.
    Certificate[] certs = new Certificate[members.size()];
    members.copyInto(certs);

    return certs;
  }
  //--------------------------------------------------------------------------------------------------
  private static boolean inChain(Certificate[] chain, Certificate certificate)
  {
    for (int i = 0; i < chain.length; i++)
    {
      if (chain[i] == certificate) return true;
    }
    return false;
  }
  //--------------------------------------------------------------------------------------------------
  private Certificate getSubjectCertificate(Certificate[] certificates, Name subjectName)
  {
    for (int i = 0; i < certificates.length; i++)
    {
      Certificate certificate = certificates[i];

      // The first match wins, so when several certificates share one subject the later ones are
      // never used. A null subjectName throws a NullPointerException here.
      if (subjectName.equals(certificate.getSubjectName()))
      {
        return certificate;
      }
    }

    return null;
  }
}
