/*
 * Holds one shared log facility for the package, named SMIME and backed by the SMIMEMessages
 * bundle, and passes message lookups to it.
 */
package com.pribenix.smime;

import com.pribenix.utils.LogFacility;
import com.pribenix.utils.LogFacilityString;

import java.util.ResourceBundle;

class SMIMELogFacility
{
   /**
    * The bundle is loaded once, when the class initialises.
    */
   private static final LogFacility facility = new LogFacilityString("SMIME",
         ResourceBundle.getBundle("com.pribenix.resources.smime.SMIMEMessages"));

   private SMIMELogFacility()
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
