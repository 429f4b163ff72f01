/*
 * Makes and checks PKCS#1 v1.5 type 01 RSA signatures over the subclass's DigestInfo prefix
 * followed by the running digest. engineSign pads that data to one byte less than the modulus
 * length and runs the private key operation into a full-length signature. engineVerify reverses
 * this with the public key and compares the result. Both finish the digest, which resets it for
 * the next message.
 */
package com.pribenix.security.provider;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.BigIntegerUtils;
import com.pribenix.utils.StaticLog;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * RSA signature of PKCS#1 v1.5 (block type 01) over a DigestInfo prefix and
 * the digest; the subclass names the digest and gives the prefix.
 */
public abstract class Any_RSA_PKCS1Signature extends RSASignature {

    public Any_RSA_PKCS1Signature(String digestAlg) throws NoSuchAlgorithmException {
        super(digestAlg);
    }

    /**
     * The DER prefix of the DigestInfo, empty for raw signatures.
     */
    protected abstract byte[] getPrefix();

    protected byte[] engineSign() throws SignatureException {
        try {
            RSACrypt rsa = new RSACrypt();
            rsa.init(1, privateKey, null);
            // k is the length of the modulus bytes; with k of 256, the padded block is 255 bytes
            // and the signature 256.
            int k = BigIntegerUtils.byteArray(privateKey.getModulus()).length;
            byte[] block = new PKCS1_01Padding(k - 1).pad(ArrayUtils.concatenate(getPrefix(), digest.digest()));
            byte[] signature = new byte[k];
            rsa.encrypt(block, 0, block.length, signature, 0);
            return signature;
        } catch (GeneralSecurityException e) {
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, e);
            throw new SignatureException(e.toString());
        }
    }

    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        // Computed before any check, so the digest is finished and reset even when the signature
        // is rejected early.
        byte[] expected = ArrayUtils.concatenate(getPrefix(), digest.digest());
        try {
            RSACrypt rsa = new RSACrypt();
            rsa.init(2, publicKey, null);
            int k = BigIntegerUtils.byteArray(publicKey.getModulus()).length;
            if (sigBytes.length > k) {
                return false;
            }
            // Left-pads the signature to exactly k bytes, since a signature value with leading
            // zero bytes may arrive shorter.
            byte[] signature = BigIntegerUtils.byteArray(new java.math.BigInteger(1, sigBytes), k);
            byte[] block = new byte[k - 1];
            rsa.decrypt(signature, 0, k, block, 0);
            int padLen = new PKCS1_01Padding(k - 1).unpad(block, 0, block.length);
            return ArrayUtils.areEqual(ArrayUtils.subarray(block, 0, block.length - padLen), expected);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            return false;
        } catch (GeneralSecurityException e) {
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, e);
            throw new SignatureException(e.toString());
        }
    }
}
