package com.pribenix.pkix;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNamedBitString;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnString;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.pkix.cmp.CertOrEncCert;
import com.pribenix.pkix.cmp.CertResponse;
import com.pribenix.pkix.cmp.CertifiedKeyPair;
import com.pribenix.pkix.cmp.PKIFreeText;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.pkix.crmf.EncryptedValue;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Bits;
import com.pribenix.utils.StaticLog;
import com.pribenix.wtls.WTLSCertificate;

import java.security.AlgorithmParameters;
import java.security.Key;

/**
 * Wraps a <code>CertResponse</code> PKI Message.
 * 
 * 
 * @see com.pribenix.pkix.cmp.PKIBody
 * @see CertificateResponseMessage
 */
public class CertificateResponse {
  /** No Certificate Error. */
  public static final int NO_CERTIFICATE = -1;

  /** Certificate Type is a X.509 public Certificate. */
  public static final int CERTIFICATE = 0;

  /** Certificate Type is an encrypted X.509 public Certificate. */
  public static final int ENCRYPTED_CERTIFICATE = 1;

  /** Certificate Type is a WTLS public Certificate. */
  public static final int WTLS_CERTIFICATE = 2;

  /** Certificate Type is a locator (URL) of a X.509 public Certificate. */
  public static final int URL_CERTIFICATE = 3;

  /** Wrapped object */
  CertResponse           response;

  /**
   * Constructs a new instance of the CertificateResponse object with the
   * specified responseId.
   * 
   * @param responseId A small integer indicating the case id of the
   *        certificate requested
   */
  public CertificateResponse(int responseId) {
    // A new response fills slot 0 with the request id and slot 1 with an empty status info. Slot 2
    // stays unset until a certificate is set, and getCertificateType reports that as
    // NO_CERTIFICATE.
    response = new CertResponse();
    response.setValue(0, new AsnInteger(responseId));
    response.setValue(1, new PKIStatusInfo());
  }

  /**
   * Constructs a new instance of the CertificateResponse object with the
   * specified response.
   * 
   * @param response A ASN.1 encoded CertResponse message
   */
  public CertificateResponse(CertResponse response) {
    // Rejecting null here lets the other methods read slots without checking the wrapper itself.
    if (response == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_Response"));
    }
    this.response = response;
  }

  /**
   * Adds a String to the message. Can be called multiple times.
   * 
   * @param message A Status Message
   */
  public void addStatusMessage(String message) {
    if (message == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_Message"));
    }

    // Slot 1 is assumed present. The int constructor always creates it, but a decoded response
    // must carry it too.
    PKIStatusInfo info = (PKIStatusInfo) response.getValue(1);
    PKIFreeText freeText = (PKIFreeText) info.getValue(1);

    if (freeText == null) {
      freeText = new PKIFreeText();
      info.setValue(1, freeText);
    }
    // Appending at index size() keeps the texts in the order they were added, so
    // getStatusMessage(0) is the first one added.
    freeText.setValue(freeText.size(), new AsnUTF8String(message));
  }

  /**
   * Counts the number of String messages provided already.
   * 
   * @return The number of Status Messages or 0
   */
  public int countStatusMessage() {
    PKIStatusInfo info = (PKIStatusInfo) response.getValue(1);
    // This reads the same slot as getStatusMessage, so indices 0 to count minus 1 can be read
    // back.
    AsnSequenceOf freeText = (PKIFreeText) info.getValue(1);

    if (freeText == null) {
      return 0;
    }

    return freeText.size();
  }

  /**
   * Gets the X.509 Certificate contained in the message.
   * 
   * @return A X.509 public Key Certificate
   * @throws MessageException a certificate was not contained in the request
   */
  public Certificate getCertificate() throws MessageException {
    // A missing key pair raises NullPointerException, not MessageException. Check
    // getCertificateType first when the response may be a rejection.
    CertifiedKeyPair pair = (CertifiedKeyPair) response.getValue(2);
    if (pair == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_KeyPair"));
    }

    CertOrEncCert orEncCert = (CertOrEncCert) pair.getValue(0);
    // Any choice other than a plain certificate, including WTLS and URL, ends in this exception.
    if (!orEncCert.getTag().equals(CertOrEncCert.tagCert)) {
      throw new MessageException(PKIXLogFacility.getString("Certificate_Encrypted"));
    }

    return (Certificate) orEncCert.getChoice();
  }

