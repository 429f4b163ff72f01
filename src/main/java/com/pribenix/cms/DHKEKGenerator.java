/*
 * Derives a key-encryption key from a Diffie-Hellman shared secret. generateKEK runs the key
 * agreement to get ZZ, then hashes ZZ followed by an encoded OtherInfo for counter 1, 2 and so on,
 * copying the digests in order until the key is full. KeySpecificInfo and OtherInfo are the
 * sequences hashed in each round, and int4 supplies their four-octet counter and key length.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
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
 * Generates the KEK for Diffie-Hellman key agreement, as RFC 2631 section 2.1.2 describes:
 * KM = SHA1(ZZ || OtherInfo), for counter 1, 2, ... until the KEK is long enough.
 */
class DHKEKGenerator implements KEKGenerator {

  private static class KeySpecificInfo extends AsnSequence {
    private static AsnMember info[] = {
      new AsnMember(AsnObjectId.class, "Algorithm", false),
      new AsnMember(AsnOctetString.class, "Counter", false)
    };

    KeySpecificInfo(AsnObjectId algorithm, int counter) {
      super(info);
      setValue(0, algorithm);
      // The counter is a four-octet big-endian OCTET STRING, so counter 1 is 00 00 00 01.
      setValue(1, new AsnOctetString(int4(counter)));
    }
  }

  private static class OtherInfo extends AsnSequence {
    private static AsnMember info[] = {
      new AsnMember(KeySpecificInfo.class, "Key Info", false),
      new AsnMember(AsnOctetString.class, "Party A Info", new AsnTag(0L, true), true),
      new AsnMember(AsnOctetString.class, "Supp Pub Info", new AsnTag(2L, true), false)
    };

    OtherInfo(KeySpecificInfo keyInfo, byte[] ukm, int keyBits) {
      super(info);
      setValue(0, keyInfo);
      // Party A Info is optional and is left out when no user keying material is given, while Supp
      // Pub Info always carries the key length in bits.
      if (ukm != null)
        setValue(1, new AsnOctetString(ukm));
      setValue(2, new AsnOctetString(int4(keyBits)));
    }
  }

  /**
   * Big-endian four octets; for example, 192 gives 00 00 00 C0.
   */
  static byte[] int4(int n) {
    return new byte[] { (byte)(n >>> 24), (byte)(n >>> 16), (byte)(n >>> 8), (byte)n };
  }

  public SecretKey generateKEK(KeyAgreeRecipientInfo kari, boolean outbound,
                               PrivateKey localPrivateKey,
                               PublicKey localPublicKey,
                               PublicKey remotePublicKey,
                               String agreeAlg,
                               String provider,
                               AlgorithmParameterSpec agreeParams,
                               byte[] ukm,
                               int keyBits,
                               String wrapAlg)
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException {
    // An explicitly named provider is used when one is given; otherwise the preferred instance
    // comes from SecurityUtils.
    KeyAgreement agreement = provider != null ? KeyAgreement.getInstance(agreeAlg, provider)
      : (KeyAgreement)SecurityUtils.getPreferredInstance(KeyAgreement.class, agreeAlg);
    if (agreeParams != null)
      agreement.init(localPrivateKey, agreeParams);
    else
      agreement.init(localPrivateKey);
    agreement.doPhase(remotePublicKey, true);
    // ZZ, the shared secret, is the only secret input to the hash rounds.
    byte[] zz = agreement.generateSecret();

    // The full wrapAlg string is used to look up the OID, while only the part before '/' names the
    // returned key.
    AsnObjectId wrapId = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("KeyEncryptionAlgorithms", wrapAlg);
    MessageDigest sha1 = (MessageDigest)SecurityUtils.getPreferredInstance(MessageDigest.class, "SHA1");
    byte[] kek = new byte[(keyBits + 7) / 8];
    try {
      // Each SHA-1 digest is 20 octets. For 192 bits the KEK is 24 octets: counter 1 fills 20 of
      // them and counter 2 supplies its first 4.
      for (int counter = 1, done = 0; done < kek.length; counter++, done += 20) {
        sha1.update(zz);
        // update followed by digest hashes ZZ and then OtherInfo, and it resets the digest for the
        // next round.
        byte[] km = sha1.digest(new OtherInfo(new KeySpecificInfo(wrapId, counter), ukm, keyBits).encode(2));
        System.arraycopy(km, 0, kek, done, Math.min(km.length, kek.length - done));
      }
    }
    catch (AsnException e) {
      StaticLog.write(CMSLogFacility.getFacility(), 2, e);
      // An encoding failure is logged and then surfaces as an InvalidKeyException.
      throw new InvalidKeyException(e.toString());
    }
    int slash = wrapAlg.indexOf('/');
    return new SecretKeySpec(kek, slash > 0 ? wrapAlg.substring(0, slash) : wrapAlg);
  }
}
