package com.pribenix.asn;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

/**
 * Wrapper around com.pribenix.utils.LogFacility that provides the
 * log facility and messages of the Asn component.
 */
class AsnLogFacility {
   /**
    * The bundle loads when the class initializes. If it is missing, the class fails to initialize
    * and every Asn log or message call fails.
    */
   private static final LogFacility facility =
      new LogFacilityString("Asn", 
          ResourceBundle.getBundle("com.pribenix.resources.asn.AsnMessages"));

   /**
    * All members are static, so no instances are made.
    */
   private AsnLogFacility() {
   }

   /**
    * Return a subsystem handle
    */
   static LogFacility getFacility() {
      return facility;
   }

   /**
    * Return a specific string from a subsystem version of this class.
    *
    * @param msg  the message string to return
    * @return the message that corresponds to the specified string.
    */
   static String getString(String msg) {
      return facility.getString(msg);
   }

   /**
    * Return a specific string from a subsystem version of this class.
    *
    * @param msg    the message string to return
    * @param params the parameters to insert into the message
    * @return the message that corresponds to the specified string.
    */
   static String getString(String msg, Object[] params) {
      return facility.getString(msg, params);
   }
}
