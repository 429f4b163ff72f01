package com.pribenix.security;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.interfaces.DHPublicKey;

/**
 * Diffie-Hellman Based Message Authentication Code (MAC) parameter
 * used for the CMP protocol.
 *
 */
public class DHBMacSpec	implements AlgorithmParameterSpec {
  
  private DHBMParameterSpec	param;
  private DHPublicKey		public_key;
  
  /**
   * Both values are stored as given. Null is not rejected.
   */
  public DHBMacSpec (DHBMParameterSpec param, DHPublicKey public_key) {
    this.param = param;
    this.public_key = public_key;
  }
  
  public DHBMParameterSpec getParam () {
    return param;
  }
  
  public DHPublicKey getPublicKey () {
    return public_key;
  }

}
