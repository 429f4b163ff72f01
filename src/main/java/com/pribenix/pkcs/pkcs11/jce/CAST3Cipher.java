/*
 * Wraps the token's CAST3 block encryption as a JCE cipher built on PKCS11StdCipher. The static
 * block builds mechanisms for the three type codes once, and only where isSupp approves. The
 * constructors pass these mechanisms to the superclass, null or not, with or without a caller's
 * session. Keys must be PKCS11SecretKey objects.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

import java.security.InvalidKeyException;
import java.security.Key;

public class CAST3Cipher extends PKCS11StdCipher {
   static final int[] MECHANISM_TYPE = {
      785,
      786,
      789
   };
   static final int MECHANISM_FLAG = 768;
   private static final PKCS11Mechanism ECB_MECHANISM;
   private static final PKCS11Mechanism CBC_MECHANISM;
   private static final PKCS11Mechanism CBC_PAD_MECHANISM;
   private static final String ALGORITHM = "Cast3";
   // Lazily resolved PKCS11SecretKey class, used in error messages
   static Class secretKeyClass;

   public CAST3Cipher() {
      super("Cast3", ECB_MECHANISM, CBC_MECHANISM, CBC_PAD_MECHANISM);
   }

   public CAST3Cipher(PKCS11Session pKCS11Session) {
      super("Cast3", pKCS11Session, ECB_MECHANISM, CBC_MECHANISM, CBC_PAD_MECHANISM);
   }

   /**
    * The error text comes from the "CP_InvalidKeyType" resource, filled with the algorithm name,
    * the rejected key's class and the expected class. A null key throws NullPointerException
    * instead.
    */
   protected void checkKey(Key key) throws InvalidKeyException {
      if (!(key instanceof PKCS11SecretKey)) {
         throw new InvalidKeyException(PKCS11JCELogFacility.getString("CP_InvalidKeyType", new Object[] {"Cast3", key.getClass().getName(), (secretKeyClass != null ? secretKeyClass : (secretKeyClass = loadClass("com.pribenix.pkcs.pkcs11.jce.PKCS11SecretKey"))).getName()}));
      }
   }

   static Class loadClass(String string) {
      try {
         return Class.forName(string);
      } catch (ClassNotFoundException classNotFoundException) {
         throw new NoClassDefFoundError(classNotFoundException.getMessage());
      }
   }

   /**
    * The same block size of 8 is reported whichever of the three mechanisms is in use.
    */
   protected int engineGetBlockSize() {
      return 8;
   }

   static {
      ECB_MECHANISM = isSupp(MECHANISM_TYPE[0]) ? new PKCS11Mechanism(MECHANISM_TYPE[0], null) : null;
      CBC_MECHANISM = isSupp(MECHANISM_TYPE[1]) ? new PKCS11Mechanism(MECHANISM_TYPE[1], null) : null;
      CBC_PAD_MECHANISM = isSupp(MECHANISM_TYPE[2]) ? new PKCS11Mechanism(MECHANISM_TYPE[2], null) : null;
   }
}
