/*
 * Creates CDMF keys through PKCS11CipherKeyGenerator, using one mechanism built in the static
 * block and a single fixed size. No bounds are queried here. The minimum, the maximum and the
 * third size argument are all 64 bits.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

public class CDMFKeyGenerator extends PKCS11CipherKeyGenerator {
   static final int[] MECHANISM_TYPE = new int[] {320};
   private static final PKCS11Mechanism MECHANISM;
   private static final String ALGORITHM = "CDMF";
   private static final int KEY_SIZE_BITS = 64;
   // Lazily resolved key spec class passed to the superclass
   static Class secretKeySpecClass;

   public CDMFKeyGenerator() {
      // PKCS11CDMFSecretKeySpec is loaded on the first construction and then reused from
      // secretKeySpecClass.
      super("CDMF", MECHANISM, 64, 64, 64, secretKeySpecClass != null ? secretKeySpecClass : (secretKeySpecClass = loadClass("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11CDMFSecretKeySpec")));
   }

   public CDMFKeyGenerator(PKCS11Session pKCS11Session) {
      super("CDMF", pKCS11Session, MECHANISM, 64, 64, 64, secretKeySpecClass != null ? secretKeySpecClass : (secretKeySpecClass = loadClass("com.pribenix.pkcs.pkcs11.jce.spec.PKCS11CDMFSecretKeySpec")));
   }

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
