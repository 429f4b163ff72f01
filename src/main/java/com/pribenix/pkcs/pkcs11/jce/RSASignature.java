/*
 * Base for RSA signature engines on a PKCS#11 token. It forwards the algorithm, mechanism and
 * optional session to PKCS11Signature and narrows the accepted keys: signing needs a PrivateKeyRSA
 * and verifying needs a PublicKeyRSA. On rejection, the message names the expected class, which is
 * resolved by name once and cached in a static field.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

abstract class RSASignature
    extends PKCS11Signature {

  protected RSASignature(String algorithm, PKCS11Mechanism mechanism) {
    super(algorithm, mechanism);
  }

  protected RSASignature(String algorithm,
                         PKCS11Mechanism mechanism,
                         PKCS11Session session) {
    super(algorithm, mechanism, session);
  }


  protected void checkKey(java.security.PrivateKey key)
      throws java.security.InvalidKeyException {
    if (key instanceof PrivateKeyRSA) {
      return;
    }
    throw new java.security.InvalidKeyException
        (PKCS11JCELogFacility.getString("SIG_InvalidKeyType", new Object [] {
        key.getClass().getName(),
        ((RSASignature.privateKeyRSAClass == null) ?
        (RSASignature.privateKeyRSAClass =
        classForName("com.pribenix.pkcs.pkcs11.jce.PrivateKeyRSA")) :
        RSASignature.privateKeyRSAClass).getName()
    }));
  }

  protected void checkKey(java.security.PublicKey key)
      throws java.security.InvalidKeyException {
    if (key instanceof PublicKeyRSA) {
      return;
    }
    throw new java.security.InvalidKeyException
        (PKCS11JCELogFacility.getString("SIG_InvalidKeyType", new Object [] {
        key.getClass().getName(),
        ((RSASignature.publicKeyRSAClass == null) ?
        (RSASignature.publicKeyRSAClass =
        classForName("com.pribenix.pkcs.pkcs11.jce.PublicKeyRSA")) :
        RSASignature.publicKeyRSAClass).getName()
    }));
  }

  static java.lang.Class privateKeyRSAClass;

  /**
   * Converts ClassNotFoundException into NoClassDefFoundError so callers need not handle a checked
   * exception.
   */
  static java.lang.Class classForName(java.lang.String name) {
    java.lang.Class result = null;
    try {
      result = java.lang.Class.forName(name);
    } catch (java.lang.ClassNotFoundException error) {
      throw new NoClassDefFoundError(error.getMessage());
    }
    return result;
  }

  static java.lang.Class publicKeyRSAClass;
}
