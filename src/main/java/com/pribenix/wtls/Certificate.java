package com.pribenix.wtls;

import com.pribenix.asn.AsnException;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * The Certificate class represents the WTLS certificate.
 */
public class Certificate implements Encodable {
	/**
	 * The Certificate type - WTLS certificate.
	 */
	public	static final	int		WTLS_CERTIFICATE	= 1;
	/**
	 * The Certificate type - X509 certificate.
	 */
	public	static final	int		X509_CERTIFICATE	= 2;
	/**
	 * The Certificate type - X968 certificate.
	 */
	public	static final	int		X968_CERTIFICATE	= 3;
	/**
	 * The Certificate type - certificate URL.
	 */
	public	static final	int		CERTIFICATE_URL	= 4;
	/**
	 * Decides the runtime type of certificateValue: WTLSCertificate for WTLS, the pkix Certificate
	 * for X509, byte[] for X968 and URL. encode casts by this field. It stays 0 after the empty
	 * constructor, and no case accepts 0.
	 */
	private					int		certificateFormat;
	/**
	 * Null only for an empty Certificate.
	 */
	private					Object	certificateValue	= null;
	private	static final	String	nl					= StringUtils.NL;
	private	static final	String	NULL_VALUE			= WTLSLogFacility.getString("WTLS_Null");
	private	static final	String	CERTIFICATE_FORMAT	= WTLSLogFacility.getString("WTLS_CertificateFormat");
	private	static final	String	CERTIFICATE_VALUE	= WTLSLogFacility.getString("WTLS_CertificateValue");

	/**
	 * Construct an empty Certificate.
	 */
	public Certificate() {
	}

	/**
	 * Construct a Certificate object and initialize it with the specified data.
	 *
	 * @param	certificateFormat   the certificate format
	 * @param	certificateValue	the certificate value
	 * @exception IOException	if an I/O operation error occurs
	 */
	public Certificate(int certificateFormat, byte[] certificateValue)
		throws IOException {

		// WTLS and X509 values are decoded now, so malformed bytes fail in the constructor.
		setValue(certificateFormat, certificateValue);
	}

	/**
	 * Construct a Certificate object of X509 format.
	 *
	 * @param	certificateValue	the certificate value
	 */
	public Certificate(
		com.pribenix.pkix.pkix1explicit.Certificate certificateValue) {

		this.certificateFormat	= X509_CERTIFICATE;
		// Stored as the object itself and encoded only when written.
		this.certificateValue	= certificateValue;
	}

	/**
	 * Construct a Certificate object of WTLS format.
	 *
	 * @param	certificateValue	the certificate value
	 */
	public Certificate(WTLSCertificate certificateValue) {
		this.certificateFormat	= WTLS_CERTIFICATE;
		this.certificateValue	= certificateValue;
	}

	/**
	 * Construct a Certificate object and initialize it by decoding its
	 * contents from the supplied InputStream.
	 * <P>
	 * To decode the Certificate object of form (TLS-binary):
	 * <pre>
	 * struct (Certificate) {
	 *     uint8 certificate_format;
	 *     case (certificate_format) {
	 *         case wtlsCert: WTLSCertificate;
	 *         case x509Cert: opaque cert<0..2^16-1>;(as X509 certificate)
	 *         case x968Cert: opaque cert<0..2^16-1>;
	 *         case certURL: opaque certURL<0..2^8-1>;(as URL)
	 *     }
	 * }
	 * </pre>
	 * where<br>
	 * <b>certificate_format</b> is the certificate format<br>
	 * <b>cert</b> represents the certificate data<br>
	 *
	 * @param	inputStream the InputStream to decode the data from
	 * @exception IOException	if an I/O operation error occurs
	 * @exception EOFException	if end of stream is reached prematurely
	 * @see com.pribenix.utils.Encodable#decode
	 */
	public Certificate(InputStream inputStream)
		throws IOException, EOFException {

		// decode sets both the format and the value from the stream.
		decode(inputStream);
	}

