/*
 * Holds one package-wide LogFacility, created at class initialization from the
 * PKIX1ImplicitMessage resource bundle, and forwards message lookups by key, with or without
 * arguments. Other classes in this package use it to build exception messages.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class PKIX1ImplicitLogFacility 
{
  private final static LogFacility facility = new LogFacilityString("PKIX1Implicit", ResourceBundle.getBundle("com.pribenix.resources.pkix.pkix1implicit.PKIX1ImplicitMessage"));

  private PKIX1ImplicitLogFacility()
  {
  }

  static LogFacility getFacility()
  {
    return facility;
  }

  static String getString(String key)
  {
    return facility.getString(key);
  }

  static String getString(String key, Object[] args)
  {
    return facility.getString(key, args);
  }
}
