/*
 * Derives a key-encryption key for a CMS recipient using EC MQV key agreement, for both sending
 * and receiving. When sending, generateKEK makes an ephemeral EC key pair on the recipient key's
 * curve. It packs that public key with any user keying material into MQVuserKeyingMaterial and
 * stores the encoding in kari. When receiving, it decodes that structure to recover the sender's
 * ephemeral key and the inner UKM. Both sides then encode an ECC_CMS_SharedInfo, run the key
 * agreement and pass the secret through the inherited kdf.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.interfaces.ECParams;
import javax.security.interfaces.ECPublicKey;
import javax.security.interfaces.F2mParams;
import javax.security.interfaces.FpParams;
import javax.security.spec.ECParameterSpec;
import javax.security.spec.F2mParameterSpec;
import javax.security.spec.FpParameterSpec;
import javax.security.spec.SharedInfoParameterSpec;

/*
 * Generates the KEK for EC MQV key agreement
 */
class ECMQVKEKGenerator extends ECDHKEKGenerator {

  /**
   * Class objects cached on first use; the null checks in the member table and in generateKEK fill
   * them lazily through classForName.
   */
  static Class keyPairGeneratorClass;
  static Class keyAgreementClass;
  static Class subjectPublicKeyInfoClass;
  static Class asnOctetStringClass;

  /**
   * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, which lets the static
   * member table initializers call it.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * SEQUENCE carried as MQV user keying material: a required SubjectPublicKeyInfo holding the
   * sender's ephemeral public key, then an optional octet string of added user keying material
   * marked by addedUKMTag.
   */
  private static class MQVuserKeyingMaterial extends AsnSequence {

    private static final AsnTag addedUKMTag = new AsnTag(0L, true);

    private static AsnMember info[] = {
      new AsnMember(
        subjectPublicKeyInfoClass != null
          ? subjectPublicKeyInfoClass
          : (subjectPublicKeyInfoClass =
            classForName("com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo")),
        "Ephemeral Public Key",
        false),

      new AsnMember(
        asnOctetStringClass != null
          ? asnOctetStringClass
          : (asnOctetStringClass =
              classForName("com.pribenix.asn.AsnOctetString")),
        "User Keying Material",
        addedUKMTag,
        true)
    };

    /**
     * Empty instance that the receiving branch fills with decode.
     */
    MQVuserKeyingMaterial() {
      super(info);
    }

    /**
     * Builds the sequence for sending. The key's X.509 encoding is decoded into a
     * SubjectPublicKeyInfo, and any encoding or key-spec failure is logged and rethrown as
     * IllegalArgumentException.
     */
    MQVuserKeyingMaterial(PublicKey publicKey, byte[] ukmData) throws NoSuchAlgorithmException {
      super(info);

      AsnObject spki = new SubjectPublicKeyInfo();
      try {
        spki.decode(SecurityUtils.getX509Encoded(publicKey), 2);
      } catch (AsnException exc) {
        StaticLog.write(CMSLogFacility.getFacility(), 2, exc);
        throw new IllegalArgumentException(exc.toString());
      } catch (InvalidKeySpecException exc) {
        StaticLog.write(CMSLogFacility.getFacility(), 2, exc);
        throw new IllegalArgumentException(exc.toString());
      }

      setValue(0, spki);
      // A null ukmData leaves the optional member absent, so getUKM on a decoded copy returns
      // null.
      if (ukmData != null) {
        setValue(1, new AsnOctetString(ukmData));
      }
    }

    /**
     * Re-encodes the stored SubjectPublicKeyInfo and rebuilds a PublicKey from it; an encoding
     * failure surfaces as Error rather than a checked exception.
     */
    PublicKey getKey() throws NoSuchAlgorithmException {
      AsnObject spki = (SubjectPublicKeyInfo)getValue(0);
      try {
        return SecurityUtils.getPublicKey(spki.encode(2));
      } catch (AsnException exc) {
        StaticLog.write(CMSLogFacility.getFacility(), 2, exc);
        throw new Error(exc.toString());
      }
    }

    byte[] getUKM() {
      AsnOctetString ukmData = (AsnOctetString)getValue(1);
      return ukmData != null ? ukmData.getValue() : null;
    }
  }

