/*
 * Computes the RFC 4210 password-based MAC by deriving a key from a password and then handing all
 * MAC work to a Mac picked through SecurityUtils. engineInit derives the key and creates that Mac,
 * and every other method forwards to it, so they work only after a successful init. Parameters
 * come either as a PBMacKeySpec, which also carries the password, or as a PBMParameterSpec, with
 * the password taken from the key's encoding.
 */
package com.pribenix.security.provider;

import com.pribenix.security.PBMParameter;
import com.pribenix.security.PBMParameterSpec;
import com.pribenix.security.PBMacKeySpec;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * The password-based MAC of RFC 4210 section 5.1.3.1 (PKIXPasswordMac): the
 * base key is the one-way function applied iterationCount times to
 * password || salt, then the named MAC runs keyed with it.
 */
public class PBMac extends MacSpi {
    private Mac mac;

    protected void engineInit(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        byte[] password;
        PBMParameterSpec spec;
        if (params instanceof PBMacKeySpec) {
            PBMParameter pbm = ((PBMacKeySpec) params).getPBMParameter();
            // With a PBMacKeySpec the key argument is not read, even when it is non-null.
            password = ((PBMacKeySpec) params).getPassword();
            spec = new PBMParameterSpec(pbm.getSalt(), pbm.getDigestAlg(), pbm.getIterationCount(), pbm.getMacAlg());
        } else if (params instanceof PBMParameterSpec) {
            password = (key != null) ? key.getEncoded() : null;
            spec = (PBMParameterSpec) params;
        } else {
            throw new InvalidAlgorithmParameterException(SecurityLogFacility.getMessage(
                    "Security_InvalidAlgorithmParameterSpec", new Object[] { "PKIXPasswordMac", "PBMParameterSpec, PBMacKeySpec" }));
        }
        if (password == null) {
            throw new InvalidKeyException(SecurityLogFacility.getMessage("Security_InvalidKey",
                    new Object[] { "PKIXPasswordMac", "SecretKey", "null" }));
        }
        try {
            MessageDigest owf = (MessageDigest) SecurityUtils.getPreferredInstance(MessageDigest.class, spec.getDigestAlg());
            byte[] k = ArrayUtils.concatenate(password, spec.getSalt());
            // Each pass hashes the previous output. For iterationCount 2 the key is H(H(password
            // || salt)); with 0 it is password || salt unhashed, and a negative count acts like 0.
            for (int i = 0; i < spec.getIterationCount(); i++) {
                // digest resets the MessageDigest, so the same instance serves every pass.
                k = owf.digest(k);
            }
            mac = (Mac) SecurityUtils.getPreferredInstance(Mac.class, spec.getMacAlg());
            mac.init(new SecretKeySpec(k, spec.getMacAlg()));
        } catch (java.security.NoSuchAlgorithmException e) {
            // A missing digest or MAC algorithm is reported as an invalid parameter.
            throw new InvalidAlgorithmParameterException(e.toString());
        }
    }

    protected int engineGetMacLength() {
        return mac.getMacLength();
    }

    protected void engineUpdate(byte input) {
        mac.update(input);
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        mac.update(input, offset, len);
    }

    protected byte[] engineDoFinal() {
        return mac.doFinal();
    }

    protected void engineReset() {
        mac.reset();
    }
}