  /**
   * Gets the type of certificate this response contains. The method
   * <code>getStatus()</code> should be used to determine if a certificate was
   * created.
   * 
   * @return The type of certificate or <code>NO_CERTIFICATE</code>
   */
  public int getCertificateType() {
    // Unlike the other getters, a missing key pair is a normal outcome here and maps to
    // NO_CERTIFICATE.
    CertifiedKeyPair pair = (CertifiedKeyPair) response.getValue(2);
    if (pair == null) {
      return NO_CERTIFICATE;
    }

    CertOrEncCert orEncCert = (CertOrEncCert) pair.getValue(0);
    if (orEncCert.getTag().equals(CertOrEncCert.tagCert)) {
      return CERTIFICATE;
    } else if (orEncCert.getTag().equals(CertOrEncCert.tagEncCert)) {
      return ENCRYPTED_CERTIFICATE;
    } else if (orEncCert.getTag().equals(CertOrEncCert.tagWTLSCert)) {
      return WTLS_CERTIFICATE;
    } else if (orEncCert.getTag().equals(CertOrEncCert.tagCertURL)) {
      return URL_CERTIFICATE;
    }

    // A tag outside the four known choices throws Error. Error is unchecked, so callers that catch
    // only MessageException will not see it.
    throw new Error(PKIXLogFacility.getString("UnknownCertType", new Object[] { orEncCert
        .getTag() }));
  }

  /**
   * Gets the URL of the X.509 Certificate contained in the message.
   * 
   * @return A locator for the X.509 public key Certificate
   * @throws MessageException a certificate was not contained in the request or
   *         is not a locator
   */
  public String getCertificateURL() throws MessageException {
    CertifiedKeyPair pair = (CertifiedKeyPair) response.getValue(2);
    if (pair == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_KeyPair"));
    }

    CertOrEncCert orEncCert = (CertOrEncCert) pair.getValue(0);
    if (!orEncCert.getTag().equals(CertOrEncCert.tagCertURL)) {
      throw new MessageException(PKIXLogFacility.getString("Certificate_NotURL"));
    }

    // The URL choice is read as a generic AsnString, so any string subtype from decoding is
    // accepted.
    AsnString string = (AsnString) orEncCert.getChoice();
    return string.getValue();
  }

  /**
   * Gets the Encrypted X.509 Certificate contained in the message.
   * 
   * @param receiverKey The key used to decrypt the symmetric encryption key
   *        used to encrypt the public key Certificate
   * @return A X.509 public Key Certificate
   * @throws MessageException a certificate was not contained in the request or
   *         an error occured decrypting the certificate
   */
  public Certificate getEncryptedCertificate(Key receiverKey) throws MessageException {
    CertifiedKeyPair pair = (CertifiedKeyPair) response.getValue(2);
    if (pair == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_KeyPair"));
    }

    CertOrEncCert orEncCert = (CertOrEncCert) pair.getValue(0);
    // Only the plain-certificate tag is rejected up front. Any other choice is cast inside the
    // try, so a failing cast also becomes a MessageException.
    if (orEncCert.getTag().equals(CertOrEncCert.tagCert)) {
      throw new MessageException(PKIXLogFacility.getString("Certificate_NotEncrypted"));
    }

    try {
      EncryptedValue encValue = (EncryptedValue) orEncCert.getChoice();
      byte[] encoded = encValue.getDecryptedValue(receiverKey);

      Certificate certificate = new Certificate();
      // The argument 2 is the same value setEncryptedCertificate passes to encode, and the two
      // must stay in step.
      certificate.decode(encoded, 2);

      return certificate;
    } catch (Exception exception) {
      StaticLog.write(PKIXLogFacility.getFacility(), 2, exception);
      throw new MessageException(exception.toString());
    }
  }

