/*
 * Holds a WML signature as an algorithm code plus signature bytes, and reads and writes it in
 * TLS-style form. The form is one unsigned byte for the code, then, unless the code is
 * NO_SIGNATURE, the signature as an array with a 16-bit length prefix. A properties map loaded
 * once when the class loads links the codes, stored as decimal string keys, to the algorithm names
 * used for lookup and printing.
 */
package com.pribenix.wml;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class SignatureInfo implements Encodable {
	/**
	 * These codes are written as the first byte of the encoded form.
	 */
	public static final int NO_SIGNATURE 			= 0;
	public static final int RSA_SHA_PKCS1 			= 1;
	public static final int ECDSA_SHA_P1363 		= 2;

	private int algorithm = NO_SIGNATURE;
	private byte[] signature = null;
	
	private static final String MAP_LOCATION = "pribenix.SignatureAlgorithmsMap";
	private static final String DEF_MAP_LOC = "com/pribenix/config/wml/SignatureAlgorithms.map";
	
	/**
	 * Keys are decimal algorithm codes and values are algorithm names. The map stays empty if the
	 * resource cannot be loaded, and then name lookups return null.
	 */
	private static Properties sigAlgMap = new Properties();

	static {
		String mapLoc = DEF_MAP_LOC;

		// If reading the system property raises a SecurityException, mapLoc keeps the default
		// path.
		try {
			mapLoc = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION,DEF_MAP_LOC);
		} catch (SecurityException ex) {
		}

		try {
			InputStream in = ApplicationUtils.getResource(mapLoc);
			if (in == null) {
				StaticLog.write(WMLLogFacility.getFacility(), 2,"WML_SignatureAlgMapNotFound",new Object[] { mapLoc });
			} else {
				sigAlgMap.load(in);
				in.close();
			}
		} catch (Throwable t) {
			StaticLog.write(WMLLogFacility.getFacility(), 2,"WML_ErrorReadingSignatureAlgMap",new Object[] { mapLoc });
			StaticLog.write(WMLLogFacility.getFacility(), 2, t);
		}
	}

	private static final String nl = StringUtils.NL;
	private static final String NULL_VALUE = WMLLogFacility.getString("WML_Null");
	private static final String DATA_SIGNATURE_ALGORITHM = WMLLogFacility.getString("WML_DataSignatureAlgorithm");
	private static final String SIGNATURE_VALUE = WMLLogFacility.getString("WML_SignatureValue");

	/**
	 * default constructor
	 */
	public SignatureInfo() {
		algorithm = NO_SIGNATURE;
		signature = null;
	}

	/**
	 * constructor
	 */
	public SignatureInfo(int algo, byte[] sig) {
		set(algo, sig);
	}

	/**
	 * Read SignatureInfo from input stream.
	 * @param in the InputStream
	 * @exception IOException
	 * @exception EOFException
	 */
	public SignatureInfo(InputStream in) throws IOException, EOFException {
		decode(in);
	}

	/**
	 * Read signature from input stream.
	 */
	public long decode(InputStream in) throws IOException, EOFException {
		TLSInputStream tls;

		// Wraps the stream only when it is not already a TLSInputStream.
		if (in instanceof TLSInputStream) {
			tls = (TLSInputStream)in;
		} else {
			tls = new TLSInputStream(in);
		}

		long len = 0;

		// The return value counts the bytes consumed. For example, code 1 with a 64-byte signature
		// gives 1 + 2 + 64 = 67.
		algorithm = tls.readUInt8();
		len+=1;

		// Any nonzero code reads a signature, whereas encode accepts only codes 0, 1 and 2.
		if (algorithm != NO_SIGNATURE) {
			signature = tls.readUInt16Array();
			len+=signature.length+2;
		}

		return len;
	}

	/**
	 * Encode the signature info.
	 * @param out OutputStream
	 */
	public long encode(OutputStream out) throws IOException {
		TLSOutputStream tls;
		long len = 0;

		if (out instanceof TLSOutputStream) {
			tls = (TLSOutputStream)out;
		} else {
			tls = new TLSOutputStream(out);
		}

		tls.writeUInt8(algorithm);
		len += 1;

		// Codes 1 and 2 need a non-null signature, and code 0 writes only the code byte. The
		// length returned is counted the same way as in decode.
		switch (algorithm) {
		case RSA_SHA_PKCS1:
		case ECDSA_SHA_P1363:
			if (signature != null) {
				tls.writeUInt16Array(signature);
				len+=signature.length+2;
			} else {
				throw new IOException(WMLLogFacility.getString("WML_SignatureIsNull"));
			}
			break;
		case NO_SIGNATURE:
			break;
		default:
			throw new IOException(WMLLogFacility.getString("WML_SignAlgorithmNotSupported",new Object[] { String.valueOf(algorithm) }));
		}

		return len;
	}

	/**
	 * Get signature.
	 * @return the signature.
	 */
	public byte[] getSignature() {
		return signature;
	}

	/**
	 * Get signature algorithm.
	 * @return the signature algorithm.
	 */
	public int getSignatureAlgorithm() {
		return algorithm;
	}

	/**
	 * Get signature algorithm based on the Name
	 * @param sigAlgName The name of the signature algorithm
	 * @return The corresponding signature algorithm code
	 * @exception Exception
	 */
	public int getSignatureAlgorithm(String sigAlgName) throws Exception {
		// Reverse lookup. It scans map values, ignoring case, and parses the matching key as an
		// int, so every key must be numeric.
		Enumeration keys = sigAlgMap.keys();
		String value;

		while (keys.hasMoreElements()) {
			value = (String)keys.nextElement();

			if (sigAlgMap.getProperty(value).equalsIgnoreCase(sigAlgName)) {
				return Integer.parseInt(value);
			}
		}

		throw new Exception(WMLLogFacility.getString("WML_SignAlgorithmNotSupported",new Object[] { sigAlgName }));
	}

	/**
	 * Gets the name of the signature algorithm for this algorithm.
	 * @return the signature algorithm name.
	 */
	public String getSignatureAlgorithmName() {
		// Returns null when the current code has no entry in the map.
		return sigAlgMap.getProperty(String.valueOf(algorithm));
	}

	/**
	 * Set signature info.
	 */
	public void set(int algo, byte[] sig) {
		// Stores the given array reference as is; the code does not validate the algorithm or
		// signature.
		algorithm = algo;
		signature = sig;
	}

	/* (non-Javadoc)
	 * @see com.pribenix.utils.Encodable#toFriendlyString(int)
	 */
	public String toFriendlyString(int indentLevel) {
		// Produces two lines: the algorithm name, then the signature as space-separated hex or the
		// localized null label.
		String ind = Indent.indent(indentLevel);
		StringBuffer buf = new StringBuffer();

		buf.append(ind).append(DATA_SIGNATURE_ALGORITHM).append(getSignatureAlgorithmName()).append(nl);
		buf.append(ind).append(SIGNATURE_VALUE);

		if (signature != null) {
			buf.append(ArrayUtils.toHex(signature, ' '));
		} else {
			buf.append(NULL_VALUE);
		}

		buf.append(nl);

		return buf.toString();
	}

	/**
	 * toString method
	 * @returns a pretty-printed representation of the object
	 */
	public String toString(int indentLevel) {
		// Prints the value as a TLS presentation-language struct. The signature block is left out
		// when no signature is set.
		StringBuffer buf = new StringBuffer();
		String ind = Indent.indent(indentLevel);
		String ind2 = Indent.indent(indentLevel+2);
		String ind3 = Indent.indent(indentLevel + 4);

		buf.append(ind).append("struct (Signature) {").append(nl);//$NON-NLS-1$
		buf.append(ind2).append("DataSignatureAlgorithm algorithm (").append(getSignatureAlgorithmName()).append("(").append(algorithm).append("))").append(nl);//$NON-NLS-1$
		buf.append(ind2).append("case (").append(getSignatureAlgorithmName()).append("(").append(algorithm).append(")) {").append(nl);//$NON-NLS-1$

		if (signature != null) {
			buf.append(ind3).append("opaque signature<0..2^16-1> (");//$NON-NLS-1$
			buf.append(ArrayUtils.toHex(indentLevel + 6, signature)).append(nl);
			buf.append(ind3).append(")").append(nl);
		}

		buf.append(ind2).append("}").append(nl);//$NON-NLS-1$
		buf.append(ind).append("}").append(nl);//$NON-NLS-1$

		return buf.toString();
	}
}
