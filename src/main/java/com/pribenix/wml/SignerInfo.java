package com.pribenix.wml;

import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;
import com.pribenix.wtls.WTLSCertificate;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SignerInfo class represents the WML signer info object.
 */
public class SignerInfo implements Encodable {
	/**
	 * The SignerInfo type - implicit.
	 */
	public	static final	int		IMPLICIT		= 0;
	/**
	 * The SignerInfo type - SHA key hash.
	 */
	public	static final	int		SHA_KEY_HASH	= 1;
	/**
	 * The SignerInfo type - certificate in WTLS format.
	 */
	public	static final	int		WTLS_CERTIFICATE	= 2;
	/**
	 * The SignerInfo type - certificate in X509 format.
	 */
	public	static final	int		X509_CERTIFICATE	= 3;
	/**
	 * The SignerInfo type - certificate in X968 format.
	 */
	public	static final	int		X968_CERTIFICATE	= 4;
	/**
	 * The SignerInfo type - certificate URL.
	 */
	public	static final	int		CERTIFICATE_URL	= 5;
	/**
	 * Type tag that encode writes as the first byte. It decides how signerInfo is read and
	 * written; the IMPLICIT default carries no value.
	 */
	private					int		signerInfoType	= IMPLICIT;
	/**
	 * Bytes of the selected case only, without the type byte or any length prefix. For
	 * WTLS_CERTIFICATE it is the certificate's own complete encoding. Null for IMPLICIT.
	 */
	private					byte[]	signerInfo		= null;
	private	static final	String	nl				= StringUtils.NL;
	/**
	 * Labels are resolved once, when the class loads, from the WML message bundle.
	 */
	private	static final	String	NULL_VALUE		= WMLLogFacility.getString("WML_Null");
	private	static final	String	SIGNER_INFO_TYPE	= WMLLogFacility.getString("WML_SignerInfoType");
	private	static final	String	SIGNER_INFO_VALUE	= WMLLogFacility.getString("WML_SignerInfoValue");

	/**
	 * Construct a default SignerInfo.
	 */
	public SignerInfo() {
		this.signerInfoType	= IMPLICIT;
		this.signerInfo		= null;
	}

	/**
	 * Construct a SignerInfo object.
	 *
	 * @param	signerInfoType	the signer info type
	 * @param	signerInfo		the signer info
	 */
	public SignerInfo(int signerInfoType, byte[] signerInfo) {
		// Stored as given with no checks. A SHA_KEY_HASH value that is not 20 bytes is rejected
		// only when encode runs.
		this.signerInfoType	= signerInfoType;
		this.signerInfo	= signerInfo;
	}

	/**
	 * Construct a SignerInfo object of X509 certificate.
	 *
	 * @param	certificate the certificate
	 * @throws  IOException if encode error occurs
	 */
	public SignerInfo(Certificate certificate) throws IOException {
		this.signerInfoType	= X509_CERTIFICATE;
		// Keeps the encoded certificate, which encode writes with a 2-byte length prefix.
		this.signerInfo	= ArrayUtils.encode(certificate);
	}

	/**
	 * Construct a SignerInfo object of WTLS certificate.
	 *
	 * @param	certificate the certificate
	 * @throws  IOException if encode error occurs
	 */
	public SignerInfo(WTLSCertificate certificate) throws IOException {
		this.signerInfoType	= WTLS_CERTIFICATE;
		// Keeps the certificate's own encoding, which encode writes with no length prefix because
		// decode reads it back through WTLSCertificate.decode.
		this.signerInfo	= ArrayUtils.encode(certificate);
	}

