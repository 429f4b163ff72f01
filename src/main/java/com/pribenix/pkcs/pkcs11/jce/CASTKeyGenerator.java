/*
 * Generates CAST keys through PKCS11CipherKeyGenerator, supplying one mechanism, minimum and
 * maximum key sizes, and the PKCS11CASTSecretKeySpec class. The static block fixes the sizes and
 * the mechanism before any constructor runs.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

public class CASTKeyGenerator extends PKCS11CipherKeyGenerator {
   static final int[] MECHANISM_TYPE = new int[] {768};
   private static final PKCS11Mechanism MECHANISM;
   private static final String ALGORITHM = "CAST";
   private static final int MIN_KEY_SIZE_BITS;
   private static final int MAX_KEY_SIZE_BITS;
   // Lazily resolved key spec class passed to the superclass
   static Class secretKeySpecClass;

   public CASTKeyGenerator() {
      // The upper bound is passed as both the second and the third size argument.
      super("CAST", MECHANISM, MIN_KEY_SIZE_BITS, MAX_KEY_SIZE_BITS, MAX_KEY_SIZE_BITS, secretKeySpecClass != null ? secretKeySpecClass : (secretKeySpecClass = loadClass("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11CASTSecretKeySpec")));
   }

   public CASTKeyGenerator(PKCS11Session pKCS11Session) {
      super("CAST", pKCS11Session, MECHANISM, MIN_KEY_SIZE_BITS, MAX_KEY_SIZE_BITS, MAX_KEY_SIZE_BITS, secretKeySpecClass != null ? secretKeySpecClass : (secretKeySpecClass = loadClass("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11CASTSecretKeySpec")));
   }

   /**
    * If the class cannot be found, NoClassDefFoundError is raised with the original message.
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
      // getBounds gets the mechanism type together with 8 and 64. The first two elements of its
      // result are stored as the minimum and maximum key size in bits.
      int[] nArray = PKCS11KeyGenerator.getBounds(MECHANISM_TYPE[0], 8, 64);
      MIN_KEY_SIZE_BITS = nArray[0];
      MAX_KEY_SIZE_BITS = nArray[1];
   }
}
