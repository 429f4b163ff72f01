/*
 * Turns public key type codes into names read from a properties resource when the class loads. The
 * resource path comes from a system property, or the default path when that property is unset or
 * reading it is denied. A missing or unreadable resource is logged and leaves the map empty. The
 * numeric constants are the codes ParameterSet switches on.
 */
package com.pribenix.wtls;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.util.Properties;

public class PublicKeyType
{
  public static final int RSA = 2;
  public static final int ECDH = 3;
  public static final int ECDSA = 4;

  private static final String MAP_LOCATION = "pribenix.PublicKeyTypesMap";
  private static final String DEF_MAP_LOC = "com/pribenix/config/wtls/publicKeyTypes.map";

  static private Properties pubKeyMap = new Properties();

  static {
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
          "WTLS_PublicKeyTypesMapNotFound", new Object[] {mapLocation} );
      else {
        pubKeyMap.load(mapRad);
        mapRad.close();
      }
    } catch (Throwable t) {
      StaticLog.write(WTLSLogFacility.getFacility(),2,
        "WTLS_ErrorReadingPublicKeyTypesMap", new Object[] {mapLocation} );
      StaticLog.write(WTLSLogFacility.getFacility(),2, t);
    }
  }

  public static String getName(int value) {
    // Keys are decimal strings, so getName(4) looks up "4"; null is returned when the key is
    // absent or the map failed to load.
    return ((String)pubKeyMap.get(String.valueOf(value)));
  }
}
