package com.pribenix.asn;

import com.pribenix.utils.Indent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * This class represents the length octet(s) of a BER encoded value.
 * It is used internally to decode and encode lengths.
 */
class AsnLen implements Serializable {

    /**
     * Represents a length encoded as long form.
     */
   final static int LEN_LONG = 0x080;   

    /**
     * Length octet: mask to obtain number of length octets in length.
     */
   final static int LEN_MASK = 0x07f;

    /**
     * Signifies an indefinite length.
     */
   final static int INDEFINITE_LENGTH = 0x080; 

    /**
     * Stored length value.
     */
   private long length;

    /**
     * Number of octets read in during decode.
     */
   private int read = -1;

   /**
    * Original octets that represent length.
    */
   private int[] originalBytes;

    /**
     * Constructs a length using the given value.
     *
     * @param length The length.
     */
   AsnLen(int length) {
      // read stays -1 here, so read - 1 is never above count and long form is always minimal.
      this.length = length;
   }

    /**
     * Constructs a length using the given value.
     *
     * @param length The length.
     */
   AsnLen(long length) {
      this.length = length;
   }

    /**
     * Creates a length by reading it from the given stream.
     *
     * @param stream to get the length from
     * @param scheme    encoding scheme, i.e. BER, DER, etc.
     * @exception AsnException, IOException
     */
   AsnLen(InputStream stream, int scheme) throws IOException {
      // b0 is 1st octet.
      int b0 = stream.read();
      // read counts every octet consumed, including this first one.
      read = 1;
      if (b0 < 0)
         throw new AsnException(AsnLogFacility.getString("Asn_Exception21"));
      if (b0 == INDEFINITE_LENGTH) {
         // Indefinite length is not allowed for scheme 2.
         if (scheme == 2) {
            throw new AsnException(AsnLogFacility.
                                   getString("Asn_Exception22"));
         }
         length = -1;
         return;
      }

      // With the high bit set, the low 7 bits give the number of length octets that follow.
      if ((b0 & LEN_LONG) != 0) {
         // Long form.
         int len = b0 & LEN_MASK;
         // A long holds at most 8 octets. With 8 octets and a leading bit set, the shift reaches
         // the sign bit and gives a negative length.
         if (len > 8) {
            throw new AsnException(AsnLogFacility.
                                   getString("Asn_Exception23"));
         }
         int b, i;
         // The leading octet and the octets that follow are kept so that encode can write back the
         // exact same bytes.
         originalBytes = new int[len + 1];
         originalBytes[0] = LEN_LONG | len;
         for (i = 1; i <= len; i++) {
            b = stream.read();
            ++read;
            originalBytes[i] = b;
            if (b < 0) {
               throw new AsnException(AsnLogFacility.
                                      getString("Asn_Exception21"));
            }
            // The octets are accumulated big-endian: 0x82 0x01 0x00 gives 256 with read = 3.
            length = (length << 8) | b;
         }
      } else {
         // Short form.
         length = b0;
      }
   }

    /**
     * Decodes a EOC (end of encoding) from the given stream.
     *
     * @param stream to get the length from
     * @exception AsnException, IOException
     */
   void decodeEOC(InputStream stream) throws IOException {
      // An EOC is valid only after an indefinite length and must be two zero octets. A missing
      // second octet fails as not zero.
      if (length != -1)
         throw new AsnException(AsnLogFacility.getString("Asn_Exception24"));
      int b0, b1;
      b0 = stream.read();
      if (b0 == -1)
         throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
      if (b0 != 0)
         throw new AsnException(AsnLogFacility.getString("Asn_Exception25"));
      if ((b1 = stream.read()) != 0)
         throw new AsnException(AsnLogFacility.getString("Asn_Exception25"));
      read += 2;
   }
    
    /**
     * Encode the length to the given stream.
     *
     * @param stream to write the length to
     * @param scheme    encoding scheme, i.e. BER, DER, etc.
     * @return The number of bytes written to the <code>OutputStream</code>.
     * @exception AsnException, IOException
     */
   long encode(OutputStream stream, int scheme) throws IOException {
      if (length < 0) {
         // Indefinite length is not allowed for scheme 2.
         if (scheme == 2) {
            throw new AsnException(AsnLogFacility.
                                   getString("Asn_Exception22"));
         }
         // The contents written after this must end with encodeEOC.
         stream.write(INDEFINITE_LENGTH);
         return 1;
      } else if (length < 128) {
         // Short form.
         if (originalBytes != null && originalBytes.length > 0) {
            for (int i = 0; i < originalBytes.length; i++)
               stream.write((byte)originalBytes[i]);
            return originalBytes.length;
         }
         stream.write((byte)length);
         return 1;
      } else {
         // Long form.
         int count = 0;  // num. significant bytes.(1st octet)
         // This counts the significant octets: 300 is 0x01 0x2C, so count is 2.
         for (long len = length; len > 0; len = len >>> 8)
            count++;
         // If the number of octets originally is greater than the number
         // required now, then just encode the length as is.
         if ((read - 1) > count) {
            stream.write(LEN_LONG + read - 1);
            for (int i = 0; i < (read - 1 - count); i++) { // Write out padding
               stream.write(0x00); // Zeroes
            }
         } else {
            stream.write(LEN_LONG + count);
         }
         // The most significant octet is written first.
         for (int i = 0, shift = (count - 1) * 8; i < count; i++, shift -= 8) {
            stream.write((byte)(length >> shift));
         }
         // see above, return how many should be reported
         if ((read - 1) > count)
            return read;

         return 1 + count;
      }
   }