  /**
   * Both directions share this method: outbound creates and publishes an ephemeral key, while
   * inbound reads it from ukmData, which must then hold an encoded MQVuserKeyingMaterial rather
   * than raw UKM.
   */
  public SecretKey generateKEK(KeyAgreeRecipientInfo kari, boolean outbound,
                               java.security.PrivateKey localPrivateKey,
                               java.security.PublicKey localPublicKey,
                               java.security.PublicKey remotePublicKey, String algName, String provider,
                               AlgorithmParameterSpec algParams, byte ukmData[], int encAlgKeySizeInBits,
                               String encAlgName)
    throws NoSuchAlgorithmException, NoSuchProviderException,
           InvalidKeyException, InvalidAlgorithmParameterException {

    KeyPair localKeyPair = null;

    if (outbound) {
      if (!(remotePublicKey instanceof ECPublicKey)) {
        throw new InvalidKeyException(CMSLogFacility.getString(
          "ECMQVKG_NotECPubKey", new Object[] {
            remotePublicKey.getAlgorithm()
        }));
      }

      // ephemeral key pair on the same curve as the remote key
      ECParameterSpec ecps = toECParamSpec(((ECPublicKey)remotePublicKey).getParams());
      // The remote key's algorithm name is translated through the algorithm map into the
      // generator's name; a named provider is used directly, otherwise the preferred instance.
      String mappedAlgName = AsnAlgorithmMap.getName(
        "PublicKeyAlgorithms",
        "KeyPairGenAlgorithms",
        remotePublicKey.getAlgorithm());
      KeyPairGenerator keyGen = provider != null ?
        KeyPairGenerator.getInstance(mappedAlgName, provider) :
        (KeyPairGenerator)SecurityUtils.getPreferredInstance(
          keyPairGeneratorClass != null
            ? keyPairGeneratorClass
            : (keyPairGeneratorClass =
                classForName("java.security.KeyPairGenerator")),
          mappedAlgName);

      // Initialising with the remote key's curve parameters puts the ephemeral key on the same
      // curve as the recipient's key, as the agreement requires.
      keyGen.initialize(ecps);
      localKeyPair = keyGen.genKeyPair();
    }

    if (outbound) {
      AsnObject mqvuKeyingMaterial = new MQVuserKeyingMaterial(
        localKeyPair.getPublic(), ukmData);

      try {
        // The encoding goes into member 2 of kari as an octet string; the inbound branch decodes
        // ukmData with this same layout.
        kari.setValue(2, new AsnOctetString(mqvuKeyingMaterial.encode(2)));
      } catch (AsnException exc) {
        StaticLog.write(CMSLogFacility.getFacility(), 2, exc);
        throw new Error(exc.toString());
      }
    } else {
      MQVuserKeyingMaterial mqvuKeyingMaterial = new MQVuserKeyingMaterial();
      try {
        mqvuKeyingMaterial.decode(ukmData, 2);
      } catch (AsnException exc) {
        StaticLog.write(CMSLogFacility.getFacility(), 4, exc);
        throw new IllegalArgumentException(exc.toString());
      }
      // The KeyPair has no private half; only its public key, the sender's ephemeral key, is used
      // below.
      localKeyPair = new KeyPair(mqvuKeyingMaterial.getKey(), null);
      ukmData = mqvuKeyingMaterial.getUKM(); // the sender's shared info holds the added UKM
    }

    byte ediBytes[];
    try {
      // Both sides build the shared info from the inner UKM bytes (the caller's ukmData outbound,
      // the decoded value inbound), so the same encoding reaches init and kdf; a different
      // encAlgName or key size yields a different KEK.
      ECC_CMS_SharedInfo ecc = new ECC_CMS_SharedInfo(encAlgName, ukmData, encAlgKeySizeInBits);
      ediBytes = ecc.encode(2);
    } catch (AsnException exc) {
      StaticLog.write(CMSLogFacility.getFacility(), 2, exc);
      throw new Error(exc.toString());
    }

    KeyAgreement keyAgreement = provider != null ?
      KeyAgreement.getInstance(algName, provider) :
      (KeyAgreement)SecurityUtils.getPreferredInstance(
        keyAgreementClass != null
          ? keyAgreementClass
          : (keyAgreementClass =
              classForName("javax.crypto.KeyAgreement")),
        algName);

    // The local static private key starts the agreement, with the encoded shared info passed as
    // its parameter.
    keyAgreement.init(localPrivateKey, new SharedInfoParameterSpec(new byte[][] { ediBytes }));

    keyAgreement.doPhase(localPublicKey, false);

    // Sender order: local static public key, ephemeral private key, ephemeral public key, then the
    // recipient's static public key twice, the second call marked last.
    if (outbound) {
      keyAgreement.doPhase(localKeyPair.getPrivate(), false);
      keyAgreement.doPhase(localKeyPair.getPublic(), false);
      keyAgreement.doPhase(remotePublicKey, false);
      keyAgreement.doPhase(remotePublicKey, true);
    } else {
      // Receiver order: local static public key, then the local static private and public keys
      // again where the sender placed its ephemeral pair, then remotePublicKey, with the sender's
      // ephemeral public key as the last phase; changing any position changes the secret.
      keyAgreement.doPhase(localPrivateKey, false);
      keyAgreement.doPhase(localPublicKey, false);
      keyAgreement.doPhase(remotePublicKey, false);
      keyAgreement.doPhase(localKeyPair.getPublic(), true);
    }

    byte keyingBytes[] = keyAgreement.generateSecret();
    // Length in bytes is (bits + 7) >>> 3, since + binds tighter than >>>: 128 bits gives 16 bytes
    // and 129 bits gives 17.
    byte kekBytes[] = kdf(keyingBytes, encAlgKeySizeInBits + 7 >>> 3, ediBytes);

    return new SecretKeySpec(kekBytes, keyAlgorithm(encAlgName));
  }

  /**
   * Returns an ECParameterSpec unchanged. F2mParams and FpParams are copied field by field into
   * the matching spec, including the basis or the prime. Any other type is rejected with
   * InvalidAlgorithmParameterException naming its class.
   */
  private static final ECParameterSpec toECParamSpec(ECParams p) throws InvalidAlgorithmParameterException {
    if (p instanceof ECParameterSpec) {
      return (ECParameterSpec)p;
    } else if (p instanceof F2mParams) {
      return new F2mParameterSpec(
        p.getA(), p.getB(), p.getSeed(), p.getGx(), p.getGy(), p.getPointOrder(), p.getCofactor(), p.getSize(), ((F2mParams)p).getBasis(), p.getOID());
    } else if (p instanceof FpParams) {
      return new FpParameterSpec(
        p.getA(), p.getB(), p.getSeed(), p.getGx(), p.getGy(), p.getPointOrder(), p.getCofactor(), ((FpParams)p).getPrime(), p.getOID());
    } else {
      throw new InvalidAlgorithmParameterException(
        CMSLogFacility.getString("ECMQV_UnsuppECParams", new Object[] {
          p.getClass().getName(), "F2mParams, FpParams"
        }));
    }
  }
}