	/**
	 * Construct a SignerInfo object and initialize it by decoding its
	 * contents from the supplied InputStream.
	 * <P>
	 * To decode the SignerInfo object of form (TLS-binary):
	 * <pre>
	 * struct (SignerInfo) {
	 *     uint8 signer_info_type;
	 *     case (signer_info_type) {
	 *         case imp: ;
	 *         case shaKeyHash: opaque hash[20];
	 *         case wtlsCert: WTLSCertificate;
	 *         case x509Cert: opaque value<0..2^16-1>;(as X509 certificate)
	 *         case x968Cert: opaque value<0..2^16-1>;
	 *         case certURL: opaque certURL<0..2^8-1>;(as URL)
	 *     }
	 * }
	 * </pre>
	 * where<br>
	 * <b>signer_info_type</b> is the signer info type<br>
	 * <b>value</b> is the signer info value<br>
	 * Note that the length of the result in the key hash is 160 bits.
	 *
	 * @param	inputStream the InputStream to decode the data from
	 * @throws  IOException if I/O error occurs
	 * @throws  EOFException if end of stream is reached prematurely
	 * @see com.pribenix.utils.Encodable#decode
	 */
	public SignerInfo(InputStream inputStream) throws IOException, EOFException {
		// decode sets the type from the stream and fills signerInfo for every case except
		// IMPLICIT.
		decode(inputStream);
	}

	/**
	 * Construct a SignerInfo object of certificate URL.
	 *
	 * @param	certificateUrl the certificate URL
	 */
	public SignerInfo(String certificateUrl) {
		this.signerInfoType	= CERTIFICATE_URL;
		// The URL case has a 1-byte length field, so the encoded URL must fit in 255 bytes. The
		// bytes use the platform default charset, as does toString.
		this.signerInfo	= certificateUrl.getBytes();
	}

	/**
	 * Decode the SignerInfo.
	 *
	 * @param	inputStream the InputStream to decode the data from
	 * @return	byte count
	 * @throws  IOException if I/O error occurs
	 * @throws  EOFException if end of stream is reached prematurely
	 * @see com.pribenix.utils.Encodable#decode
	 */
	public long decode(InputStream inputStream) throws IOException, EOFException {
		long				i			= 0L;
		byte[]				byteArray	= null;
		WTLSCertificate		certificate	= null;
		// A caller's TLSInputStream is reused and only plain streams are wrapped, so nested
		// decoders share the same stream object.
		TLSInputStream		tlsStream	= (inputStream instanceof TLSInputStream) ? (
			(TLSInputStream) inputStream): new TLSInputStream(inputStream);

		this.signerInfoType	= tlsStream.readUInt8();
		// The byte count starts at 1 for the type byte.
		i					= i + 1L;

		switch (this.signerInfoType) {
		case IMPLICIT:
			break;

		case SHA_KEY_HASH:
			byteArray				= new byte[20];
			// A single read may return fewer than 20 bytes.
			i						= i + tlsStream.read(byteArray);

			// The total must be exactly 21 (1 type byte plus 20 hash bytes). The message reports i
			// - 1 hash bytes, so 12 bytes read gives i = 13 and reports 12.
			if (i != 21L) {
				throw new IOException(WMLLogFacility.getString(
					"WML_InvalidHashValue", new Object[] {new Integer((int) i - 1) })
				);
			}

			this.signerInfo	= byteArray;
			break;

		case WTLS_CERTIFICATE:
			certificate			= new WTLSCertificate();
			i					= i + certificate.decode(tlsStream);
			// The decoded certificate is re-encoded, so signerInfo holds this library's encoding
			// while i counts the bytes taken from the stream.
			this.signerInfo	= ArrayUtils.encode(certificate);
			break;

		case X509_CERTIFICATE:
		case X968_CERTIFICATE:
			byteArray	= tlsStream.readUInt16Array();
			// Adds 2 for the uint16 length prefix, so a 300-byte value adds 302.
			i			= i + byteArray.length + 2;

			this.signerInfo = byteArray;
			break;

		case CERTIFICATE_URL:
			byteArray	= tlsStream.readUInt8Array();
			// Adds 1 for the uint8 length prefix.
			i			= i + byteArray.length + 1;

			this.signerInfo = byteArray;
			break;

		// Unknown types throw, and signerInfoType already holds the rejected value.
		default:
			throw new IOException(WMLLogFacility.getString(
				"WML_SignerInfoTypeNotSupported", new Object[] {
				new Integer(this.signerInfoType)})
			);
		}

		// Total bytes consumed, including the type byte.
		return(i);
	}

