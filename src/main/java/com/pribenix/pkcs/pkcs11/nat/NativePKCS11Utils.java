/*
 * Provides helpers for PKCS#11 date and time byte fields, for zeroing byte arrays, and for a
 * reentrant lock. A date is eight ASCII digits for year, month and day, and a time adds hour,
 * minute and second plus two trailing zero characters. Parsing reads digits at fixed positions in
 * the JVM's default time zone.
 */
package com.pribenix.pkcs.pkcs11.nat;

import com.pribenix.utils.CharUtils;
import com.pribenix.utils.StaticLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NativePKCS11Utils {
   private static final SimpleDateFormat date_fmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
   /**
    * The quoted 00 is literal text, so the result has 16 characters: fourteen digits for date and
    * time, then two zeros.
    */
   private static final SimpleDateFormat time_fmt = new SimpleDateFormat("yyyyMMddHHmmss'00'", Locale.US);

   private NativePKCS11Utils() {
   }

   private static byte[] formatDate(Date d) {
      return CharUtils.utf8Encode(date_fmt.format(d).toCharArray());
   }

   private static Date parseDate(byte[] b) throws UnsupportedEncodingException {
      Calendar cal = Calendar.getInstance();
      // Reads bytes 0-3, 4-5 and 6-7 as year, month and day, and subtracts one from the month
      // because Calendar months start at zero. An array shorter than eight bytes throws an index
      // exception, and a non-digit throws a NumberFormatException.
      cal.set(Integer.parseInt(new String(b, 0, 4, "ISO_8859-1")), Integer.parseInt(new String(b, 4, 2, "ISO_8859-1")) - 1, Integer.parseInt(new String(b, 6, 2, "ISO_8859-1")));
      return cal.getTime();
   }

   private static byte[] formatTime(Date d) {
      return CharUtils.utf8Encode(time_fmt.format(d).toCharArray());
   }

   private static Date parseTime(byte[] b) throws UnsupportedEncodingException {
      Calendar cal = Calendar.getInstance();
      // Hour, minute and second come from bytes 8-9, 10-11 and 12-13, and any bytes after that,
      // such as the two trailing zeros, are ignored.
      cal.set(Integer.parseInt(new String(b, 0, 4, "ISO_8859-1")), Integer.parseInt(new String(b, 4, 2, "ISO_8859-1")) - 1, Integer.parseInt(new String(b, 6, 2, "ISO_8859-1")), Integer.parseInt(new String(b, 8, 2, "ISO_8859-1")), Integer.parseInt(new String(b, 10, 2, "ISO_8859-1")), Integer.parseInt(new String(b, 12, 2, "ISO_8859-1")));
      return cal.getTime();
   }

   private static void wipeBytes(byte[] b) {
      for(int i = 0; i < b.length; ++i) {
         b[i] = 0;
      }

   }

   private static class Mutex {
      /**
       * Holds the owning thread, or null when the mutex is free. l_cnt counts the locks taken
       * beyond the first, so it is 0 while the mutex is held once.
       */
      private Thread locked;
      private int l_cnt;

      /**
       * The lock is reentrant: a thread that locks three times leaves l_cnt at 2 and must unlock
       * three times. Other threads wait until locked is cleared, and an interrupt during the wait
       * returns false without taking the lock.
       */
      private synchronized boolean lock() {
         if (this.locked != null) {
            if (Thread.currentThread().equals(this.locked)) {
               ++this.l_cnt;
               StaticLog.write(NativePKCS11LogFacility.getFacility(), 7, "P11_RecursiveLock", new Object[]{this.name(), new Integer(this.l_cnt)});
               return true;
            }

            try {
               StaticLog.write(NativePKCS11LogFacility.getFacility(), 7, "P11_WaitForLock", new Object[]{this.name()});

               while(this.locked != null) {
                  this.wait();
               }
            } catch (InterruptedException ex) {
               StaticLog.write(NativePKCS11LogFacility.getFacility(), 2, ex);
               return false;
            }
         }

         StaticLog.write(NativePKCS11LogFacility.getFacility(), 7, "P11_LockingMutex", new Object[]{this.name()});
         this.locked = Thread.currentThread();
         return true;
      }

      private synchronized boolean unlock() {
         if (this.locked == null) {
            StaticLog.write(NativePKCS11LogFacility.getFacility(), 2, "P11_NotLocked", new Object[]{this.name()});
            return false;
         } else if (!Thread.currentThread().equals(this.locked)) {
            StaticLog.write(NativePKCS11LogFacility.getFacility(), 2, "P11_LockByOther", new Object[]{this.name(), this.locked.getName(), new Integer(this.l_cnt)});
            return false;
         } else {
            StaticLog.write(NativePKCS11LogFacility.getFacility(), 7, "P11_UnlockingMutex", new Object[]{this.name(), new Integer(this.l_cnt)});
            if (this.l_cnt > 0) {
               --this.l_cnt;
               return true;
            } else {
               // Only the last unlock frees the mutex and wakes one waiter, which then rechecks
               // locked in its wait loop.
               this.locked = null;
               this.notify();
               return true;
            }
         }
      }

      private String name() {
         return Integer.toString(System.identityHashCode(this));
      }

      Mutex() {
      }
   }
}
