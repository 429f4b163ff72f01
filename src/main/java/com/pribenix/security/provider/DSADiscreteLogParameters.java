/*
 * Holds DSA domain parameters p, q and g for the AlgorithmParameters API and converts them between
 * a DSAParameterSpec, the DssParams encoded form and a display string. Unless the three-argument
 * constructor set them, an engineInit call must fill the values before they are read. The variants
 * that take a format accept null, "PKIX", "OIW" or "X.509", all mapped to the one DssParams
 * encoding; any other name raises IOException.
 */
package com.pribenix.security.provider;

import com.pribenix.pkix.pkix1explicit.DssParams;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DSADiscreteLogParameters extends AlgorithmParametersSpi {
	private BigInteger p;
	private BigInteger q;
	private BigInteger g;

	/**
	 * Leaves all three values null until an engineInit call sets them.
	 */
	public DSADiscreteLogParameters() {
	}

	public DSADiscreteLogParameters(BigInteger p, BigInteger q, BigInteger g) {
		this.p = p;
		this.q = q;
		this.g = g;
	}

	/* (non-Javadoc)
	 * @see java.security.AlgorithmParametersSpi#engineGetEncoded()
	 */
	protected byte[] engineGetEncoded() throws IOException {
		DssParams params = new DssParams(p, q, g);
		// Passes the same 2 that the decode call in engineInit(byte[]) uses, so the encoded output
		// can be read back.
		return params.encode(2);
	}

	/* (non-Javadoc)
	 * @see java.security.AlgorithmParametersSpi#engineGetEncoded(java.lang.String)
	 */
	protected byte[] engineGetEncoded(String format) throws IOException {
		// Null counts as the default format. Names are compared case-sensitively, so "pkix" is
		// rejected.
		boolean formatCheck = 
			format == null ||
			format.equals("PKIX") ||
			format.equals("OIW") ||
			format.equals("X.509");
                 

		if (formatCheck) {
			return engineGetEncoded();
		}
		throw new IOException(SecurityLogFacility.getMessage(
				"Security_InvalidEncoding", 
				new Object[] {
					format,
					"PKIX, OIW, X.509"
				}
		));
	}

	/* (non-Javadoc)
	 * @see java.security.AlgorithmParametersSpi#engineGetParameterSpec(java.lang.Class)
	 */
	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		// A null class, DSAParameterSpec or any subclass of it gets a new spec built from the
		// current fields.
		if (paramSpec == null || DSAParameterSpec.class.isAssignableFrom(paramSpec)) {
			return new DSAParameterSpec(p, q, g);
		} 
		throw new InvalidParameterSpecException(SecurityLogFacility.getMessage(
				"Security_InvalidAlgorithmParameterSpec",
				new Object[] {
					"DSA",
					"DSAParameterSpec"
				}
		));
	}

	/* (non-Javadoc)
	 * @see java.security.AlgorithmParametersSpi#engineInit(java.security.spec.AlgorithmParameterSpec)
	 */
	protected void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		// instanceof is false for null, so a null spec also raises InvalidParameterSpecException.
		if (paramSpec instanceof DSAParameterSpec) {
			DSAParameterSpec dsaSpec = (DSAParameterSpec) paramSpec;

			this.p = dsaSpec.getP();
			this.q = dsaSpec.getQ();
			this.g = dsaSpec.getG();
		} else {
			throw new InvalidParameterSpecException(SecurityLogFacility.getMessage(
					"Security_InvalidAlgorithmParameterSpec",
					new Object[] {
						"DSA",
						"DSAParameterSpec"
					}
			));
		}
	}

	/* (non-Javadoc)
	 * @see java.security.AlgorithmParametersSpi#engineInit(byte[])
	 */
	protected void engineInit(byte[] params) throws IOException {
		DssParams dssParams = new DssParams();
		// Decoding errors surface as IOException from decode, and the fields are assigned only
		// after it returns.
		dssParams.decode(params, 2);
		this.p = dssParams.getP();
		this.q = dssParams.getQ();
		this.g = dssParams.getG();
	}

	/* (non-Javadoc)
	 * @see java.security.AlgorithmParametersSpi#engineInit(byte[], java.lang.String)
	 */
	protected void engineInit(byte[] params, String format) throws IOException {
		// Uses the same format rule as engineGetEncoded(String), so any format the encoder accepts
		// can be read back.
		boolean formatCheck = 
			format == null ||
			format.equals("PKIX") ||
			format.equals("OIW") ||
			format.equals("X.509");
                 

		if (formatCheck) {
			engineInit(params);
		} else {
			throw new IOException(SecurityLogFacility.getMessage("Security_InvalidEncoding",new Object[] {format,"PKIX, OIW, X.509"}));
		}
	}

	/* (non-Javadoc)
	 * @see java.security.AlgorithmParametersSpi#engineToString()
	 */
	protected String engineToString() {
		// Unset fields print as "null"; BigInteger values print in decimal.
		return "P: " + p + ", Q: " + q + ", G: " + g;
	}
}
