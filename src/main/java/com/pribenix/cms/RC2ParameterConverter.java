/*
 * Adapts IntegerParameterConverter to RC2. The integer passed to and read back from the superclass
 * is the RC2 version value, and RC2CBCParameter translates it to and from an effective key length.
 * genKEAlgId encodes the length as a version, and getKEKeyLen decodes it back. addIV rebuilds RC2
 * parameters around a new IV while keeping the effective key bits.
 */
package com.pribenix.cms;

import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.security.RC2CBCParameter;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * The RC2ParameterConverter class converts CMS AlgorithmParameters for
 * RC2, mapping between the effective key length and the RC2 version value.
 */

class RC2ParameterConverter
    extends IntegerParameterConverter {

    public KeyEncryptionAlgorithmIdentifier genKEAlgId(
        String algorithmName,
        int keyLength,
        AlgorithmParameters algParams)
        throws InvalidAlgorithmParameterException {

        // When parameters are supplied, their effective key bits take precedence over the
        // keyLength argument; with null params the argument is used as given.
        if (algParams != null) {
            try {
                RC2ParameterSpec spec = algParams.getParameterSpec(
                                            RC2ParameterSpec.class);

                keyLength = spec.getEffectiveKeyBits();
            } catch (InvalidParameterSpecException e) {
                StaticLog.write(CMSLogFacility.getFacility(), 2, e);
                // Parameters that cannot yield an RC2ParameterSpec are logged at level 2 and
                // rethrown as InvalidAlgorithmParameterException, the only checked exception this
                // method declares.
                throw new InvalidAlgorithmParameterException(e.toString());
            }
        }

        // The superclass receives the RC2 version value derived from the effective key length, not
        // the length itself.
        return super.genKEAlgId(algorithmName,
                RC2CBCParameter.getVersion(keyLength), algParams);
    }

    public int getKEKeyLen(
        KeyEncryptionAlgorithmIdentifier alg) {
        // Reverses genKEAlgId: the integer the superclass reads is a version value, and it is
        // mapped back to an effective key length.
        return RC2CBCParameter.getEffKeyLen(super.getKEKeyLen(alg));
    }

    public AlgorithmParameters addIV(AlgorithmParameters params,
                                     IvParameterSpec   iv)
        throws InvalidAlgorithmParameterException {
        RC2ParameterSpec original;
        try {
            original = (RC2ParameterSpec)params.getParameterSpec(
                             RC2ParameterSpec.class);
        } catch (InvalidParameterSpecException e) {
            StaticLog.write(CMSLogFacility.getFacility(), 2, e);
            throw new InvalidAlgorithmParameterException(e.toString());
        }

        // Keeps the effective key bits of the existing parameters and pairs them with the caller's
        // IV.
        RC2ParameterSpec newIV = new RC2ParameterSpec(
                                     original.getEffectiveKeyBits(),
                                     iv.getIV());

        // init is applied to the object returned by cloneAlgParams rather than to the params
        // argument as passed in.
        params = NullParameterConverter.cloneAlgParams(params);

        try {
            params.init(newIV);
        } catch (InvalidParameterSpecException e) {
            StaticLog.write(CMSLogFacility.getFacility(), 2, e);
            throw new InvalidAlgorithmParameterException(e.toString());
        }

        return params;
    }
}
