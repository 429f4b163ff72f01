/*
 * Runs the inherited block-cipher machinery with an RC2Crypt engine, adding RC2-specific parameter
 * handling. engineGetParameters exports the engine's key size and any current IV as an
 * RC2ParameterSpec. engineInit with AlgorithmParameters first tries to extract an RC2ParameterSpec
 * and falls back to an IvParameterSpec. getIV accepts either spec type when the superclass asks
 * for the IV.
 */
package com.pribenix.security.provider;

import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

public class RC2Cipher extends Cipher {
    // cached class literals
    static Class algorithmParametersClass;
    static Class rc2ParameterSpecClass;
    static Class ivParameterSpecClass;

    /**
     * Construct a new RC2Cipher.
     * 
     * @exception NoSuchAlgorithmException
     *                if RC2Crypt is not supported
     */
    public RC2Cipher() throws NoSuchAlgorithmException {
        super("RC2", new RC2Crypt());
    }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, so callers that build the
     * cached literals inline need no catch block.
     */
    static Class classLiteral(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * engineGetParameters entry point.
     */
    public AlgorithmParameters engineGetParameters() {
        try {
            AlgorithmParameters params = (AlgorithmParameters) SecurityUtils.getPreferredInstance(
                    algorithmParametersClass != null ? algorithmParametersClass : (algorithmParametersClass = classLiteral("java.security.AlgorithmParameters")),
                    algorithm);
            // The IV is included only when one exists; otherwise the spec carries just the
            // effective key size.
            byte[] iv = engineGetIV();
            if (iv != null)
                params.init(new RC2ParameterSpec(engine.getKeySize(), iv));
            else
                params.init(new RC2ParameterSpec(engine.getKeySize()));
            
            return params;
        } catch (Exception ex) {
            StaticLog.write(SecurityLogFacility.getLogFacility(), 2, ex);
            throw new Error(ex.toString());
        }
    }

    /**
     * engineInit entry point.
     */
    public void engineInit(int opmode, Key key, AlgorithmParameters params, java.security.SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException {
        // A null params object is passed on as a null spec, so initialisation continues without
        // parameters.
        if (params == null) {
            super.engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } else {
            
            try {
                // If params cannot yield an RC2ParameterSpec, the catch retries with an
                // IvParameterSpec. A second failure becomes InvalidAlgorithmParameterException.
                super.engineInit(opmode, key, params.getParameterSpec(rc2ParameterSpecClass != null ? rc2ParameterSpecClass : (rc2ParameterSpecClass = classLiteral("javax.crypto.spec.RC2ParameterSpec"))), random);
            } catch (InvalidParameterSpecException ex) {
                
                try {
                    super.engineInit(opmode, key, params.getParameterSpec(ivParameterSpecClass != null ? ivParameterSpecClass : (ivParameterSpecClass = classLiteral("javax.crypto.spec.IvParameterSpec"))), random);
                } catch (InvalidParameterSpecException e) {
                    throw new InvalidAlgorithmParameterException(e.getMessage());
                }
            }
        }
    }

    /**
     * Get the iv. Loads from the params.
     */
    protected byte[] getIV(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {

        // A plain IvParameterSpec is handled by the superclass.
        if (params instanceof IvParameterSpec) {
            return super.getIV(params);
        }
        if (!(params instanceof RC2ParameterSpec)) {
            throw new InvalidAlgorithmParameterException(SecurityLogFacility.getMessage("Security_InvalidAlgorithmParameter", new Object[] {
                    "RC2", "IvParameterSpec, RC2ParameterSpec" }));
        }

        RC2ParameterSpec rc2Params = (RC2ParameterSpec) params;
        // An RC2ParameterSpec built without an IV returns null here, the same as the fall-through
        // below.
        if (rc2Params.getIV() != null) {
            return rc2Params.getIV();
        }
        return null;
    }
}
