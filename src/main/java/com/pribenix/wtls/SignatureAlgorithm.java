package com.pribenix.wtls;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.util.Properties;

/**
 * Signature algorithm codes, with display names loaded from a properties resource.
 */
public class SignatureAlgorithm
{
  public static final int ANONYMOUS = 0;
  public static final int ECDSA_SHA = 1;
  public static final int RSA_SHA = 2;

   private static final String MAP_LOCATION = "pribenix.SignatureAlgorithmsMap";
   private static final String DEF_MAP_LOC = "com/pribenix/config/wtls/signatureAlgorithms.map";

   static private Properties signAlgsMap = new Properties();

   static {
        // If the property cannot be read, the default location is kept. A missing or unreadable
        // resource is logged and leaves the map empty, without failing class initialization.
        String mapLocation = DEF_MAP_LOC;

        try {
          mapLocation = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION, DEF_MAP_LOC);
        } catch (SecurityException se) {
          // nop, already initialized with default value
        }

        try {
           InputStream mapRad = ApplicationUtils.getResource(mapLocation);

           if (mapRad == null)
             StaticLog.write(WTLSLogFacility.getFacility(),2,
                "WTLS_SignatureAlgorithmsMapNotFound", new Object[] {mapLocation} );
           else {
             signAlgsMap.load(mapRad);
             mapRad.close();
           }
        } catch (Throwable t) {
          StaticLog.write(WTLSLogFacility.getFacility(),2,
            "WTLS_ErrorReadingSignatureAlgorithmsMap", new Object[] {mapLocation} );
          StaticLog.write(WTLSLogFacility.getFacility(),2, t);
        }
   }

   /**
   * Returns the algorithm name for a SignatureAlgorithm value.
   *
   * @param value the SignatureAlgorithm value.
   * @return The name for the int passed in, null if there is no appropriate value.
   */
   public static String getName(int value) {
      // Keys are decimal strings, so RSA_SHA looks up "2".
      return ((String)signAlgsMap.get(String.valueOf(value)));
   }

}
