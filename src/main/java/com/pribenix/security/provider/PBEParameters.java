package com.pribenix.security.provider;

import com.pribenix.asn.AsnObject;
import com.pribenix.pkcs.pkcs5.PBEParameter;
import com.pribenix.utils.ArrayUtils;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.PBEParameterSpec;

/**
 * AlgorithmParameters backend holding a PBE salt and iteration count, convertible to and from a
 * PBEParameterSpec and an ASN.1 encoding.
 */
public class PBEParameters extends AlgorithmParametersSpi {

    private byte[] salt;
    private int count;

    // cached class literal
    static Class pbeParameterSpecClass;

    /**
     * Construct a new PBEParameters.
     */
    public PBEParameters() {}

    /**
     * Construct a new PBEParameters.
     */
    public PBEParameters(byte[] s, int c) {
        // The salt is cloned so later changes to the caller's array do not alter these parameters.
        salt = (byte[]) s.clone();
        count = c;
    }

   /**
    * Same lazy class lookup as in PBECipher; a missing class surfaces as NoClassDefFoundError.
    */
   static Class classLiteral(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * engineGetEncoded entry point. <br>
     * <br>
     * Returns the ASN.1 encoding of the parameters.
     */
    protected byte[] engineGetEncoded() throws IOException {
        return ((AsnObject) new PBEParameter(new PBEParameterSpec(salt, count))).encode(2);
    }

    /**
     * engineGetEncoded entry point. <br>
     * <br>
     * Returns the ASN.1 encoding of the parameters; only the "RAW" format is accepted.
     * 
     * @exception IOException
     *                if the format is unknown
     */
    protected byte[] engineGetEncoded(String format) throws IOException {
        // A null format is treated the same as "RAW"; any other format name is rejected with
        // IOException.
        if (format == null || format.equals("RAW")) {
            return engineGetEncoded();
        }
        throw new IOException(SecurityLogFacility.getMessage("Security_InvalidEncoding", new Object[] { format, "RAW" }));
    }

    /**
     * engineGetParameterSpec entry point.
     * 
     * @exception InvalidParameterSpecException
     *                if the parameter spec is unavailable
     */
    protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
    throws InvalidParameterSpecException {
    	// Only a null class, PBEParameterSpec or a subclass of it is accepted. A broader request
    	// such as the AlgorithmParameterSpec interface is rejected.
    	if (paramSpec != null && !(pbeParameterSpecClass != null ? pbeParameterSpecClass : (pbeParameterSpecClass = classLiteral("javax.crypto.spec.PBEParameterSpec"))).isAssignableFrom(paramSpec)) {
            throw new InvalidParameterSpecException(SecurityLogFacility.getMessage("Security_InvalidAlgorithmParameterSpec", new Object[] {
                    "PBECipher", "PBEParameterSpec" }));
        }
        return new PBEParameterSpec(salt, count);
    }

    /**
     * engineInit entry point.
     * 
     * @exception InvalidParameterSpecException
     *                if PBEParameterSpec is not supported
     */
    protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
        // Null or any other spec type is rejected, and salt and count keep their earlier values.
        if (!(paramSpec instanceof PBEParameterSpec)) {
        	throw new InvalidParameterSpecException(SecurityLogFacility.getMessage("Security_InvalidAlgorithmParameterSpec", new Object[] { "PBECipher",
                    "PBEParameterSpec" }));
        }
        PBEParameterSpec params = (PBEParameterSpec) paramSpec;
        salt = params.getSalt();
        count = params.getIterationCount();
    }

    /**
     * engineInit entry point. Initialize from the data param.
     */
    protected void engineInit(byte[] data) throws IOException {
        PBEParameter params = new PBEParameter();
        ((AsnObject) params).decode(data, 2);
        // Salt and count are replaced only after decode returns.
        salt = params.getSalt();
        count = params.getCount();
    }

    /**
     * engineInit entry point. Initialize from the data param.
     */
    protected void engineInit(byte[] data, String format) throws IOException {
        // This mirrors engineGetEncoded(String): null means "RAW" and other formats throw.
        if (format == null || format.equals("RAW")) {
            engineInit(data);
        } else {
            throw new IOException(SecurityLogFacility.getMessage("Security_InvalidEncoding", new Object[] { format, "RAW" }));
        }
    }

    /**
     * engineToString entry point.
     */
    protected String engineToString() {
        return new StringBuffer("Salt: ").append(ArrayUtils.toHex(0, salt)).append(", count: ").append(count).toString();
    }
}