  /**
   * Gets the encryption key used to encrypt the certificate for this response.
   * 
   * @param receiverKey The key used to decrypt the symmetric encryption key
   * @return An encryption key
   * @throws MessageException a certificate was not contained in the request or
   *         an error occured decrypting the encryption key
   */
  public byte[] getEncryptionKey(Key receiverKey) throws MessageException {
    CertifiedKeyPair pair = (CertifiedKeyPair) response.getValue(2);
    if (pair == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_KeyPair"));
    }

    CertOrEncCert orEncCert = (CertOrEncCert) pair.getValue(0);
    if (orEncCert.getTag().equals(CertOrEncCert.tagCert)) {
      throw new MessageException(PKIXLogFacility.getString("Certificate_NotEncrypted"));
    }

    try {
      EncryptedValue verifiedValue = (EncryptedValue) orEncCert.getChoice();
      // This returns the decrypted symmetric key, not the certificate. The tag check matches
      // getEncryptedCertificate.
      return verifiedValue.getEncryptionKey(receiverKey);
    } catch (Exception exception) {
      StaticLog.write(PKIXLogFacility.getFacility(), 2, exception);
      throw new MessageException(exception.toString());
    }
  }

  /**
   * Gets the bit string indicating the failure (only used when a rejection
   * status is returned).
   * 
   * @return The failure bits or <code>null</code>
   */
  public Bits getFailure() {
    PKIStatusInfo status = (PKIStatusInfo) response.getValue(1);
    // Slot 2 of the status info holds the failure bits. When it is absent this returns null rather
    // than empty bits.
    AsnNamedBitString failInfo = (AsnNamedBitString) status.getValue(2);
    if (failInfo == null) {
      return null;
    }

    return failInfo.getValue();
  }

  /**
   * Gets the ASN.1 wrapped message.
   * 
   * @return CertResponse object, cannot be null
   */
  public CertResponse getResponse() {
    return response;
  }

  /**
   * Gets the cert response ID contained in the message.
   * 
   * @return A small integer indicating the case id of the certificate requested
   */
  public int getResponseId() {
    // Slot 0 is always set by the int constructor, and a decoded response is assumed to carry it.
    AsnInteger val = (AsnInteger) response.getValue(0);
    return val.getInt();
  }

  /**
   * Gets the status of the certificate request.
   * 
   * @return PKIStatus constant
   */
  public int getStatus() {
    PKIStatusInfo status = (PKIStatusInfo) response.getValue(1);
    AsnInteger val = (AsnInteger) status.getValue(0);
    return val.getInt();
  }

  /**
   * Gets the description of the certificate status.
   * 
   * @param index The index of the message
   * @return A String describing the status or <code>null</code>
   */
  public String getStatusMessage(int index) {
    PKIStatusInfo info = (PKIStatusInfo) response.getValue(1);
    PKIFreeText freeText = (PKIFreeText) info.getValue(1);
    if (freeText == null) {
      return null;
    }

    // A null entry at the index is reported as null, the same as a missing text list.
    AsnUTF8String string = (AsnUTF8String) freeText.getValue(index);
    if (string == null) {
      return null;
    }

    return string.getValue();
  }

  /**
   * Gets the WTLS Certificate contained in the message.
   * 
   * @return A WTLS public Key Certificate
   * @throws MessageException a certificate was not contained in the request
   */
  public WTLSCertificate getWTLSCertificate() throws MessageException {
    CertifiedKeyPair pair = (CertifiedKeyPair) response.getValue(2);
    if (pair == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_KeyPair"));
    }

    CertOrEncCert orEncCert = (CertOrEncCert) pair.getValue(0);
    if (!orEncCert.getTag().equals(CertOrEncCert.tagWTLSCert)) {
      throw new MessageException(PKIXLogFacility.getString("Certificate_NotWTLS"));
    }

    AsnOctetString string = (AsnOctetString) orEncCert.getChoice();
    try {
      // The octet string holds the encoded WTLS certificate, which is decoded into a fresh object.
      // Any decode failure becomes a MessageException.
      return (WTLSCertificate) ArrayUtils.decode(new WTLSCertificate(), string.getValue());
    } catch (Exception exception) {
      StaticLog.write(PKIXLogFacility.getFacility(), 2, exception);
      throw new MessageException(exception.toString());
    }
  }