	/**
	 * Encode the SignerInfo.
	 *
	 * @param	outputStream the OutputStream to write the data to
	 * @return	byte count
	 * @throws  IOException if I/O error occurs
	 * @see com.pribenix.utils.Encodable#encode
	 */
	public long encode(OutputStream outputStream) throws IOException {
		long			i;
		TLSOutputStream	tlsStream;

		i			= 0L;
		tlsStream	= (outputStream instanceof TLSOutputStream) ? (
			(TLSOutputStream) outputStream): new TLSOutputStream(outputStream);

		// The type byte is written before any check, so a failing case still leaves this byte in
		// the stream.
		tlsStream.writeUInt8(this.signerInfoType);
		i = i + 1L;

		switch (this.signerInfoType) {
		case IMPLICIT:
			break;

		case SHA_KEY_HASH:
			// A hash must be exactly 20 bytes. The message reports the actual length, or 0 for
			// null.
			if ((this.signerInfo == null) || (this.signerInfo.length != 20))
				throw new IOException(WMLLogFacility.getString(
					"WML_InvalidHashValue", new Object[] {
					new Integer(this.signerInfo == null ? 0 : this.signerInfo.length)}));

			tlsStream.write(this.signerInfo);
			i = i + 20L;
			break;

		case WTLS_CERTIFICATE:
			// Written raw, with no length prefix. It must be a complete WTLSCertificate encoding,
			// as produced by the WTLS constructor or by decode.
			i	= i + this.signerInfo.length;
			tlsStream.write(this.signerInfo);
			break;

		case X509_CERTIFICATE:
		case X968_CERTIFICATE:
			if (this.signerInfo == null)
				throw new IOException(WMLLogFacility.getString(
					"WML_SignerInfoIsNull"));

			tlsStream.writeUInt16Array(this.signerInfo);
			// For a 500-byte value this returns 1 + 2 + 500 = 503.
			i = i + this.signerInfo.length + 2;
			break;

		case CERTIFICATE_URL:
			if (this.signerInfo == null)
				throw new IOException(WMLLogFacility.getString("WML_UrlIsNull"));

			tlsStream.writeUInt8Array(this.signerInfo);
			// Adds 1 for the uint8 length prefix.
			i = i + this.signerInfo.length + 1;
			break;

		default:
			throw new IOException(WMLLogFacility.getString(
				"WML_SignerInfoTypeNotSupported", new Object[]
				{new Integer(this.signerInfoType)})
			);
		}

		return(i);
	}

	/**
	 * Get the signer info.
	 *
	 * @return	a byte array representing the signer info
	 */
	public byte[] getSignerInfo() {
		// Returns the stored array itself, so changes made by the caller alter this object.
		return(this.signerInfo);
	}

	/**
	 * Get the signer info type.
	 *
	 * @return	an integer that represents the signer info type
	 */
	public int getSignerInfoType() {
		return(this.signerInfoType);
	}

	/**
	 * Localized label for a type. Unknown values get a generic label carrying the number.
	 */
	private String getSignerInfoTypeString(int signerInfoType) {
		switch (signerInfoType) {
		case IMPLICIT:
			return(WMLLogFacility.getString("WML_Implicit"));

		case SHA_KEY_HASH:
			return(WMLLogFacility.getString("WML_ShaKeyHash"));

		case WTLS_CERTIFICATE:
			return(WMLLogFacility.getString("WML_WtlsCertificate"));

		case X509_CERTIFICATE:
			return(WMLLogFacility.getString("WML_X509Certificate"));

		case X968_CERTIFICATE:
			return(WMLLogFacility.getString("WML_X968Certificate"));

		case CERTIFICATE_URL:
			return(WMLLogFacility.getString("WML_CertificateUrl"));

		default:
			return(WMLLogFacility.getString("WML_Others", new Object[] {
				new Integer(signerInfoType)}));
		}
	}

