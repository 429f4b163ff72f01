/*
 * Loads a native PKCS#11 bridge library once and hands out one shared instance. The first
 * getInstance call loads the named library, or the default when the name is null, and runs
 * pkcs11Initialize. Later calls return the same instance, and naming a different library
 * afterwards raises an exception. The handle that pkcs11Initialize returns is stored in
 * functionList.
 */
package com.pribenix.pkcs.pkcs11.nat;

import com.pribenix.pkcs.pkcs11.PKCS11;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Info;
import com.pribenix.pkcs.pkcs11.PKCS11Slot;

public class NativePKCS11 extends PKCS11 {
   private static String pkcs11Library = "javapkcs11";
   private static NativePKCS11 instance = null;
   protected long functionList;
   protected static boolean initialized = false;

   private NativePKCS11(String library) throws PKCS11Exception {
      if (library != null) {
         pkcs11Library = library;
      }

      System.loadLibrary(pkcs11Library);
      this.functionList = this.pkcs11Initialize();
      initialized = true;
   }

   protected void finalize() throws Throwable {
      if (initialized) {
         this.pkcs11Finalize();
      }

      super.finalize();
   }

   public native long pkcs11Initialize() throws PKCS11Exception;
   public native void pkcs11Finalize() throws PKCS11Exception;
   public native PKCS11Info getInfo() throws PKCS11Exception;
   public native PKCS11Slot waitForSlotEvent(boolean block) throws PKCS11Exception;
   public native PKCS11Slot[] getSlotList(boolean tokenPresent) throws PKCS11Exception;
   public static NativePKCS11 getInstance(String library) throws PKCS11Exception {
      if (instance == null) {
         instance = new NativePKCS11(library);
      }

      // Names are compared case-insensitively and a null name skips the check. On the first call
      // the names always match, because the constructor has just stored this name.
      if (library != null && !library.equalsIgnoreCase(pkcs11Library)) {
         throw new PKCS11Exception(NativePKCS11LogFacility.getString("NP_LibraryMismatch", new Object[]{library, pkcs11Library}));
      } else {
         return instance;
      }
   }
}