	/**
	 * Decode the Certificate.
	 *
	 * @param	inputStream the InputStream to decode the data from
	 * @return	byte count
	 * @exception IOException	if an I/O operation error occurs
	 * @exception EOFException	if end of stream is reached prematurely
	 * @see com.pribenix.utils.Encodable#decode
	 */
	public long decode(InputStream inputStream)
		throws IOException, EOFException {

		long							i;
		TLSInputStream					tlsStream;
		byte[]							byteArray;
		com.pribenix.pkix.pkix1explicit.Certificate	x509Certificate;
		WTLSCertificate					wtlsCertificate;

		i			= 0L;
		// A caller's TLSInputStream is reused and only plain streams are wrapped, so nested
		// decoders share the same stream object.
		tlsStream	= (inputStream instanceof TLSInputStream) ? (
			(TLSInputStream) inputStream): new TLSInputStream(inputStream);

		this.certificateFormat	= tlsStream.readUInt8();
		// The byte count starts at 1 for the format byte.
		i						= i + 1L;

		switch (this.certificateFormat) {
		case WTLS_CERTIFICATE:
			wtlsCertificate			= new WTLSCertificate();
			i						= i + wtlsCertificate.decode(tlsStream);
			this.certificateValue	= wtlsCertificate;
			break;

		case X509_CERTIFICATE:
			x509Certificate			= new com.pribenix.pkix.pkix1explicit.Certificate();
			// The argument 2 is also passed in encode and setValue; keep all three in step. i adds
			// whatever count decode reports.
			i						= i + x509Certificate.decode(tlsStream, 2);
			this.certificateValue	= x509Certificate;
			break;

		case X968_CERTIFICATE:
			byteArray				= tlsStream.readUInt16Array();
			// Adds 2 for the uint16 length prefix.
			i						= i + byteArray.length + 2;
			this.certificateValue	= byteArray;
			break;

		case CERTIFICATE_URL:
			byteArray				= tlsStream.readUInt8Array();
			// Adds 1 for the uint8 length prefix.
			i						= i + byteArray.length + 1;
			this.certificateValue	= byteArray;
			break;

		// Unknown formats throw, and certificateFormat already holds the rejected value.
		default:
			throw new IOException(WTLSLogFacility.getString(
				"WTLS_CertificateTypeNotSupported",
				new Object[] { new Integer(this.certificateFormat) }));
		}

		return(i);
	}

	/**
	 * Encode the Certificate.
	 *
	 * @param	outputStream the OutputStream to write the data to
	 * @return	byte count
	 * @exception IOException	if an I/O operation error occurs
	 * @see com.pribenix.utils.Encodable#encode
	 */
	public long encode(OutputStream outputStream) throws IOException {
		long							i;
		TLSOutputStream					tlsStream;
		byte[]							byteArray;

		i			= 0L;
		tlsStream	= (outputStream instanceof TLSOutputStream) ? (
			(TLSOutputStream) outputStream): new TLSOutputStream(outputStream);

		// The format byte is written before any check, so a failing case still leaves this byte in
		// the stream.
		tlsStream.writeUInt8(this.certificateFormat);
		i = i + 1L;

		switch (this.certificateFormat) {
		case WTLS_CERTIFICATE:
			// The WTLS certificate writes itself with no length prefix, matching decode.
			i	= i + ((WTLSCertificate) this.certificateValue).encode(
				tlsStream);
			break;

		case X509_CERTIFICATE:
			byteArray		= ((com.pribenix.pkix.pkix1explicit.Certificate) this.certificateValue).encode(2);
			tlsStream.writeUInt16Array(byteArray);
			// The count is the encoded bytes plus the 2-byte prefix.
			i = i + byteArray.length + 2;
			break;

		case X968_CERTIFICATE:
			// Only the byte[] cases check for null, and the cast requires that the value really is
			// a byte array.
			if ((byteArray = (byte[]) this.certificateValue) == null)
				throw new IOException(WTLSLogFacility.getString(
					"WTLS_X968CertIsNull"));

			tlsStream.writeUInt16Array(byteArray);
			i = i + byteArray.length + 2;
			break;

		case CERTIFICATE_URL:
			if ((byteArray = (byte[]) this.certificateValue) == null)
				throw new IOException(WTLSLogFacility.getString(
					"WTLS_CertificateUrlIsNull"));

			tlsStream.writeUInt8Array(byteArray);
			i = i + byteArray.length + 1;
			break;

		default:
			throw new IOException(WTLSLogFacility.getString(
				"WTLS_CertificateTypeNotSupported", new Object[] {
				new Integer(this.certificateFormat)}));
		}

		return(i);
	}

	/**
	 * Get the certificate value.
	 *
	 * @return	the certificate value
	 *			(Object if WTLS or X509 format. Otherwise, byte array if
	 *			X968 format or URL.)
	 */
	public Object getCertificate() {
		// Returns the stored object itself, not a copy.
		return(this.certificateValue);
	}

	/**
	 * Get the certificate format.
	 *
	 * @return	an integer that represents the certificate format
	 */
	public int getCertificateFormat() {
		return(this.certificateFormat);
	}

