/*
 * Signs and verifies by hashing on the token and then applying an RSA mechanism to the finished
 * digest. Initialising for sign or verify makes a dummy call, then initDigest sizes the modulus,
 * checks that the digest fits and starts a token digest. Updates feed that digest. Sign and verify
 * finish the digest, add block padding locally when only raw RSA is available, run the sign or
 * verify operation, and always release the session afterwards. A later update calls activate,
 * which opens a new digest.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11MechanismInfo;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

abstract class RawRSASignature
    extends RSASignature {

  protected RawRSASignature
      (String algorithm, PKCS11Mechanism digestMechanism, int digestLength) {
    // sigMechanism is static and already set by the static initializer before any instance is
    // built.
    super(algorithm, sigMechanism);
    this.digestMechanism = digestMechanism;
    this.digestLength = digestLength;
  }

  protected RawRSASignature(String algorithm,
                            PKCS11Mechanism digestMechanism,
                            int digestLength,
                            PKCS11Session session) {
    super(algorithm, sigMechanism, session);
    this.digestMechanism = digestMechanism;
    this.digestLength = digestLength;
  }

  // CKM_RSA_PKCS, CKM_RSA_X_509
  static final int[] MECHANISM_TYPE = {
      1,
      3,
  };

  // CKF_SIGN | CKF_VERIFY
  static final int MECHANISM_FLAG = 10240;

  private static PKCS11Mechanism sigMechanism;
  /**
   * When true, the token gets a full modulus-sized block formatted by applyPadding instead of the
   * bare digest.
   */
  private static boolean needPadding;

  // Prefer CKM_RSA_PKCS; otherwise fall back to raw RSA with local padding.
  static {
    // If the token lacks sign and verify support for type 1, type 3 is used without being checked.
    if (isSigSupp(1)) {
      sigMechanism = new PKCS11Mechanism(1, null);
      needPadding = false;
    }
    else {
      sigMechanism = new PKCS11Mechanism(3, null);
      needPadding = true;
    }
  }

  // The digestMechanism.
  private PKCS11Mechanism digestMechanism;

  // The digest length.
  private int digestLength;

  // The block size.
  private int blockSize;

  // Void array of bytes.
  private static final byte[] dummyBuf = new byte [0];

  /**
   * isActive is set only after digestInit succeeds, so a failed start leaves the engine inactive
   * and the next call tries again.
   */
  protected void activate()
      throws java.security.SignatureException {
    try {
      if (session == null) {
        session = PribenixCryptokiSlot.getSlotSession();
      }
      session.digestInit(digestMechanism.getType(),
          digestMechanism.getParameter());
    } catch (PKCS11Exception pkcsException) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2,
          pkcsException);
      throw new java.security.SignatureException(pkcsException.getMessage());
    }
    isActive = true;
  }

  /**
   * Builds a block of blockSize bytes: 00 01, then 0xFF fill, then 00, then the digest. With
   * blockSize 128 and a 20-byte digest, the fill covers offsets 2 to 106, offset 107 is 00, and
   * the digest occupies offsets 108 to 127.
   */
  private final byte[] applyPadding(byte[] signature) {
    byte[] buffer = new byte [blockSize];
    int offset = 0;
    buffer[offset++] = 0;
    buffer[offset++] = 1;
    while (offset < (blockSize - signature.length - 1)) {
      buffer[offset++] = (byte)0xff;
    }
    buffer[offset++] = 0;
    System.arraycopy(signature, 0, buffer, offset, signature.length);
    return buffer;
  }

  public void engineInitSign(PrivateKey key, SecureRandom random)
      throws InvalidKeyException {
    super.engineInitSign(key, random);
    // Dummy sign call on the fresh session; any failure is only logged.
    try {
      session.sign(dummyBuf, 1, 2,
          dummyBuf, 0);
    } catch (Exception exc) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(), 6,
          exc);
    }

    // Must run after super.engineInitSign, which leaves the session that initDigest starts its
    // digest on.
    initDigest(key);
  }

  public void engineInitVerify(PublicKey key)
      throws InvalidKeyException {
    super.engineInitVerify(key);
    // Dummy verify call on the fresh session; any failure is only logged.
    try {
      session.verify(dummyBuf, 1, 2,
          dummyBuf, 1, 2);
    } catch (Exception exc) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(), 6,
          exc);
    }

    initDigest(key);
  }

  public byte[] engineSign()
      throws java.security.SignatureException {
    if (pkcs11Key == null) {
      throw new java.security.SignatureException
          (PKCS11JCELogFacility.getString("SIG_KeyNull"));
    }
    if (!isActive) {
      activate();
    }
    try {
      // Finishing the digest consumes it, so each sign needs fresh updates or a new activate.
      byte[] sigFood = getSigFood();
      session.signInit(mechanism.getType(),
          mechanism.getParameter(),
          pkcs11Key);
      // The first sign call passes a null output to learn the required length. The second fills
      // the buffer, and the result is trimmed to the length actually written.
      byte[] buffer = new byte [session.sign(sigFood,
          0,
          sigFood.length,
          null,
          0)];
      byte[] signature = ArrayUtils.trim(buffer, session.sign(sigFood,
          0,
          sigFood.length,
          buffer,
          0));
      return signature;
    } catch (PKCS11Exception pkcsException) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2,
          pkcsException);
      throw new java.security.SignatureException(pkcsException.getMessage());
    } finally {
      // Runs on success and failure alike, so every sign ends the session.
      releaseSession();
      isActive = false;
    }
  }

  public int engineSign(byte[] buffer, int offset, int length)
      throws java.security.SignatureException {
    if (pkcs11Key == null) {
      throw new java.security.SignatureException
          (PKCS11JCELogFacility.getString("SIG_KeyNull"));
    }
    if (!isActive) {
      activate();
    }
    try {
      byte[] sigFood = getSigFood();
      session.signInit(mechanism.getType(),
          mechanism.getParameter(),
          pkcs11Key);
      int reqLen = session.sign(sigFood, 0, sigFood.length, null, 0);
      // Only the length argument is compared, so the caller must make sure buffer has length bytes
      // free after offset.
      if (reqLen > length) {
        engineReset();
        throw new java.security.SignatureException
            (PKCS11JCELogFacility.getString("PKCS11JCE_BufTooShort", new Object [] {
            new Integer(reqLen),
            new Integer(length)
        }));
      }
      int actLen = session.sign(sigFood, 0, sigFood.length, buffer, offset);
      return actLen;
    } catch (PKCS11Exception pkcsException) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2,
          pkcsException);
      throw new java.security.SignatureException(pkcsException.getMessage());
    } finally {
      releaseSession();
      isActive = false;
    }
  }

  public void engineUpdate(byte[] buffer, int offset, int length)
      throws java.security.SignatureException {
    if (pkcs11Key == null) {
      throw new java.security.SignatureException
          (PKCS11JCELogFacility.getString("SIG_KeyNull"));
    }
    if (!isActive) {
      activate();
    }
    try {
      session.digestUpdate(buffer, offset, length);
    } catch (PKCS11Exception pkcsException) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2,
          pkcsException);
      // The session is dropped before rethrowing, so the next update starts a fresh digest through
      // activate.
      releaseSession();
      isActive = false;
      throw new RuntimeException(pkcsException.getMessage());
    }
  }

  public boolean engineVerify(byte[] signature)
      throws java.security.SignatureException {
    if (pkcs11Key == null) {
      throw new java.security.SignatureException
          (PKCS11JCELogFacility.getString("SIG_KeyNull"));
    }
    if (!isActive) {
      activate();
    }
    try {
      byte[] sigFood = getSigFood();
      session.verifyInit(mechanism.getType(),
          mechanism.getParameter(),
          pkcs11Key);
      return session.verify(sigFood,
          0,
          sigFood.length,
          signature,
          0,
          signature.length);
    } catch (PKCS11Exception pkcsException) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2,
          pkcsException);
      throw new java.security.SignatureException(pkcsException.getMessage());
    } finally {
      releaseSession();
      isActive = false;
    }
  }

  private byte[] getSigFood()
      throws PKCS11Exception, java.security.SignatureException {
    byte[] sigFood = new byte [digestLength];
    // A returned length other than digestLength, such as 20 bytes for a 32-byte setting, is
    // rejected before any signing.
    int len = session.digestFinal(sigFood, 0);
    if (len != digestLength) {
      throw new java.security.SignatureException(
          PKCS11JCELogFacility.getString("SIG_UnexpDigLen", new Object[]{
              new Integer(digestLength), new Integer(len)}));
    }
    if (needPadding) {
      sigFood = applyPadding(sigFood);
    }
    return sigFood;
  }

  private void initDigest(Key key)
      throws InvalidKeyException {
    if (key instanceof RSAPublicKey) {
      // Converts the modulus bit length to bytes, rounding up: 1024 bits gives (1024 + 7) >> 3 =
      // 128, and 2047 bits gives 256. Any key that is not an RSAPublicKey is cast to
      // RSAPrivateKey.
      blockSize = (((RSAPublicKey)key).getModulus().bitLength() + 7) >> 3;
    }
    else {
      blockSize = (((RSAPrivateKey)key).getModulus().bitLength() + 7) >> 3;
    }
    // Keeps room for at least 11 bytes of padding overhead, so a 64-byte block allows a digest of
    // at most 53 bytes.
    if (digestLength > (blockSize - 11)) {
      engineReset();
      throw new InvalidKeyException(
          PKCS11JCELogFacility.getString("SIG_KeyTooShort", new Object[]{
              new Integer(blockSize), new Integer(digestLength)}));
    }
    try {
      session.digestInit(digestMechanism.getType(),
          digestMechanism.getParameter());
    } catch (PKCS11Exception e) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2,
          e);
      engineReset();
      throw new RuntimeException(e.getMessage());
    }
  }

  protected static final boolean isDigSupp(int mechType) {
    try {
      // 0x400 tests the digest capability flag of the mechanism info.
      int flags = PribenixCryptokiSlot.getSlot().getMechanismInfo(mechType)
          .flags();
      // CKF_DIGEST
      return (flags & 0x400) != 0;
    } catch (PKCS11Exception pkcsException) {
      // CKR_MECHANISM_INVALID
      if (pkcsException.getCode() == PKCS11Exception.MECHANISM_INVALID) {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            6,
            pkcsException);
      }
      else {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            2,
            pkcsException);
      }
      return false;
    }
  }

  /**
   * Reports support only if the mechanism has both the sign flag 0x800 and the verify flag 0x2000,
   * which is the 10240 in MECHANISM_FLAG.
   */
  private static final boolean isSigSupp(int mechType) {
    try {
      PKCS11MechanismInfo info = PribenixCryptokiSlot.getSlot()
          .getMechanismInfo(mechType);
      // CKF_SIGN and CKF_VERIFY
      return ((info.flags() & 0x800) != 0) &&
          ((info.flags() & 0x2000) != 0);
    } catch (PKCS11Exception pkcsException) {
      // CKR_MECHANISM_INVALID
      if (pkcsException.getCode() == PKCS11Exception.MECHANISM_INVALID) {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            6,
            pkcsException);
      }
      else {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            2,
            pkcsException);
      }
      return false;
    }
  }
}
