/*
 * Implements a JCE CipherSpi over a SymmetricCipher engine. Init picks the direction and IV, and
 * reset puts the ECB or CBC mode object at that IV with no input held. Update calls join the held
 * bytes with the new input, pass whole blocks through crypt and keep the rest in buffer. doFinal
 * pads or unpads and then resets, so the same key and IV serve the next message. crypt records the
 * last ciphertext block in chain, which doFinal uses to rewind CBC state when the caller's output
 * array is too short.
 */
package com.pribenix.security.provider;

import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Base of the block ciphers of the provider: hosts a SymmetricCipher engine in
 * ECB or CBC mode with NoPadding, PKCS5Padding or SSL3Padding (default
 * ECB/PKCS5Padding) and buffers the input between update and doFinal.
 */
public abstract class Cipher extends CipherSpi {
    /** The algorithm name */
    protected String algorithm;
    /** The block cipher engine */
    protected SymmetricCipher engine;

    /**
     * The ECB or CBC wrapper that does the block work; replaced by engineSetMode and
     * re-initialized by reset.
     */
    private SymmetricCipher mode;
    private boolean cbc;
    /**
     * Null stands for NoPadding.
     */
    private Padding padding;
    private int blockSize;
    /**
     * True for ENCRYPT_MODE and WRAP_MODE; DECRYPT_MODE and UNWRAP_MODE decrypt.
     */
    private boolean encrypting;
    /**
     * Kept so reset and the short-buffer rewind can re-initialize mode without a new init.
     */
    private Key key;
    private byte[] iv;
    /**
     * Input not yet processed: fewer than blockSize bytes, or exactly one block when decrypting
     * with padding. Starting empty lets engineGetOutputSize work before init.
     */
    private byte[] buffer = new byte[0];
    // the last cipher block, where the CBC chain stands
    private byte[] chain;

    protected Cipher(String algorithm, SymmetricCipher engine) throws NoSuchAlgorithmException {
        this.algorithm = algorithm;
        this.engine = engine;
        // Read before engineSetPadding, whose padding objects are built with this block size.
        blockSize = engine.getInputBlockSize();
        engineSetMode("ECB");
        try {
            engineSetPadding(PKCS5Padding.ALGORITHM_NAME);
        } catch (NoSuchPaddingException e) {
            // engineSetPadding throws only for unknown names, which the default name is not; the
            // constructor can declare only NoSuchAlgorithmException.
            throw new NoSuchAlgorithmException(e.toString());
        }
    }

    /**
     * Names are matched ignoring case; the cbc flag later decides whether an IV is required,
     * generated and chained.
     */
    protected void engineSetMode(String modeName) throws NoSuchAlgorithmException {
        if ("ECB".equalsIgnoreCase(modeName)) {
            mode = new ElectronicCodeBook(engine);
            cbc = false;
        } else if ("CBC".equalsIgnoreCase(modeName)) {
            mode = new CipherBlockChaining(engine);
            cbc = true;
        } else {
            throw new NoSuchAlgorithmException(algorithm + "/" + modeName);
        }
    }

    protected void engineSetPadding(String paddingName) throws NoSuchPaddingException {
        if ("NoPadding".equalsIgnoreCase(paddingName)) {
            padding = null;
        } else if (PKCS5Padding.ALGORITHM_NAME.equalsIgnoreCase(paddingName)) {
            padding = new PKCS5Padding(blockSize);
        } else if (SSL3Padding.ALGORITHM_NAME.equalsIgnoreCase(paddingName)) {
            padding = new SSL3Padding(blockSize);
        } else {
            throw new NoSuchPaddingException(paddingName);
        }
    }

    protected int engineGetBlockSize() {
        return blockSize;
    }

    /**
     * Counts held bytes plus new input. Encrypting with padding adds the pad bytes for that total;
     * decrypting, the total is an upper bound, since unpadding only shortens it.
     */
    protected int engineGetOutputSize(int inputLen) {
        int total = buffer.length + inputLen;
        if (encrypting && padding != null) {
            return total + padding.padLength(total);
        }
        return total;
    }

