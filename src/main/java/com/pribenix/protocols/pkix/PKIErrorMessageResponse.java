package com.pribenix.protocols.pkix;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StreamUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Represents a response to a PKI request when there was some error.
 * It is basically a text message with additional parameters.
 *
 * <p>The defined errors are that the server does not support the
 * requested protocol version (0x101), that the message type is
 * unrecognized (0x201), or that the poll id is invalid or expired
 * (0x202). Two more errors separate client and server error codes.
 * An exact meaning of each code is attached to the message.
 *
 * <p>The server can also send error response for a message that
 * it cannot parse.
 *
 * <p>Warning: the error response is not signed and so can be easily
 * forged; it is best for an automated communication, not for the
 * communication between a human and a computer.
 *
 */

public class PKIErrorMessageResponse extends PKIResponse {

	/** Error: the requested protocol version is not supported by the
	* server. The error data holds the version supported by the server.
	*/
	public static final int VERSION_NOT_SUPP = 0x101;
	/** Error: a client error that is not covered by another error
	 * code.
	 */
	public static final int GEN_CLIENT_ERROR = 0x200;
	/** Error: the server cannot process a message because this type
	 * of message is not recognized.
	 */
	public static final int INV_MESSAGE_TYPE = 0x201;
	/** Error: the server cannot process a poll request because its
	 * poll id is not recognized.
	 */
	public static final int INVALID_POLL_ID = 0x202;
	/** Error: a server error that is not covered by any other error code.
	 */
	public static final int GEN_SERVER_ERROR = 0x300;

	private int errType;
	/**
	 * Its length goes on the wire in 16 bits, so only lengths below 65536 encode correctly.
	 */
	private byte[] errData;
	private String errStr;

	/**
	 * Used by getData; the fields are filled in by decode.
	 */
	PKIErrorMessageResponse() {
		super(ERROR_RESP);
	}

	/**
	 * Creates a new PKIErrorMessageResponse. There is some overlapping
	 * between the error code, error data and error string. The protocol
	 * does not specify any semantics in the data, so using any values
	 * is acceptable. However, to help software diagnose a server
	 * problem, the caller should implement the following conventions:
	 *
	 * <li>the error code should cover the most common errors
	 * <li>the error data must contain the most detailed value of an error
	 * <li>the error string must contain additional explanations if needed
	 *
	 * <p>For example, the invalid poll id error includes the value of the
	 * illegal poll id and the error string should include the text
	 * representation of the error in the server locale.
	 *
	 * @param errtype the error code
	 * @param errdata the data that provides more detailed information
	 * about the error
	 * @param errstr the text representation of the error; must not be null
	 */
	public PKIErrorMessageResponse(int errtype, byte[] errdata, String errstr) {
		super(ERROR_RESP);
		// Null is rejected because encode, encodedLength and equals use errStr without checks.
		if (errstr == null)
			throw new IllegalArgumentException(ProtocolsPKIXLogFacility.getString("PK_MsgNull", null));
		this.errType = errtype;
		this.errData = errdata;
		this.errStr = errstr;
	}

	protected void decode(DataInputStream dec, int len) throws IOException {
		// Old-format errors carry only text; their code defaults to GEN_CLIENT_ERROR with empty
		// data.
		if (version >= PKIData.SUPP_VERSION) {
			// The code and data length take 4 bytes.
			if (len < 4)
				throw new EOFException();
			errType = dec.readUnsignedShort();
			int datalen = dec.readUnsignedShort();
			// Example: len 12 with datalen 3 leaves 5 bytes of UTF-8 text.
			len -= (4 + datalen);
			if (len < 0)
				throw new EOFException();
			errData = new byte[datalen];
			if (datalen > 0)
				dec.readFully(errData);
		} else {
			errType = GEN_CLIENT_ERROR;
			errData = new byte[0];
		}
		// The remaining bytes, possibly none, are the error string.
		errStr = new String(StreamUtils.readFully(dec, len), "UTF8");
	}