  /**
   * Sets the Certificate contained in the message.
   * 
   * @param tag The type of Certificate provided
   * @param object A X.509, X.509 Encrypted or WTLS public key Certificate
   */
  public void setCertificate(AsnTag tag, AsnObject object) {
    // The tag is not checked against the object, so the caller must pair them the way the getters
    // cast them. For example, tagCertURL goes with an AsnString and tagWTLSCert with an
    // AsnOctetString.
    if (object == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_Certificate"));
    }

    // A new key pair replaces any earlier one, so only the last certificate set is kept.
    CertifiedKeyPair pair = new CertifiedKeyPair();
    pair.setValue(0, new CertOrEncCert(tag, object));
    response.setValue(2, pair);
  }

  /**
   * Sets the Certificate contained in the message.
   * 
   * @param certificate A X.509 public key Certificate
   */
  public void setCertificate(Certificate certificate) {
    if (certificate == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_Certificate"));
    }

    CertifiedKeyPair pair = new CertifiedKeyPair();
    pair.setValue(0, new CertOrEncCert(CertOrEncCert.tagCert,
        certificate));
    response.setValue(2, pair);
  }

  /**
   * Sets the Certificate contained in the message.
   * 
   * @param cert A X.509 public key Certificate
   * @param encryptId A small number which indicates the type symmetric
   *        encryption to use
   * @param encryptOid The OID of the algorithm used to encrypt the cert
   * @param params The parameters associated with the symmetric encryption
   * @throws MessageException the public key of the recipient uses an algorithm
   *         that doesn't have a known key exchange algorithm
   */
  public void setEncryptedCertificate(Certificate cert, int encryptId, String encryptOid,
      AlgorithmParameters params) throws MessageException {
    if (cert == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_Certificate"));
    }

    SubjectPublicKeyInfo publicInfo = cert.getPublicKeyInfo();
    CertifiedKeyPair pair = new CertifiedKeyPair();

    // Try to detect algorithm to use for key encryption
    // from key algorithm and AlgorithmMap
    String keyEncrypt = AsnAlgorithmMap.getName("PublicKeyAlgorithms", "KeyEncryptionAlgorithms",
        publicInfo.getAlgorithm());
    // A public key algorithm with no mapped key encryption algorithm cannot wrap the symmetric
    // key. Failing here happens before any encryption is attempted.
    if (keyEncrypt == null) {
      throw new MessageException(PKIXLogFacility.getString("CR_NoEncAlg", new Object[] { publicInfo
          .getAlgorithm() }));
    }

    try {
      // The encoded certificate is encrypted with the cipher given by encryptId and encryptOid.
      // That key is wrapped using the subject's own public key under keyEncrypt.
      EncryptedValue value = new EncryptedValue(encryptId, encryptOid, params, keyEncrypt, null,
          publicInfo.getKey(), cert.encode(2));
      pair
          .setValue(0, new CertOrEncCert(CertOrEncCert.tagEncCert,
              value));
      // The slot is replaced only after encryption succeeds, so on failure the earlier certificate
      // stays.
      response.setValue(2, pair);
    } catch (Exception exception) {
      StaticLog.write(PKIXLogFacility.getFacility(), 2, exception);
      throw new MessageException(exception.toString());
    }
  }

  /**
   * Sets the bit string indicating the failure (only used when a rejection
   * status is returned).
   * 
   * @param failure The failure bits
   */
  public void setFailure(Bits failure) {
    if (failure == null) {
      throw new NullPointerException(PKIXLogFacility.getString("Null_Failure"));
    }

    PKIStatusInfo status = (PKIStatusInfo) response.getValue(1);
    // This overwrites any earlier failure bits. It does not change the status, so set a rejection
    // status separately.
    status.setValue(2, new AsnNamedBitString(failure));
  }

  /**
   * Sets the status of the certificate request.
   * 
   * @param status The status
   */
  public void setStatus(int status) {
    PKIStatusInfo info = (PKIStatusInfo) response.getValue(1);
    // Only the status is replaced; status texts and failure bits stay as they are.
    info.setValue(0, new AsnInteger(status));
  }
}
