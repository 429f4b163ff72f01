/*
 * Represents a token object reached through a native session by its integer handle. Its operations
 * run natively, and an attribute read wraps the raw native value in a PKCS11Attribute.
 */
package com.pribenix.pkcs.pkcs11.nat;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Object;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

public class NativePKCS11Object extends PKCS11Object {
   protected NativePKCS11Session session;
   protected int objectID;

   protected NativePKCS11Object(NativePKCS11Session session, int objectID) {
      this.session = session;
      this.objectID = objectID;
   }

   /**
    * Equality and the hash both use only the handle, so two objects with the same handle compare
    * equal even when they come from different sessions.
    */
   public boolean equals(Object o) {
      try {
         NativePKCS11Object otherObject = (NativePKCS11Object)o;
         if (this.objectID != otherObject.objectID) {
            return false;
         } else {
            return true;
         }
      } catch (ClassCastException ex) {
         return false;
      }
   }

   public int hashCode() {
      return this.objectID;
   }

   public PKCS11Session getSession() {
      return this.session;
   }

   public native PKCS11Object copy(int[] attributeTypes, Object[] attributeValues) throws PKCS11Exception;
   public native void destroy() throws PKCS11Exception;
   public native int size() throws PKCS11Exception;
   public native void setAttribute(PKCS11Attribute attribute) throws PKCS11Exception;
   /**
    * Pairs the requested attribute type with the value returned by the native side.
    */
   public PKCS11Attribute getAttribute(int attributeType) throws PKCS11Exception {
      return new PKCS11Attribute(attributeType, this.getAttributeNative(attributeType));
   }

   private native Object getAttributeNative(int attributeType) throws PKCS11Exception;
}
