/*
 * Declares shared constants for this package; they are implicitly public, static and final.
 */
package com.pribenix.pkix.pkix1implicit;

public interface PKIX1ImplicitPackage
{
  boolean ENCODING = false;
  String ID_PKIX = "1.3.6.1.5.5.7.0.4";
}
