package com.pribenix.security;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Diffie-Hellman Based Message Authentication Code (MAC) parameters
 * used for the CMP protocol.
 *
 */
public class DHBMParameterSpec implements AlgorithmParameterSpec {
  
  private String	digest_algorithm;
  private String	mac_algorithm;
  
  /**
   * Both names are kept as given. Null is not rejected and no name is checked.
   */
  public DHBMParameterSpec (String digest_algorithm, String mac_algorithm) {
    this.digest_algorithm = digest_algorithm;
    this.mac_algorithm = mac_algorithm;
  }
  
  public String getDigestAlgorithm () {
    return digest_algorithm;
  }
  
  public String getMacAlgorithm () {
    return mac_algorithm;
  }
  
}