	protected void encode(OutputStream os) throws IOException {
		if (version >= PKIData.SUPP_VERSION) {
			// The code is written as 16-bit big-endian: 0x201 becomes 0x02 0x01.
			os.write(new byte[] { (byte) (errType >> 8), (byte) (errType&0x0FF) });
			os.write(new byte[] { (byte) (errData.length >> 8), (byte) (errData.length&0x0FF) });
			if (errData.length > 0)
				os.write(errData);
		}
		if (errStr.length() > 0)
			os.write(errStr.getBytes("UTF8"));
	}

	protected int encodedLength() {
		int elen = 0;
		if (version >= PKIData.SUPP_VERSION) {
			// Must match encode: 2 bytes of code, 2 of data length, then the data.
			elen += (4 + errData.length); // error type, data length
		}
		// the string is written as UTF-8 bytes
		try {
			return elen + errStr.getBytes("UTF8").length;
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard charset of every JVM, so this branch is not expected to run.
			return elen + errStr.length();
		}
	}

	public boolean equals(PKIData m) {
		if (!(m instanceof PKIErrorMessageResponse))
			return false;
		PKIErrorMessageResponse me = (PKIErrorMessageResponse) m;
		return (errType == me.errType && ArrayUtils.areEqual(errData, me.errData) && errStr.equals(me.errStr));
	}

	/**
	* Creates a new PKIErrorMessageResponse with the code GEN_CLIENT_ERROR.
	*
	* @param errstr the error string
	*/
	public static PKIErrorMessageResponse generalClientError(String errstr) {
		return new PKIErrorMessageResponse(GEN_CLIENT_ERROR, new byte[0], errstr);
	}

	/**
	* Creates a new PKIErrorMessageResponse with the code GEN_SERVER_ERROR.
	*
	* @param errstr the error string
	*/
	public static PKIErrorMessageResponse generalServerError(String errstr) {
		return new PKIErrorMessageResponse(GEN_SERVER_ERROR, new byte[0], errstr);
	}

	/**
	* Returns the error data (for internal use).
	*/
	public byte[] getErrorData() { return errData; }

	/**
	* Returns the error string.
	*/
	public String getErrorString() { return errStr; }

	/**
	* Returns the error type.
	*/
	public int getErrorType() { return errType; }

	/**
	* Creates a new PKIErrorMessageResponse with the code INV_MESSAGE_TYPE.
	*/
	public static PKIErrorMessageResponse invalidMessageType(int typ) {
		// The data holds only the low byte of typ; getData passes values read from a single byte.
		return new PKIErrorMessageResponse(INV_MESSAGE_TYPE, new byte[] { (byte)typ },
				ProtocolsPKIXLogFacility.getString("PK_MessageTypeUnkn", new Object[] { new Integer(typ) }));
	}

	/**
	* Creates a new PKIErrorMessageResponse with the code INVALID_POLL_ID.
	*/
	public static PKIErrorMessageResponse invalidPollId(int pid) {
		// The poll id as 4 big-endian bytes.
		byte[] data = new byte[] { (byte)(pid >>> 24), (byte)((pid >> 16) & 0x0FF), (byte)((pid >> 8) & 0x0FF), (byte)(pid & 0x0FF) };
		return new PKIErrorMessageResponse(INVALID_POLL_ID, data, ProtocolsPKIXLogFacility.getString("PK_InvalidPollId"));
	}

	/**
	* Creates a new PKIErrorMessageResponse with the code VERSION_NOT_SUPP.
	*/
	public static PKIErrorMessageResponse versionNotSupported(int invvers, int srvvers) {
		// The data is the server's version in one byte; invvers only appears in the text.
		return new PKIErrorMessageResponse(VERSION_NOT_SUPP, new byte[] { (byte) srvvers },
				ProtocolsPKIXLogFacility.getString("PK_VersionNotSupp", new Object[] { new Integer(invvers) }));
	}
}
