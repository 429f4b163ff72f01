/*
 * Holds one shared log facility tagged PKIX-MANAGEMENT and looks up localized text by key. The
 * resource bundle loads at class initialization, so a missing bundle fails there.
 */
package com.pribenix.pkix.management;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class ManagementLogFacility {

  private ManagementLogFacility() {
  }

  private static final LogFacility facility = new LogFacilityString("PKIX-MANAGEMENT",
          ResourceBundle.getBundle("com.pribenix.resources.pkix.management.ManagementMessage"));

  static LogFacility getFacility() {
    return facility;
  }

  static String getString(String key) {
    return facility.getString(key);
  }
}
