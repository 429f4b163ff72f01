/*
 * Describes a four-field SEQUENCE: response data, a signature algorithm identifier, a bit-string
 * signature and a certificate list. The member table is built once at class initialization, with
 * each field class loaded by name and cached in the static fields below. The constructor hands
 * that table to AsnSequence.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class BasicOCSPResponse extends AsnSequence {

  /**
   * Each constant is the label given to one field in the table below.
   */
  public static final String RESPONSE_DATA = "Response Type";
  public static final String SIGNATURE_ALGORITHM = "Signature Algorithm";
  public static final String SIGNATURE = "Signature";
  public static final String CERTIFICATES = "Certificates";
  /**
   * Tag number 0, used only by the certificates entry. That entry is also the only one whose final
   * flag is true.
   */
  public static final AsnTag tagCertificates =
          new AsnTag(0L, true);

  /**
   * Entry order is field order. A missing class throws NoClassDefFoundError here and fails class
   * initialization.
   */
  private static AsnMember[] info = {
      new AsnMember((BasicOCSPResponse.responseDataClass != null) ? BasicOCSPResponse.responseDataClass :
              (responseDataClass = classForName("com.pribenix.pkix.ocsp.ResponseData")),
              RESPONSE_DATA, false),
      new AsnMember((BasicOCSPResponse.signatureAlgorithmIdentifierClass != null) ? BasicOCSPResponse.signatureAlgorithmIdentifierClass :
              (signatureAlgorithmIdentifierClass = classForName(
                      "com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")),
              SIGNATURE_ALGORITHM, false),
      new AsnMember((BasicOCSPResponse.asnBitStringClass != null) ? BasicOCSPResponse.asnBitStringClass :
              (asnBitStringClass = classForName("com.pribenix.asn.AsnBitString")),
              SIGNATURE, false),
      new AsnMember((BasicOCSPResponse.certificatesClass != null) ? BasicOCSPResponse.certificatesClass :
              (certificatesClass = classForName(
                      "com.pribenix.pkix.ocsp.Certificates")),
              CERTIFICATES, tagCertificates, true)

  };

  /**
   * The Class fields are still null when info is built, so each is set by its table entry and not
   * reset by these declarations.
   */
  static Class responseDataClass;
  static Class signatureAlgorithmIdentifierClass;
  static Class asnBitStringClass;
  static Class certificatesClass;

  public BasicOCSPResponse() {
    super(info);
  }

  // Helper method for static class initialization
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
