/*
 * Represents an open session on a native slot, identified by its integer session handle, and
 * carries out every cryptographic and object operation natively. The operations follow the PKCS#11
 * pattern: an Init call picks a mechanism, its parameter and a key, and then either one
 * single-part call or a run of Update calls ended by Final completes the work on the same session.
 * Byte data is passed as an array with an offset and a length, and object templates are passed as
 * a type array and a value array.
 */
package com.pribenix.pkcs.pkcs11.nat;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.PKCS11SessionInfo;
import com.pribenix.pkcs.pkcs11.PKCS11Slot;

/**
 * The native implementation of Session
 *
 */
public class NativePKCS11Session extends PKCS11Session {
   protected NativePKCS11Slot slot;
   protected int sessionID;

   protected NativePKCS11Session(NativePKCS11Slot slot, int sessionID) {
      this.slot = slot;
      this.sessionID = sessionID;
   }

   public boolean equals(Object o) {
      try {
         NativePKCS11Session otherSession = (NativePKCS11Session)o;
         // Two sessions are equal only when both the handle and the slot match. hashCode uses the
         // handle alone, which still agrees with equals because equal sessions share a handle.
         if (this.sessionID == otherSession.sessionID && this.slot.equals(otherSession.slot)) {
            return true;
         } else {
            return false;
         }
      } catch (ClassCastException ex) {
         return false;
      }
   }

   public int hashCode() {
      return this.sessionID;
   }

   public PKCS11Slot getSlot() {
      return this.slot;
   }

   public native void close() throws PKCS11Exception;
   public native PKCS11SessionInfo getInfo() throws PKCS11Exception;
   public native byte[] getOperationState() throws PKCS11Exception;
   /**
    * Restores a state saved by getOperationState, and the two keys supply the encryption and
    * authentication keys that the saved operations were using.
    */
   public native void setOperationState(byte[] state, PKCS11Object encryptionKey, PKCS11Object authenticationKey) throws PKCS11Exception;
   /**
    * The flag chooses between the security officer and the normal user. The PIN is a char array,
    * which the caller can overwrite after use, unlike a String.
    */
   public native void login(boolean securityOfficer, char[] pin) throws PKCS11Exception;
   public native void logout() throws PKCS11Exception;
   public native void initPIN(char[] pin) throws PKCS11Exception;
   public native void setPIN(char[] oldPin, char[] newPin) throws PKCS11Exception;
   /**
    * encryptInit must come first. After it, encrypt handles all the input in one call, or
    * encryptUpdate is called once per chunk and encryptFinal ends the operation, and the two
    * styles are not mixed within one operation.
    */
   public native void encryptInit(int mechanism, Object parameter, PKCS11Object key) throws PKCS11Exception;
   public native int encrypt(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws PKCS11Exception;
   public native int encryptUpdate(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws PKCS11Exception;
   public native int encryptFinal(byte[] out, int outOff) throws PKCS11Exception;
   public native void decryptInit(int mechanism, Object parameter, PKCS11Object key) throws PKCS11Exception;
   public native int decrypt(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws PKCS11Exception;
   public native int decryptUpdate(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws PKCS11Exception;
   public native int decryptFinal(byte[] out, int outOff) throws PKCS11Exception;
   /**
    * digestKey feeds a key's value into a digest that is already running, between digestInit and
    * digestFinal, alongside any digestUpdate calls.
    */
   public native void digestInit(int mechanism, Object parameter) throws PKCS11Exception;
   public native int digest(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws PKCS11Exception;
   public native void digestUpdate(byte[] in, int inOff, int inLen) throws PKCS11Exception;
   public native void digestKey(PKCS11Object key) throws PKCS11Exception;
   public native int digestFinal(byte[] out, int outOff) throws PKCS11Exception;
   public native void signInit(int mechanism, Object parameter, PKCS11Object key) throws PKCS11Exception;
   public native int sign(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws PKCS11Exception;
   public native void signUpdate(byte[] in, int inOff, int inLen) throws PKCS11Exception;
   public native int signFinal(byte[] out, int outOff) throws PKCS11Exception;
   public native void signRecoverInit(int mechanism, Object parameter, PKCS11Object key) throws PKCS11Exception;
   public native int signRecover(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws PKCS11Exception;
   public native void verifyInit(int mechanism, Object parameter, PKCS11Object key) throws PKCS11Exception;
   /**
    * The verification result comes back as a boolean, and the signature is given with its own
    * offset and length.
    */
   public native boolean verify(byte[] in, int inOff, int inLen, byte[] signature, int sigOff, int sigLen) throws PKCS11Exception;
   public native void verifyUpdate(byte[] in, int inOff, int inLen) throws PKCS11Exception;
   public native boolean verifyFinal(byte[] signature, int sigOff, int sigLen) throws PKCS11Exception;
   public native void verifyRecoverInit(int mechanism, Object parameter, PKCS11Object key) throws PKCS11Exception;
   public native int verifyRecover(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws PKCS11Exception;
   /**
    * Each combined call advances two operations at once, so both must already have been started
    * with their Init calls on this session.
    */
   public native int digestEncryptUpdate(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws PKCS11Exception;
   public native int decryptDigestUpdate(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws PKCS11Exception;
   public native int signEncryptUpdate(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws PKCS11Exception;
   public native int decryptVerifyUpdate(byte[] in, int inOff, int inLen, byte[] out, int outOff) throws PKCS11Exception;
   /**
    * New key objects take their attributes from the template arrays, and the key pair call takes
    * separate templates for the public and the private half.
    */
   public native PKCS11Object generateKey(int mechanism, Object parameter, int[] attributeTypes, Object[] attributeValues) throws PKCS11Exception;
   public native PKCS11Object[] generateKeyPair(int mechanism, Object parameter, int[] publicTypes, Object[] publicValues, int[] privateTypes, Object[] privateValues) throws PKCS11Exception;
   public native int wrapKey(int mechanism, Object parameter, PKCS11Object wrappingKey, PKCS11Object key, byte[] out, int outOff) throws PKCS11Exception;
   public native PKCS11Object unwrapKey(int mechanism, Object parameter, PKCS11Object unwrappingKey, byte[] wrappedKey, int off, int len, int[] attributeTypes, Object[] attributeValues) throws PKCS11Exception;
   public native PKCS11Object deriveKey(int mechanism, Object parameter, PKCS11Object baseKey, int[] attributeTypes, Object[] attributeValues) throws PKCS11Exception;
   public native void seedRandom(byte[] seed, int off, int len) throws PKCS11Exception;
   public native void generateRandom(byte[] out, int off, int len) throws PKCS11Exception;
   public native boolean getFunctionStatus() throws PKCS11Exception;
   public native void cancelFunction() throws PKCS11Exception;
   public native PKCS11Object createObject(int[] attributeTypes, Object[] attributeValues) throws PKCS11Exception;
   /**
    * A search runs in three steps: findObjectsInit with a matching template, findObject called
    * repeatedly, then findObjectsFinal before another search can start.
    */
   public native void findObjectsInit(int[] attributeTypes, Object[] attributeValues) throws PKCS11Exception;
   public native PKCS11Object findObject() throws PKCS11Exception;
   public native void findObjectsFinal() throws PKCS11Exception;
}