	/**
	 * Get the size of this SignerInfo.
	 *
	 * @return	size
	 * @throws  IOException if the object cannot be encoded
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
	 * Return a friendly string representation of this SignerInfo.
	 *
	 * @param	indentLevel the indent level
	 * @return	a String object representing this SignerInfo
	 */
	public String toFriendlyString(int indentLevel) {
		String			indent;
		StringBuffer	stringBuffer;

		indent			= Indent.indent(indentLevel);
		stringBuffer	= new StringBuffer();

		stringBuffer.append(indent).append(SIGNER_INFO_TYPE).append(
			getSignerInfoTypeString(this.signerInfoType)).append(nl);

		// IMPLICIT, and any object built by the default constructor, has a null value.
		if (this.signerInfo != null) {
			stringBuffer.append(indent).append(SIGNER_INFO_VALUE);
			stringBuffer.append(ArrayUtils.toHex(this.signerInfo, ' ')).append(
				nl);
		} else {
			stringBuffer.append(NULL_VALUE).append(nl);
		}

		return(stringBuffer.toString());
	}

	/**
	 * Print this SignerInfo in the following format:
	 * <P>
	 * <pre>
	 * struct (SignerInfo) {
	 *     SignerInfoType signer_info_type (SIGNER_INFO_TYPE)
	 *     case (SIGNER_INFO_TYPE) {
	 *         ...
	 * }
	 * </pre>
	 * where<br>
	 * <b>SIGNER_INFO_TYPE</b> the SignerInfo type<br>
	 *
	 * @param	indentLevel the indent level
	 * @return	a String object representing the formated data
	 */
	public String toString(int indentLevel) {
		String			i;
		String			j;
		String			k;
		StringBuffer	stringBuffer;

		// The outer, field and case indents, each 2 deeper than the last.
		i				= Indent.indent(indentLevel);
		j				= Indent.indent(indentLevel + 2);
		k				= Indent.indent(indentLevel + 4);
		stringBuffer	= new StringBuffer();

		stringBuffer.append(i).append("struct (SignerInfo) {").append(nl);
		stringBuffer.append(j).append(
			"SignerInfoType signer_info_type (").append(
			getSignerInfoTypeString(this.signerInfoType)).append("(").append(
			this.signerInfoType).append("))").append(nl);

		stringBuffer.append(j).append("case (").append(
			getSignerInfoTypeString(this.signerInfoType)).append("(").append(
			this.signerInfoType).append(")) {").append(nl);

		// IMPLICIT and unknown types print an empty case body.
		switch (this.signerInfoType) {
		case IMPLICIT:
			break;

		case SHA_KEY_HASH:
			stringBuffer.append(k).append("opaque hash[20] (");
			stringBuffer.append(ArrayUtils.toHex(indentLevel + 6,
					this.signerInfo)).append(k).append(")").append(nl);
			break;

		case WTLS_CERTIFICATE:
			stringBuffer.append(k).append("WTLSCertificate (");
			stringBuffer.append(ArrayUtils.toHex(indentLevel + 6,
					this.signerInfo)).append(nl);
			stringBuffer.append(k).append(")").append(nl);
			break;

		case X509_CERTIFICATE:
			stringBuffer.append(k).append(
				"opaque x509_certificate<0..2^16-1> (");
			stringBuffer.append(ArrayUtils.toHex(indentLevel + 6,
					this.signerInfo)).append(nl);
			stringBuffer.append(k).append(")").append(nl);
			break;

		case X968_CERTIFICATE:
			stringBuffer.append(k).append(
				"opaque x968_certificate<0..2^16-1> (");
			stringBuffer.append(ArrayUtils.toHex(indentLevel + 6,
					this.signerInfo)).append(nl);
			stringBuffer.append(k).append(")").append(nl);
			break;

		case CERTIFICATE_URL:
			stringBuffer.append(k).append("opaque url<0..255> (");
			stringBuffer.append(ArrayUtils.toHex(indentLevel + 6,
					this.signerInfo)).append("(").append(new String(
					this.signerInfo)).append(")").append(nl);
			stringBuffer.append(k).append(")").append(nl);
			break;
		}

		stringBuffer.append(j).append("}").append(nl);
		stringBuffer.append(i).append("}").append(nl);

		return(stringBuffer.toString());
	}
}
