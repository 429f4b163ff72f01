/*
 * Generates DES keys with PKCS11CipherKeyGenerator, using a single mechanism created in the static
 * block. The size is fixed at 56 bits and passed as the minimum, the maximum and the third size
 * argument, so no bounds query is made.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

public class DESKeyGenerator extends PKCS11CipherKeyGenerator {
   static final int[] MECHANISM_TYPE = new int[] {288};
   private static final PKCS11Mechanism MECHANISM;
   private static final String ALGORITHM = "DES";
   private static final int KEY_SIZE_BITS = 56;
   // Lazily resolved key spec class passed to the superclass
   static Class secretKeySpecClass;

   public DESKeyGenerator() {
      // secretKeySpecClass stays null until the first construction loads PKCS11DESSecretKeySpec;
      // later constructions reuse it.
      super("DES", MECHANISM, 56, 56, 56, secretKeySpecClass != null ? secretKeySpecClass : (secretKeySpecClass = loadClass("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11DESSecretKeySpec")));
   }

   public DESKeyGenerator(PKCS11Session pKCS11Session) {
      super("DES", pKCS11Session, MECHANISM, 56, 56, 56, secretKeySpecClass != null ? secretKeySpecClass : (secretKeySpecClass = loadClass("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11DESSecretKeySpec")));
   }

   /**
    * A missing class surfaces as NoClassDefFoundError rather than a checked exception.
    */
   static Class loadClass(String string) {
      try {
         return Class.forName(string);
      } catch (ClassNotFoundException classNotFoundException) {
         throw new NoClassDefFoundError(classNotFoundException.getMessage());
      }
   }

   static {
      MECHANISM = new PKCS11Mechanism(MECHANISM_TYPE[0], null);
   }
}
