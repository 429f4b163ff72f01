/*
 * Fixes the generic PKCS#11 secret key factory to the name "SHA1Hmac", using a default or a
 * supplied session.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Session;

public class SHA1HMacSecretKeyFactory
    extends PKCS11GenericSecretKeyFactory {

  public SHA1HMacSecretKeyFactory() {
    super(ALGORITHM);
  }

  public SHA1HMacSecretKeyFactory(PKCS11Session session) {
    super(ALGORITHM, session);
  }

  private static final String ALGORITHM = "SHA1Hmac";
}
