package com.pribenix.security.provider;

import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password-based cipher that derives a key and an IV by repeated hashing. All data processing is
 * then delegated to a wrapped javax.crypto.Cipher that is fixed at construction.
 */
public class PBECipher extends CipherSpi implements Cloneable {
    // protected fields
    protected javax.crypto.Cipher cipher;
    /**
     * iterationCount and salt hold the values last passed to engineInit; engineGetParameters
     * reports them back.
     */
    protected int iterationCount;
    protected byte[] salt;

    // cached class literals
    static Class algorithmParametersClass;
    /**
     * These caches are filled lazily. Concurrent first use may run classLiteral twice, which only
     * repeats the lookup because the same Class is stored.
     */
    static Class messageDigestClass;
    static Class pbeParameterSpecClass;

    /**
     * Construct a PBECipher using the default algorithm and provider.
     * 
     * @exception NoSuchAlgorithmException
     *                if the default algorithm is not available
     */
    public PBECipher() throws javax.crypto.NoSuchPaddingException, java.security.NoSuchAlgorithmException,
    java.security.NoSuchProviderException {
    	// Mode and padding come from this transformation string, which is why engineSetMode and
    	// engineSetPadding ignore their argument.
    	this("DES/CBC/PKCS5Padding", "Pribenix");
    }

    /**
     * Construct a PBECipher using particular algorithm and provider.
     * 
     * @exception NoSuchAlgorithmException
     *                if the algorithm is not available
     * @exception NoSuchProviderException
     *                if the provider is not available
     * @exception NoSuchPaddingException
     *                if the padding is not available
     */
    public PBECipher(String algorithm, String provider) throws NoSuchPaddingException, NoSuchAlgorithmException,
    NoSuchProviderException {
    	cipher = javax.crypto.Cipher.getInstance(algorithm, provider);
    }

    static Class classLiteral(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // A missing platform class is rethrown as NoClassDefFoundError, so callers need not
            // handle ClassNotFoundException.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * engineDoFinal entry point.
     */
    protected byte[] engineDoFinal(byte[] input, int offset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
    	return cipher.doFinal(input, offset, inputLen);
    }

    /**
     * engineDoFinal entry point.
     */
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
    throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    	return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
    }

    /**
     * engineGetBlockSize entry point.
     */
    protected int engineGetBlockSize() {
        return cipher.getBlockSize();
    }

    /**
     * engineGetIV entry point.
     */
    protected byte[] engineGetIV() {
        return cipher.getIV();
    }

    /**
     * engineGetOutputSize entry point.
     */
    protected int engineGetOutputSize(int inputLen) throws IllegalStateException {
        return cipher.getOutputSize(inputLen);
    }

    /**
     * engineGetParameters entry point.
     */
    public AlgorithmParameters engineGetParameters() {
        try {
            // The parameters object is looked up under the name "PBECipher", not under the wrapped
            // cipher's algorithm.
            AlgorithmParameters params = (AlgorithmParameters) SecurityUtils.getPreferredInstance(
                    algorithmParametersClass != null ? algorithmParametersClass : (algorithmParametersClass = classLiteral("java.security.AlgorithmParameters")),
                    "PBECipher");
            params.init(new PBEParameterSpec(salt, iterationCount));
            return params;
        } catch (Exception ex) {
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, ex);
            // engineGetParameters declares no checked exception, so any failure is logged and
            // surfaces as an Error.
            throw new Error(ex.toString());
        }
    }

    /**
     * engineInit entry point.
     */
    public void engineInit(int opcode, Key key, AlgorithmParameters params, java.security.SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException {
        try {
            // Only a PBEParameterSpec is extracted; parameters holding anything else end in
            // InvalidAlgorithmParameterException.
            engineInit(opcode, key, params.getParameterSpec(pbeParameterSpecClass != null ? pbeParameterSpecClass : (pbeParameterSpecClass = classLiteral("javax.crypto.spec.PBEParameterSpec"))), random);
        } catch (InvalidParameterSpecException ex) {
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, ex);
            throw new InvalidAlgorithmParameterException(ex.getMessage());
        }
    }

    /**
     * engineInit entry point. <br>
     * <br>
     * This method is not supported.
     */
    protected void engineInit(int opcode, Key key, java.security.SecureRandom random) throws InvalidKeyException {
        // There is no default salt or iteration count, so initializing without parameters always
        // fails. InvalidKeyException is the only checked exception this signature allows.
        throw new InvalidKeyException("PBECipher needs PBE parameters");
    }

    /**
     * engineInit entry point.
     */
    protected void engineInit(int opcode, Key key, AlgorithmParameterSpec params, java.security.SecureRandom random)
    throws InvalidAlgorithmParameterException, InvalidKeyException {
        if (!(params instanceof PBEParameterSpec)) {
            throw new InvalidKeyException(SecurityLogFacility.getMessage("Security_InvalidAlgorithmParameterSpec", new Object[] { "PBECipher",
                    "PBEParameterSpec" }));
        }

        // initialize the Cipher
        MessageDigest digest = null;
        try {
            digest = (MessageDigest) SecurityUtils.getPreferredInstance(
                    messageDigestClass != null ? messageDigestClass : (messageDigestClass = classLiteral("java.security.MessageDigest")), 
                    getDigestAlgorithm());
        } catch (NoSuchAlgorithmException ex) {
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, ex);
            // This fails only if getDigestAlgorithm names an unavailable digest. It is reported
            // unchecked because this signature cannot declare NoSuchAlgorithmException.
            throw new IllegalArgumentException(ex.toString());
        }

        // Stored so that engineGetParameters returns the salt and count that produced the key.
        iterationCount = ((PBEParameterSpec) params).getIterationCount();
        salt = ((PBEParameterSpec) params).getSalt();

        byte[] aggregate = ArrayUtils.concatenate(key.getEncoded(), salt);
        // The first round hashes the encoded key followed by the salt, and each later round hashes
        // only the previous digest. digest() resets the MessageDigest, so rounds do not
        // accumulate. With MD5 and a count of 1000, the result is the 16-byte output of the 1000th
        // hash.
        for (int i = 0; i < iterationCount; i++) {
            digest.update(aggregate);
            aggregate = digest.digest();
        }
        initCipher(opcode, aggregate);
    }

    /**
     * engineSetMode entry point. <br>
     * <br>
     * This method does nothing.
     */
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {}

    /**
     * engineSetPadding entry point. <br>
     * <br>
     * This method does nothing.
     */
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {}

    /**
     * engineUpdate entry point.
     */
    protected byte[] engineUpdate(byte[] input, int offset, int inputLen) {
        return cipher.update(input, offset, inputLen);
    }

    /**
     * engineUpdate entry point.
     */
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
    throws ShortBufferException {
        return cipher.update(input, inputOffset, inputLen, output, outputOffset);
    }

    /**
     * Get the digest algorithm. By default, "MD5".
     */
    String getDigestAlgorithm() {
        // Subclasses may override this. The digest must be at least 16 bytes long, since
        // initCipher reads the IV from bytes 8 to 15.
        return "MD5";
    }

    /**
     * Initialize the underlying cipher with a DES key and an IV taken from bytes 8 to 15 of the derived key.
     */
    void initCipher(int opcode, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException {
        // The same derived bytes feed both key and IV; a 16-byte MD5 digest fills bytes 0 to 15
        // exactly.
        cipher.init(opcode, new DESSecretKey(key), new IvParameterSpec(key, 8, 8));
    }
}
