/*
 * Represents one slot of the shared native module, identified by its slot number, and runs slot,
 * token and mechanism queries and session opening natively. Two slots are equal only when both the
 * slot number and the module match.
 */
package com.pribenix.pkcs.pkcs11.nat;

import com.pribenix.pkcs.pkcs11.PKCS11;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11MechanismInfo;
import com.pribenix.pkcs.pkcs11.PKCS11Notifyable;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.PKCS11Slot;
import com.pribenix.pkcs.pkcs11.PKCS11SlotInfo;
import com.pribenix.pkcs.pkcs11.PKCS11TokenInfo;

/**
 * Native implementation of a Slot.
 *
 */
public class NativePKCS11Slot extends PKCS11Slot {
   static {
      // The native initialize runs when the class loads, so the bridge library must already be
      // loaded, as the NativePKCS11 constructor does. If it is not, linking fails with an
      // UnsatisfiedLinkError.
      initialize();
   }
   
   protected NativePKCS11 pkcs11;
   protected long slotID;
   private static native void initialize();

   protected NativePKCS11Slot(NativePKCS11 pkcs11, long slotID) {
      this.pkcs11 = pkcs11;
      this.slotID = slotID;
   }

   public boolean equals(Object o) {
      try {
         NativePKCS11Slot otherSlot = (NativePKCS11Slot)o;
         if (this.slotID == otherSlot.slotID && this.pkcs11.equals(otherSlot.pkcs11)) {
            return true;
         } else {
            return false;
         }
      } catch (ClassCastException ex) {
         return false;
      }
   }

   public int hashCode() {
      // Only the low 32 bits of the slot number are kept, so 4294967301 hashes to 5, and equal
      // slots still hash alike.
      return (int)this.slotID;
   }

   public PKCS11 getPKCS11() {
      return this.pkcs11;
   }

   public native PKCS11SlotInfo getInfo() throws PKCS11Exception;
   public native PKCS11TokenInfo getTokenInfo() throws PKCS11Exception;
   public native int[] getMechanismList() throws PKCS11Exception;
   public native PKCS11MechanismInfo getMechanismInfo(int mechanism) throws PKCS11Exception;
   public native void initToken(char[] pin, String label) throws PKCS11Exception;
   public native PKCS11Session openSession(int flags, PKCS11Notifyable notify, Object application) throws PKCS11Exception;
   public native void closeAllSessions() throws PKCS11Exception;
}