    protected byte[] engineGetIV() {
        return (iv != null) ? (byte[]) iv.clone() : null;
    }

    protected AlgorithmParameters engineGetParameters() {
        // Without an IV, for example ECB initialized with no parameters, there is nothing to
        // report.
        if (iv == null) {
            return null;
        }
        try {
            AlgorithmParameters params = (AlgorithmParameters) SecurityUtils.getPreferredInstance(AlgorithmParameters.class, algorithm);
            params.init(new IvParameterSpec(iv));
            return params;
        } catch (Exception ex) {
            // Logged and raised as Error because this method declares no checked exception.
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, ex);
            throw new Error(ex.toString());
        }
    }

    /**
     * The IV of the parameters; subclasses take their own parameter specs.
     */
    protected byte[] getIV(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (params instanceof IvParameterSpec) {
            return ((IvParameterSpec) params).getIV();
        }
        throw new InvalidAlgorithmParameterException(SecurityLogFacility.getMessage("Security_InvalidAlgorithmParameterSpec",
                new Object[] { algorithm, "IvParameterSpec" }));
    }

    protected void engineInit(int opmode, Key key, java.security.SecureRandom random) throws InvalidKeyException {
        try {
            // A CBC decrypt with no IV fails here, and that failure surfaces as
            // InvalidKeyException, the only checked exception this overload declares.
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, java.security.SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        try {
            engineInit(opmode, key, (params != null) ? params.getParameterSpec(IvParameterSpec.class) : null, random);
        } catch (InvalidParameterSpecException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, java.security.SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        encrypting = (opmode == javax.crypto.Cipher.ENCRYPT_MODE || opmode == javax.crypto.Cipher.WRAP_MODE);
        iv = (params != null) ? getIV(params) : null;
        if (cbc) {
            // A CBC decrypt needs the IV used to encrypt. An encrypt gets a fresh random one-block
            // IV, which the caller reads back through engineGetIV or engineGetParameters.
            if (iv == null) {
                if (!encrypting) {
                    throw new InvalidAlgorithmParameterException(SecurityLogFacility.getMessage("Security_InvalidAlgorithmParameterSpec",
                            new Object[] { algorithm, "IvParameterSpec" }));
                }
                iv = new byte[blockSize];
                (random != null ? random : new java.security.SecureRandom()).nextBytes(iv);
            }
            // Checks given and generated IVs alike; an 8-byte block cipher rejects a 16-byte IV.
            if (iv.length != blockSize) {
                throw new InvalidAlgorithmParameterException(SecurityLogFacility.getMessage("Security_InvalidAlgorithmParameterSpec",
                        new Object[] { algorithm, "IvParameterSpec" }));
            }
        }
        this.key = key;
        // The engine gets the caller's params, not a generated IV. In ECB an IV from params is
        // stored, but reset passes none to mode.
        engine.init(encrypting ? 1 : 2, key, params);
        // Must follow the key and IV assignments, because reset re-initializes mode from them.
        reset();
    }

    // back to the state after init: no input held, the chain at the IV
    private void reset() throws InvalidKeyException {
        buffer = new byte[0];
        mode.init(encrypting ? 1 : 2, key, cbc ? new IvParameterSpec(iv) : null);
        // chain starts at the IV, so a rewind before any block has passed restores the start.
        chain = iv;
    }

    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        // Holding every held and new byte bounds what the update can emit, so ShortBufferException
        // cannot arise and the array is trimmed to the returned count.
        byte[] out = new byte[buffer.length + inputLen];
        try {
            return ArrayUtils.subarray(out, 0, engineUpdate(input, inputOffset, inputLen, out, 0));
        } catch (ShortBufferException e) {
            throw new Error(e.toString());
        }
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException {
        byte[] all = join(input, inputOffset, inputLen);
        // The whole-block part: with 8-byte blocks, 3 held bytes plus 13 new give n = 16.
        int n = all.length - all.length % blockSize;
        // keep the last block back for the unpadding of doFinal
        if (!encrypting && padding != null && n == all.length && n > 0) {
            // Decrypting with padding, those 16 bytes give n = 8, holding back the final block
            // that may carry the padding doFinal strips.
            n -= blockSize;
        }
        // Checked before crypt, so a short buffer leaves mode, chain and buffer unchanged.
        if (output.length - outputOffset < n) {
            throw new ShortBufferException(SecurityLogFacility.getMessage("Security_OutputBufferSmall"));
        }
        try {
            crypt(all, n, output, outputOffset);
        } catch (IllegalBlockSizeException e) {
            // n is a multiple of blockSize, so a block-size failure would be an internal error.
            throw new Error(e.toString());
        }
        // The tail from n on is held for the next call; 19 bytes leave 3.
        buffer = ArrayUtils.subarray(all, n, all.length - n);
        return n;
    }

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        // engineGetOutputSize covers the padding added now, so the inner call cannot run short.
        byte[] out = new byte[engineGetOutputSize(inputLen)];
        try {
            return ArrayUtils.subarray(out, 0, engineDoFinal(input, inputOffset, inputLen, out, 0));
        } catch (ShortBufferException e) {
            throw new Error(e.toString());
        }
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        byte[] all = join(input, inputOffset, inputLen);
        if (encrypting && padding != null) {
            int length = all.length;
            all = ArrayUtils.expand(all, length + padding.padLength(length));
            padding.pad(all, 0, length);
        }
        // Reached with a partial block under NoPadding, or with decrypt input that is not whole
        // blocks; nothing is reset, so the held bytes remain.
        if (all.length % blockSize != 0) {
            throw new IllegalBlockSizeException(algorithm + ": " + all.length + " % " + blockSize + " != 0");
        }
        byte[] result = new byte[all.length];
        // The chain before this call, saved so CBC state can be rewound if the output proves too
        // short.
        byte[] last = chain;
        crypt(all, all.length, result, 0);
        int n = result.length;
        if (!encrypting && padding != null) {
            // unpad returns the count of pad bytes to drop: 16 decrypted bytes with 5 of padding
            // give n = 11.
            n -= padding.unpad(result, 0, result.length);
        }
        if (output.length - outputOffset < n) {
            // The shortfall only shows after decrypting and unpadding. CBC mode goes back to the
            // saved chain, so the same doFinal can be repeated with a larger array; ECB blocks are
            // independent and need no rewind.
            if (cbc) {
                try {
                    mode.init(encrypting ? 1 : 2, key, new IvParameterSpec(last));
                } catch (InvalidKeyException e) {
                    throw new Error(e.toString());
                }
                chain = last;
            }
            throw new ShortBufferException(SecurityLogFacility.getMessage("Security_OutputBufferSmall"));
        }
        System.arraycopy(result, 0, output, outputOffset, n);
        try {
            // Success empties buffer and returns to the IV, so the next message starts fresh with
            // the same key.
            reset();
        } catch (InvalidKeyException e) {
            throw new Error(e.toString());
        }
        return n;
    }

    private byte[] join(byte[] input, int inputOffset, int inputLen) {
        byte[] all = ArrayUtils.expand(buffer, buffer.length + inputLen);
        // Skipped for zero length, so input is not touched and may then be null.
        if (inputLen > 0) {
            System.arraycopy(input, inputOffset, all, buffer.length, inputLen);
        }
        return all;
    }

    private void crypt(byte[] in, int len, byte[] out, int outOffset) throws IllegalBlockSizeException, ShortBufferException {
        if (encrypting) {
            mode.encrypt(in, 0, len, out, outOffset);
        } else {
            mode.decrypt(in, 0, len, out, outOffset);
        }
        // chain becomes the last ciphertext block: the output when encrypting, the input when
        // decrypting. The len > 0 guard keeps subarray from starting before the array.
        if (cbc && len > 0) {
            chain = encrypting ? ArrayUtils.subarray(out, outOffset + len - blockSize, blockSize)
                    : ArrayUtils.subarray(in, len - blockSize, blockSize);
        }
    }
}