	private String getCertificateFormatTypeString(int certificateFormat) {
		switch (certificateFormat) {
		case WTLS_CERTIFICATE:
			return(WTLSLogFacility.getString("WTLS_WtlsCertificate"));

		case X509_CERTIFICATE:
			return(WTLSLogFacility.getString("WTLS_X509Certificate"));

		case X968_CERTIFICATE:
			return(WTLSLogFacility.getString("WTLS_X968Certificate"));

		case CERTIFICATE_URL:
			return(WTLSLogFacility.getString("WTLS_CertificateUrl"));

		default:
			return(WTLSLogFacility.getString("WTLS_Others", new Object[] {
				new Integer(certificateFormat) }));
		}
	}

	/**
	 * Get the public key in the certificate. 
	 * Currently, this method will return the public key if the certificate
	 * is either in WTLS or X509 format.
	 * 
	 * @return the public key, or null if the public key is not in the certificate
	 * @exception NoSuchAlgorithmException	if algorithm is unable to process the input
	 */
	public PublicKey getPublicKey() throws NoSuchAlgorithmException {
		// Only the WTLS and X509 formats yield a key. X968, URL, unknown formats and an empty
		// value give null.
		PublicKey publicKey = null;
		
		if (this.certificateValue == null) {
			publicKey = null;
		} else {
			switch (this.certificateFormat) {
				case WTLS_CERTIFICATE:
					publicKey = ((WTLSCertificate) this.certificateValue).getPublicKey();
					break;
					
				case X509_CERTIFICATE:
					publicKey = ((com.pribenix.pkix.pkix1explicit.Certificate)
					             this.certificateValue).getPublicKey();
					break;
					
				case X968_CERTIFICATE:
					publicKey = null;
					break;
					
				case CERTIFICATE_URL:
					publicKey = null;
					break;

				default:
					publicKey = null;
					break;
			}
		}
		
		return(publicKey);
	}


	/**
	 * Set the certificate format and value, decoding the value for the
	 * WTLS and X509 formats.
	 *
	 * @param certificateFormat	the certificate format
	 * @param certificateValue	the encoded certificate value
	 * @throws IOException	if the format is not supported or decoding fails
	 */
	public void setValue(int certificateFormat, byte[] certificateValue)
		throws IOException {

		WTLSCertificate wtlsCertificate;
		com.pribenix.pkix.pkix1explicit.Certificate	x509Certificate;

		// The format is set before decoding. If decoding fails or the format is unsupported, the
		// format has changed but the previous value remains.
		this.certificateFormat = certificateFormat;
		
		switch (this.certificateFormat) {
		case WTLS_CERTIFICATE:
			wtlsCertificate = new WTLSCertificate();
			wtlsCertificate.decode(new ByteArrayInputStream(
				certificateValue));
			this.certificateValue = wtlsCertificate;
			break;

		case X509_CERTIFICATE:
			x509Certificate = new com.pribenix.pkix.pkix1explicit.Certificate();
			x509Certificate.decode(certificateValue, 2);
			this.certificateValue = x509Certificate;
			break;

		case X968_CERTIFICATE:
		case CERTIFICATE_URL:
			// Stored as given, with no copy and no length check. A URL longer than 255 bytes must
			// fit the 1-byte length field when encoded.
			this.certificateValue = certificateValue;
			break;

		default:
			throw new IOException(WTLSLogFacility.getString(
				"WTLS_CertificateTypeNotSupported",
				new Object[] { new Integer(this.certificateFormat) }));
		}
	}

	/**
	 * Get the size of this Certificate.
	 *
	 * @return	size
	 * @throws IOException if the object cannot be encoded
	 */
	public int size() throws IOException {
		byte[]	byteArray;

		// Size is found by encoding the whole object, so encode errors surface here as
		// IOException.
		if ((byteArray = ArrayUtils.encode(this)) == null)
			return(0);

		return(byteArray.length);
	}

