package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/*
 * Generates the KEK for EC Diffie-Hellman key agreement (RFC 3278): the shared
 * secret goes through the ANSI X9.63 key derivation with ECC-CMS-SharedInfo.
 */
class ECDHKEKGenerator implements KEKGenerator {

  static Class keyAgreementClass;
  static Class messageDigestClass;

  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public SecretKey generateKEK(KeyAgreeRecipientInfo kari, boolean outbound,
                               PrivateKey localPrivateKey,
                               PublicKey localPublicKey,
                               PublicKey remotePublicKey, String algName, String provider,
                               AlgorithmParameterSpec algParams, byte ukmData[], int encAlgKeySizeInBits,
                               String encAlgName)
    throws NoSuchAlgorithmException, NoSuchProviderException,
           InvalidKeyException, InvalidAlgorithmParameterException {

    byte ediBytes[];
    try {
      // The shared info is built before any key agreement, so an unknown wrap algorithm fails
      // before key work. An encoding failure is logged and becomes an Error.
      ediBytes = new ECC_CMS_SharedInfo(encAlgName, ukmData, encAlgKeySizeInBits).encode(2);
    } catch (AsnException exc) {
      StaticLog.write(CMSLogFacility.getFacility(), 2, exc);
      throw new Error(exc.toString());
    }

    // A named provider is used directly; otherwise SecurityUtils picks the instance.
    KeyAgreement keyAgreement = provider != null ?
      KeyAgreement.getInstance(algName, provider) :
      (KeyAgreement)SecurityUtils.getPreferredInstance(
        keyAgreementClass != null
          ? keyAgreementClass
          : (keyAgreementClass = loadClass("javax.crypto.KeyAgreement")),
        algName);
    keyAgreement.init(localPrivateKey);
    keyAgreement.doPhase(remotePublicKey, true);

    // Key bits round up to whole bytes: 128 gives 16, 129 gives 17.
    byte kekBytes[] = kdf(keyAgreement.generateSecret(), encAlgKeySizeInBits + 7 >>> 3, ediBytes);
    return new SecretKeySpec(kekBytes, keyAlgorithm(encAlgName));
  }

  /**
   * The key algorithm of a key wrap transformation: the name up to the first '/'.
   */
  static String keyAlgorithm(String wrapAlg) {
    // A name without a slash is returned whole.
    int slash = wrapAlg.indexOf('/');
    return slash < 0 ? wrapAlg : wrapAlg.substring(0, slash);
  }

  /**
   * The ANSI X9.63 key derivation function with SHA-1:
   * SHA-1(z || counter || sharedInfo) for counter = 1, 2, ... (32 bits,
   * big-endian), concatenated and cut to len bytes.
   *
   * @param z the shared secret
   * @param len the number of bytes to derive
   * @param sharedInfo the shared information, or null
   */
  static byte[] kdf(byte[] z, int len, byte[] sharedInfo) throws NoSuchAlgorithmException {
    MessageDigest md = (MessageDigest)SecurityUtils.getPreferredInstance(
      messageDigestClass != null
        ? messageDigestClass
        : (messageDigestClass = loadClass("java.security.MessageDigest")),
      "SHA1");
    byte out[] = new byte[len];
    // Each round adds one 20-byte SHA-1 block and the last is cut to fit. For example, len 24
    // takes 20 bytes and then 4, ending with counter 2. When len is 0 no digest is made and the
    // array is empty.
    for (int counter = 1, off = 0; off < len; counter++) {
      md.update(z);
      md.update(new byte[] {
        (byte)(counter >>> 24), (byte)(counter >>> 16), (byte)(counter >>> 8), (byte)counter });
      if (sharedInfo != null) {
        md.update(sharedInfo);
      }
      // digest() resets md, so each round hashes only its own z, counter and sharedInfo.
      byte block[] = md.digest();
      System.arraycopy(block, 0, out, off, Math.min(block.length, len - off));
      off += block.length;
    }
    return out;
  }
}
