/*
 * Reuses the CMP certificate list in the OCSP package, forwarding its constructors and replacing
 * checkConstraint with a method that does nothing.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.pkix.pkix1explicit.Certificate;

public class Certificates extends com.pribenix.pkix.cmp.Certificates {

  public Certificates() {
  }

  public Certificates(Certificate cert) {
    super(cert);
  }

  public Certificates(Certificate[] certArray) {
    super(certArray);
  }

  protected void checkConstraint() {
  }
}