   /**
    * Encode the length to the given byte array at the specified offset.
    *
    * @param buf to write length to
    * @param offset    offset within the buffer
    * @param scheme    encoding scheme, i.e. BER, DER, etc.
    * @exception AsnException
    */
   void encode(byte[] buf, int offset, int scheme)
      throws AsnException {
      // The buffer must have size(scheme) bytes free from offset; nothing reports how many were
      // written.
      if (length < 0) {
         // Indefinite length is not allowed for scheme 2.
         if (scheme == 2) {
            throw new AsnException(AsnLogFacility.
                                   getString("Asn_Exception22"));
         }
         buf[offset] = (byte)INDEFINITE_LENGTH;
      } else if (length >= 128) {
         // Long form.
         int count = 0;  // num. significant bytes.(1st octet)
         for (long len = length; len > 0; len = len >>> 8)
            count++;
         // If the number of octets originally is greater than the number
         // required now, then just encode the length as is.
         if ((read - 1) > count) {
            buf[offset++] = (byte)(LEN_LONG + read - 1);
            for (int i = 0; i < (read - 1 - count); i++) {  // Write out padding
               buf[offset++] = 0x00;   // Zeroes
            }
         } else {
            buf[offset++] = (byte)(LEN_LONG + count);
         }
         for (int i = 0, shift = (count - 1) * 8; i < count; i++, shift -= 8) {
            buf[offset++] = (byte)(length >> shift);
         }
      } else {
         // Short form.
         if (originalBytes != null && originalBytes.length > 0) {
            // offset is stepped back one because the loop pre-increments, so the first original
            // octet lands at offset.
            offset--;
            for (int i = 0; i < originalBytes.length; i++)
               buf[++offset] = (byte)originalBytes[i];
         } else {
            buf[offset] = (byte)length;
         }
      }
   }

   /**
    * Encodes a EOC (end of encoding) to the given stream.
    *
    * @param stream to write end of encoding to
    * @exception IOException
    */
   long encodeEOC(OutputStream stream) throws IOException {
      if (length != -1)
         throw new AsnException(AsnLogFacility.getString("Asn_Exception24"));
      stream.write(0);
      stream.write(0);
      return 2L;
   }

   /**
    * @return A hash code for this <code>AsnLen</code>.
    */
   public int hashCode() {
      return (int)(length + length >>> 32);
   }

   /**
    * Helper function to print with white space
    */
   private String indent(int level) {
      return Indent.indent(level); 
   }

   /**
    * @return The stored length.
    */
   long length() {
      return length;
   }

   /**
    * @return the number of bytes read during a decode. If this 
    *         <code>AsnLen</code> was constructed with a abstract length value,
    *         this method will return -1, since such values do not need
    *         to be read in from a stream.
    */
   int numRead() {
      return read;
   }

    /**
     * Return the number of octets for this length when encoded.
     *
     * @param scheme    encoding scheme, i.e. BER, DER, etc.
     * @return length of this length when encoded
     * @exception AsnException
     */
   int size(int scheme) throws AsnException {
      // This must return the same count that encode writes, because callers size buffers and
      // lengths from it.
      if (length < 0) {
         // Indefinite length is not allowed for scheme 2.
         if (scheme == 2) {
            throw new AsnException(AsnLogFacility.
                                   getString("Asn_Exception22"));
         }
         return 1;
      } else if (length < 128) {
         // Short form.
         if (originalBytes != null)
            return originalBytes.length;
         return 1;
      } else {
         // Long form.
         int count = 0;  // num. significant bytes.
         for (long len = length; len > 0; len = len >>> 8)
            count++;

         // If the number of octets originally is greater than the number
         // required now, then just encode the length as is.
         if ((read - 1) > count) {
            // read already includes the leading octet, so it equals the full padded size.
            return read;
         } else {
            return 1 + count;
         }
      }
   }

    /**
     * String representation of this object.
     *
     * @return A human readable representation of this object.
     */
   public String toString() {
      return toString(0);
   }

    /**
     * String representation of this object.
     *
     * @param indentLevel Amount of pre-indenting white space to include before
     *                    every line of the text.
     * @return A human readable representation of this object.
     */
   String toString(int indentLevel) {
      String s = indent(indentLevel);
      return s + "(" + length + ")";
   }
}
