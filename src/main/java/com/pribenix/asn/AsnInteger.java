package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * This class describes an ASN INTEGER. An INTEGER is represented
 * as a BigInteger object.
 *
 * @see java.math.BigInteger
 */
public class AsnInteger extends AsnPrimitive {

   /* The integer value represented by this AsnInteger. */
   protected BigInteger val = null;

   /**
    * Default constructor.
    */
   public AsnInteger() {
      // All constructors chain here so the default INTEGER tag is always set.
      super(AsnTag.TagInteger);
   }

   /**
    * Constructs an AsnInteger using the given integer value.
    * @param val   integer to be used for initialization
    */
   public AsnInteger(int val) {
      this();
      setInt(val);
   }

   /**
    * Constructs an AsnInteger using the given sign and byte array.
    * 
    * @param signum    integer representing the sign
    * @param val       array of bytes
    * @see java.math.BigInteger
    */
   public AsnInteger(int signum, byte[] val) {
      this();
      // The magnitude is big-endian and unsigned, and signum must be -1, 0 or 1.
      this.val = new BigInteger(signum, val);
   }

   /**
    * Constructs an AsnInteger using the given integer value.
    * @param val   integer value to be used for initialization
    */
   public AsnInteger(Integer val) {
      this();
      // The Integer is unboxed, so null throws NullPointerException.
      setInt(val);
   }
   
   /**
    * Constructs an AsnInteger using the given integer value.
    * @param val   integer value to be used for initialization
    */
   public AsnInteger(BigInteger val) {
      this();
      // A null value is stored as given; encode, equals and hashCode then throw
      // NullPointerException.
      this.val = val;
   }

   /**
    * Constructs an AsnInteger using the given byte array value.
    * @param val   byte array to be used for initialization
    */
   public AsnInteger(byte[] val) {
      this();
      // The bytes are read as an unsigned magnitude, so {0xFF} gives 255, whereas decode reads the
      // same octet as -1.
      this.val = new BigInteger(1, val);
   }

   /**
    * Decode this AsnInteger from the given <code>InputStream</code>.
    * 
    * @param in    inputstream containing the AsnInteger
    * @param tag   ASN tag for the object
    * @param scheme    encoding scheme, i.e. BER, DER, etc.
    * @exception AsnException, IOException
    */
   long decode(InputStream in, AsnTag tag, int scheme)
         throws IOException {
      AsnLen len = new AsnLen(in, scheme);
      // An INTEGER needs at least one content octet. An indefinite length (-1) is rejected inside
      // readContents as negative.
      if (len.length() == 0)
         throw new AsnException(AsnLogFacility.getString("Asn_InvLen"));
      byte[] num = readContents(in, len.length());
      // Contents are two's complement, big-endian: {0xFF} gives -1 and {0x00,0xFF} gives 255.
      val = new BigInteger(num);
      // The count covers the length octets and contents only; the tag is not included.
      return len.numRead() + len.length();
   }

   /**
    * Reads the given number of content octets from the stream, growing the
    * buffer only as the octets arrive.
    */
   private static byte[] readContents(InputStream in, long length)
         throws IOException {
      if (length < 0)
         throw new AsnException(AsnLogFacility.getString("Asn_Exception22"));
      if (length > Integer.MAX_VALUE)
         throw new AsnException(AsnLogFacility.getString("Asn_Exception23"));
      int remaining = (int)length;
      // The chunk is capped at 8192 bytes so a huge declared length allocates nothing up front.
      // Memory grows only with octets actually received.
      byte[] chunk = new byte[Math.min(remaining, 8192)];
      ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
      while (remaining > 0) {
         // read may return fewer bytes than asked, so the loop runs until the declared count
         // arrives.
         int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
         if (n < 0)
            throw new AsnException(AsnLogFacility.
                                   getString("Asn_PrematureEOF"));
         buf.write(chunk, 0, n);
         remaining -= n;
      }
      return buf.toByteArray();
   }

   /**
    * Encode this AsnInteger to the given <code>OutputStream</code> using the
    * given tag if required.
    * 
    * @param out    outputstream on which to save the AsnInteger
    * @param tag   tag for the object
    * @param scheme    encoding scheme, i.e. DER, BER, etc.
    * @exception AsnException, IOException
    */
   long encode(OutputStream out, AsnTag tag, int scheme)
         throws IOException {
      // The tag is used directly, so callers must pass one; unlike encodedLength, there is no
      // default.
      long written = tag.encode(out);
      // This gives the minimal two's complement form: 128 becomes {0x00,0x80} and -128 becomes
      // {0x80}, which decode reads back unchanged.
      byte[] octets = val.toByteArray();
      // A fresh AsnLen has read = -1, so a long-form length always uses the minimal number of
      // octets.
      written += new AsnLen(octets.length).encode(out, scheme);
      out.write(octets);
      return written += octets.length;
   }
   
   /**
    * Compute encoded length of this object using the given scheme.
    * @param tag tag to use or null.
    * @return length of this object.
    */
   long encodedLength(AsnTag tag, int scheme)
         throws AsnException {
      if (tag == null)
         tag = defaultTag;

      byte[] octets = val.toByteArray();

      // This must match the byte count written by encode.
      return tag.size(scheme) + 
             new AsnLen(octets.length).size(scheme) +
             octets.length;
   }

  /**
   * Compares this AsnInteger to the given one.
   */
   public boolean equals(AsnInteger object) {
      // Only values are compared, not tags. A null argument throws NullPointerException.
      return val.equals(object.val);
   }
  
   /**
    * Override generic <code>Object</code> equality test.
    * Return true if the given argument is an AsnInteger object 
    * and its value is equal to this AsnInteger's.
    *
    * @param object the reference object with which to compare.
    */
   public boolean equals(Object object) {
      if (!(object instanceof AsnInteger)) {
         return false;
      }
      return equals((AsnInteger)object);
   } 

   /**
    * Returns the underlying BigInteger.
    */
   public BigInteger getBigInteger() {
      return val;
   }

   /**
    * Returns the integer value held by this AsnInteger.
    */
   public int getInt() {
      // Only the low 32 bits are kept, so 2^32 + 5 returns 5.
      return val.intValue();
   }

   /**
    * Returns a hash code for this Object.  
    */
   public int hashCode() {
      return val.hashCode();
   }

   /**
    * Sets this AsnInteger to the given BigInteger value.
    *
    * @param value the BigInteger value to use
    */
   public void setBigInteger(BigInteger value) {
      val = value;
   }

   /**
    * Sets this AsnInteger to the given integer value.
    *
    * @param value the integer value to use
    */
   public void setInt(int value) {
      val = BigInteger.valueOf(value);
   }

   /**
    * Returns this AsnInteger using the specified indentation level.
    *
    * @param indentLevel the number of pre-indenting spaces
    * @return this AsnInteger in new String form
    */
   public String toString(int indentLevel) {
      String s = AsnTag.TagInteger.toString(indentLevel);
      // Fewer than 64 bits always fits in a long, so the value prints in decimal. Larger values
      // print as hex two's complement octets.
      if (val.bitLength() < 64) {
         s += "(" + val.longValue() + ")";
      } else {
         s += "(" + ArrayUtils.toHex(indentLevel + 2, val.toByteArray()) + 
              AsnObject.lineSeparator + Indent.indent(indentLevel) + ")";
      }
      return s;
   }
}