	/**
	 * Return a friendly string representation of this Certificate.
	 *
	 * @param	indentLevel the indent level
	 * @return	a String object representing this Certificate
	 */
	public String toFriendlyString(int indentLevel) {
		String			certificateValueHex;
		String			indent;
		StringBuffer	stringBuffer;

		indent			= Indent.indent(indentLevel);
		stringBuffer	= new StringBuffer();

		stringBuffer.append(indent).append(CERTIFICATE_FORMAT).append(
			getCertificateFormatTypeString(this.certificateFormat)).append(nl);

		if (this.certificateValue != null) {
			stringBuffer.append(indent).append(CERTIFICATE_VALUE);

			// byte[] is tested first, which covers the X968 and URL formats.
			if (this.certificateValue instanceof byte[]) {
				certificateValueHex = ArrayUtils.toHex(
					(byte[]) this.certificateValue, ' ');
				stringBuffer.append(certificateValueHex).append(nl);
			} else if (this.certificateValue instanceof
				com.pribenix.pkix.pkix1explicit.Certificate) {

				stringBuffer.append(nl).append(
					((com.pribenix.pkix.pkix1explicit.Certificate)
					this.certificateValue).toFriendlyString(indentLevel + 2));
			} else if (this.certificateValue instanceof WTLSCertificate) {
				stringBuffer.append(nl).append(
					((WTLSCertificate) this.certificateValue).toFriendlyString(
					indentLevel + 2));
			} else {
				// Fallback for any other value type.
				stringBuffer.append(
					this.certificateValue.toString()).append(nl);
			}
		} else {
			stringBuffer.append(NULL_VALUE).append(nl);
		}

		return(stringBuffer.toString());
	}

	/**
	 * Print this Certificate in the following format:
	 * <P>
	 * <pre>
	 * struct (Certificate) {
	 *     CertificateFormat certificate_format (CERTIFICATE_FORMAT)
	 *     case (CERTIFICATE_FORMAT) {
	 *         ...
	 * }
	 * </pre>
	 * where<br>
	 * <b>CERTIFICATE_FORMAT</b> the certificate format<br>
	 *
	 * @param	indentLevel the indent level
	 * @return	a String object representing the formated data
	 */
	public String toString(int indentLevel) {
		byte[]							byteArray;
		String							i;
		String							j;
		String							k;
		StringBuffer					stringBuffer;

		i				= Indent.indent(indentLevel);
		j				= Indent.indent(indentLevel + 2);
		k				= Indent.indent(indentLevel + 4);
		stringBuffer	= new StringBuffer();

		stringBuffer.append(i).append("struct (Certificate) {").append(nl);
		// Prints the raw format number, with no localized label.
		stringBuffer.append(j).append(
			"CertificateFormat certificate_format (").append(
			this.certificateFormat).append(")").append(nl);

		stringBuffer.append(j).append("case (").append(
			this.certificateFormat).append(") {").append(
			nl);

		switch (this.certificateFormat) {
		case WTLS_CERTIFICATE:
			// Each case prints only when the value's runtime type matches the format. A mismatch
			// leaves the case body empty instead of throwing.
			if (this.certificateValue instanceof WTLSCertificate) {
				stringBuffer.append(k).append("WTLSCertificate (");

				try {
					byteArray = ArrayUtils.encode((
						WTLSCertificate) this.certificateValue);
					stringBuffer.append(ArrayUtils.toHex(indentLevel + 6,
							byteArray)).append(nl);
				} catch(Exception e) {
				}

				stringBuffer.append(k).append(")").append(nl);
			}
			break;

		case X509_CERTIFICATE:
			if (this.certificateValue instanceof
				com.pribenix.pkix.pkix1explicit.Certificate) {
				try {
					byteArray = ((com.pribenix.pkix.pkix1explicit.Certificate)
					             this.certificateValue).encode(2);
					stringBuffer.append(k).append(
						"opaque x509_certificate<0..2^16-1> (");
					stringBuffer.append(ArrayUtils.toHex(indentLevel + 6,
						byteArray)).append(nl);
				} catch (AsnException e) {
					// An X509 value that cannot be encoded is shown with the null label.
					stringBuffer.append(k).append(NULL_VALUE).append(nl);
				}

				stringBuffer.append(k).append(")").append(nl);
			}
			break;

		case X968_CERTIFICATE:
			if (this.certificateValue instanceof byte[]) {
				stringBuffer.append(k).append(
					"opaque x968_certificate<0..2^16-1> (");
				stringBuffer.append(ArrayUtils.toHex(indentLevel + 6,
						(byte[]) this.certificateValue)).append(nl);
				stringBuffer.append(k).append(")").append(nl);
			}
			break;

		case CERTIFICATE_URL:
			if (this.certificateValue instanceof byte[]) {
				stringBuffer.append(k).append("opaque url<0..255> (");
				stringBuffer.append(ArrayUtils.toHex(indentLevel + 6,
						(byte[]) this.certificateValue)).append("(").append(
						new String((byte[]) this.certificateValue)).append(")")
						.append(nl);

				stringBuffer.append(k).append(")").append(nl);
			}
			break;
		}

		stringBuffer.append(j).append("}").append(nl);
		stringBuffer.append(i).append("}").append(nl);

		return(stringBuffer.toString());
	}
}
