/*
 * Holds one shared log facility tagged PKIX-OCSP, backed by a resource bundle loaded at class
 * initialization. It looks up localized text by key, with or without arguments.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class OCSPLogFacility {

  private OCSPLogFacility() {
  }

  private static final LogFacility facility = new LogFacilityString("PKIX-OCSP",
          ResourceBundle.getBundle("com.pribenix.resources.pkix.ocsp.OCSPMessages"));

  static LogFacility getFacility() {
    return facility;
  }

  static String getString(String key) {
    return facility.getString(key);
  }

  /**
   * Passes args along with the key for messages that take parameters.
   */
  static String getString(String key, Object[] args) {
    return facility.getString(key, args);
  }
}
