/*
 * Represents a DSA or ECDSA signature as an ASN.1 sequence of two integers, r at index 0 and s at
 * index 1. Static helpers convert between that encoded form and a raw form in which r's bytes are
 * followed by s's: getAsnECDSASignature builds the encoding from raw input, and
 * getRawECDSASignature, given a width from getPointOrderSize, renders r and s at that width and
 * joins them, r first.
 */
package com.pribenix.security;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.BigIntegerUtils;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;

import javax.security.interfaces.ECKey;

/**
 * ASN representation of DSA and ECDSA signatures.
 *
 */
public class DSAAsnSignature extends AsnSequence {
  
    /** Component naming */
  public final static String
      R		       = "r",
      S		       = "s";


  /**
   * Both members use the same integer class, loaded when the first entry is built and reused for
   * the second.
   */
  private final static AsnMember[]	info = {
    new AsnMember (DSAAsnSignature.integerClass != null ? DSAAsnSignature.integerClass :
    (integerClass = loadClass("com.pribenix.asn.AsnInteger")), R, false),
    new AsnMember (DSAAsnSignature.integerClass != null ? DSAAsnSignature.integerClass :
    (integerClass = loadClass("com.pribenix.asn.AsnInteger")), S, false)
  };
    static Class integerClass;

  public DSAAsnSignature () {
    super (info);
  }
  
  public DSAAsnSignature (BigInteger r, BigInteger s) {
    super (info);
    setValue (0, new AsnInteger(r));
    setValue (1, new AsnInteger(s));
  }
   static Class loadClass (String className) {
      try {
          return Class.forName (className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError (e.getMessage());
      }
  }

  /**
   * Input that already decodes is returned unchanged; otherwise it is split in half, so 64 bytes
   * give r from the first 32 and s from the last 32, both read as non-negative.
   */
  public static final byte[] getAsnECDSASignature (byte[] signature)
      throws AsnException {
    // Try to decode
    try {
      new DSAAsnSignature().decode(signature, 2);
      return signature;
    } catch (AsnException e) {
    }
    // Not ASN encoded: the raw signature is r followed by s
    int	len = signature.length/2;
    BigInteger	r = new BigInteger (1, ArrayUtils.subarray(signature,0, len));
    BigInteger	s = new BigInteger
      (1, ArrayUtils.subarray(signature, len, len));
    return new DSAAsnSignature(r, s).encode(2);
  }
  
  /**
   * Walks back from the last byte past zero bytes and returns the count up to the last non-zero
   * one: {1, 7, 0, 0} gives 2.
   */
  public static final int getPointOrderSize (ECKey key) {
    byte[] order = key.getParams().getPointOrder();
    int len;
    for (len = order.length - 1; order[len] == 0; len--);
    return len+1;
  }
  
  public BigInteger getR () {
    return ((AsnInteger) getValue (0)).getBigInteger();
  }

  /**
   * On a decode failure the error is logged at level 5 and the input is returned as it is.
   */
  public static final byte[] getRawECDSASignature (byte[] m_signature, int order_size) {
    try {
      DSAAsnSignature	sig = new DSAAsnSignature();
      sig.decode (m_signature, 2);
      return ArrayUtils.concatenate (BigIntegerUtils.byteArray(sig.getR(), order_size),
      				     BigIntegerUtils.byteArray(sig.getS(), order_size));
    } catch (AsnException e) {
      StaticLog.write (SecurityLogFacility.getFacility(), 5, e);
    }
    return m_signature;
  }
  
  public BigInteger getS () {
    return ((AsnInteger) getValue (1)).getBigInteger();
  }
  
}
