package com.pribenix.pkix.ocsp;

/**
 * ENCODING is a compile-time constant, so callers get its value inlined and must be recompiled if
 * it changes.
 */
public interface OCSPPackage {

  /**
   * Global encoding flag.
   */
  public static final boolean ENCODING = true;
}
