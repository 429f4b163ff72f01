/*
 * Implements RSA encryption and decryption on a PKCS#11 token. Update calls only append input to a
 * private byte buffer, and the whole buffer goes to the session's encrypt or decrypt call in
 * engineDoFinal. The mechanism is CKM_RSA_PKCS when the token supports it, otherwise
 * CKM_RSA_X_509, and the padding name can switch between them. The session is activated lazily on
 * first use and normally released after the final call, which also empties the buffer.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;

public class RSACipher
    extends PKCS11Cipher {

  public RSACipher() {
    super(ALGORITHM);
    // Prefers the PKCS mechanism. If the token supports neither type, mechanism stays null.
    mechanism = (PKCS_MECHANISM != null ? PKCS_MECHANISM : RAW_MECHANISM);
  }

  public RSACipher(PKCS11Session session) {
    super(ALGORITHM, session);
    mechanism = (PKCS_MECHANISM != null ? PKCS_MECHANISM : RAW_MECHANISM);
  }

  // CKM_RSA_PKCS, CKM_RSA_X_509
  static final int [] MECHANISM_TYPE = {
      1,
      3
  };

  // CKF_ENCRYPT | CKF_DECRYPT
  static final int MECHANISM_FLAG = 768;

  /**
   * Evaluated once at class load. It is null when PKCS11Cipher.isSupp reports type 3 unavailable,
   * and engineSetPadding relies on that null to reject NoPadding.
   */
  private static final PKCS11Mechanism RAW_MECHANISM = (PKCS11Cipher.isSupp
      (3)) ?
      new PKCS11Mechanism(3, null) :
      null;

  private static final PKCS11Mechanism PKCS_MECHANISM = (PKCS11Cipher.isSupp
      (1)) ?
      new PKCS11Mechanism(1, null) :
      null;

  private static final String ALGORITHM = "RSA";

  private static final String NO_PADDING = "NoPadding";
  private static final String PKCS_PADDING = "PKCS1Padding";
  private static final String PKCS_02_PADDING = "PKCS1_02Padding";

  private static final byte[] empty = new byte [0];

  /**
   * Holds every byte passed to update since the last final. It points back to the shared empty
   * array whenever it is reset.
   */
  private byte [] buffer = empty;


  /**
   * Accepts either token key class, so one instance can encrypt or decrypt with a public or a
   * private key. The error message lists both accepted class names, which are looked up by name
   * once and cached in the static fields below.
   */
  protected void checkKey(java.security.Key key)
      throws java.security.InvalidKeyException {
    if ((key instanceof PKCS11PublicKey) || (key instanceof PKCS11PrivateKey)) {
      return;
    }
    throw new java.security.InvalidKeyException
        (PKCS11JCELogFacility.getString("CP_InvalidKeyType", new Object [] {
        ALGORITHM,
        key.getClass().getName(),
        new StringBuffer("" + ((RSACipher.publicKeyClass == null) ?
        (RSACipher.publicKeyClass =
        classForName("com.pribenix.pkcs.pkcs11.jce.PKCS11PublicKey")) :
        RSACipher.publicKeyClass).getName()).append(", ").append
        (((RSACipher.privateKeyClass == null) ?
        (RSACipher.privateKeyClass =
        classForName("com.pribenix.pkcs.pkcs11.jce.PKCS11PrivateKey")) :
        RSACipher.privateKeyClass).getName()).toString()
    }));
  }

  static java.lang.Class publicKeyClass;
  static java.lang.Class privateKeyClass;

  /**
   * A missing class is rethrown as NoClassDefFoundError rather than a checked exception.
   */
  static java.lang.Class classForName(java.lang.String name) {
    java.lang.Class result = null;
    try {
      result = java.lang.Class.forName(name);
    } catch (java.lang.ClassNotFoundException error) {
      throw new NoClassDefFoundError(error.getMessage());
    }
    return result;
  }


  protected int engineDoFinal(byte[] data,
                              int dataOffset,
                              int dataLength,
                              byte[] result,
                              int resultOffset)
      throws javax.crypto.ShortBufferException,
      java.lang.IllegalStateException,
      javax.crypto.IllegalBlockSizeException {
    if (pkcs11Key == null) {
      throw new java.lang.IllegalStateException
          (PKCS11JCELogFacility.getString("CP_KeyNull"));
    }
    if (!isActive) {
      activate();
    }
    int resultLengthOutput = 0;
    // Remembers the buffer length before this call appends data. On CKR_BUFFER_TOO_SMALL the
    // buffer is cut back to it, so the caller can repeat doFinal with the same input and a larger
    // output array.
    int prevLen = buffer.length;
    boolean retain = false;
    try {
      if (data != null && dataLength > 0) {
        // engineUpdate only appends to the buffer, so the result and offset passed here are not
        // written.
        engineUpdate(data, dataOffset, dataLength, result, resultOffset);
      }
      if (encrypt) {
        resultLengthOutput = session.encrypt
            (buffer, 0, buffer.length, result, resultOffset);
      }
      else {
        resultLengthOutput = session.decrypt
            (buffer, 0, buffer.length, result, resultOffset);
      }
      return resultLengthOutput;
    } catch (PKCS11Exception exception) {
      // CKR_BUFFER_TOO_SMALL
      if (exception.getCode() == PKCS11Exception.BUFFER_TOO_SMALL) {
        // Setting retain skips the cleanup in finally, so the session and the buffered input
        // survive for the retry.
        retain = true;
        buffer = java.util.Arrays.copyOf(buffer, prevLen);
        throw new javax.crypto.ShortBufferException();
      }
      // CKR_ENCRYPTED_DATA_LEN_RANGE, CKR_DATA_LEN_RANGE, CKR_ENCRYPTED_DATA_INVALID
      else if ((exception.getCode() == PKCS11Exception.ENCRYPTED_DATA_LEN_RANGE) ||
          (exception.getCode() == PKCS11Exception.DATA_LEN_RANGE) ||
          (exception.getCode() == PKCS11Exception.ENCRYPTED_DATA_INVALID)) {
        // Length and data-format errors from the token map to the JCE block-size exception.
        throw new javax.crypto.IllegalBlockSizeException(exception.getMessage());
      }
      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2,
          exception);
      // Any other token error is logged and surfaces unchecked.
      throw new RuntimeException(exception.getMessage());
    } finally {
      // Every outcome except a too-small buffer discards the buffered input. The session is
      // released only when a result array was supplied; with a null result the cipher stays
      // active.
      if (!retain) {
        buffer = empty;
        if (result != null) {
          releaseSession();
          isActive = false;
        }
      }
    }
  }

  protected int engineGetBlockSize() {
    // 0 reports that this cipher has no block size.
    return 0;
  }

  protected void engineSetMode(String mode)
      throws java.security.NoSuchAlgorithmException {
    // Only ECB, in any case, or no mode is accepted.
    if ((mode == null) || (mode.equalsIgnoreCase("ECB"))) {
      return;
    }
    throw new java.security.NoSuchAlgorithmException
        (PKCS11JCELogFacility.getString("CP_InvRSAMode", new Object [] {mode}));
  }

  protected void engineSetPadding(String padding)
      throws javax.crypto.NoSuchPaddingException {
    // A null padding name is treated as PKCS1Padding.
    if (padding == null) {
      padding = PKCS_PADDING;
    }
    if (padding.equalsIgnoreCase(NO_PADDING) &&
        RAW_MECHANISM != null) {
      mechanism = RAW_MECHANISM;
    }
    else if ((padding.equalsIgnoreCase(PKCS_PADDING) ||
        padding.equalsIgnoreCase(PKCS_02_PADDING)) &&
        PKCS_MECHANISM != null) {
      mechanism = PKCS_MECHANISM;
    }
    else {
      // Builds the list of supported names for the message. With both mechanisms present,
      // "NoPadding, PKCS1Padding, " loses its trailing ", " to give "NoPadding, PKCS1Padding".
      // With neither present, the list stays "". PKCS1_02Padding is accepted above but never
      // listed.
      String possiblePadding = "";
      possiblePadding += (RAW_MECHANISM != null ? NO_PADDING + ", " : "");
      possiblePadding += (PKCS_MECHANISM != null ? PKCS_PADDING + ", " : "");
      possiblePadding = (possiblePadding.length() > 0) ?
          possiblePadding.substring(0, (possiblePadding.length() - 2))
          : possiblePadding;
      throw new javax.crypto.NoSuchPaddingException
          (PKCS11JCELogFacility.getString("CP_InvRSAPadding", new Object [] {
          padding, possiblePadding}));
    }
  }

  protected byte[] engineUpdate(byte[] data, int dataOffset, int dataLength)
      throws java.lang.IllegalStateException {
    // Returns null because no output is produced before the final call.
    engineUpdate(data, dataOffset, dataLength, empty, 0);
    return null;
  }

  protected int engineUpdate(byte[] data,
                             int dataOffset,
                             int dataLength,
                             byte[] result,
                             int resultOffset)
      throws java.lang.IllegalStateException {
    if (pkcs11Key == null) {
      throw new java.lang.IllegalStateException
          (PKCS11JCELogFacility.getString("CP_KeyNull"));
    }
    if (!isActive) {
      activate();
    }
    int oldLen = this.buffer.length;
    // Grows the buffer to oldLen + dataLength. The next line copies the new bytes after the
    // existing oldLen bytes, so with 5 bytes buffered, adding 3 fills positions 5 to 7.
    this.buffer = ArrayUtils.expand(this.buffer, oldLen + dataLength);
    System.arraycopy(data, dataOffset, this.buffer, oldLen, dataLength);
    return 0;
  }

  // rsa ciphers don't use IVs
  protected byte[] getIV(java.security.spec.AlgorithmParameterSpec params) {
    return null;
  }

  protected boolean needsIV(PKCS11Mechanism mechanism) {
    return false;
  }

  protected AlgorithmParameterSpec processParams
      (PKCS11Mechanism mechanism, AlgorithmParameterSpec params)
      throws InvalidAlgorithmParameterException {
    // RSA takes no parameters, so any non-null spec is rejected and null is handed on.
    if (params != null) {
      throw new InvalidAlgorithmParameterException(
          PKCS11JCELogFacility.getString("CP_InvalidAlgorithmParameterSpec",
                  new Object [] { ALGORITHM,
                                  params.getClass().getName(),
                                  "null"}));
    }
    return null;
  }
}
