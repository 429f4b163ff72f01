package com.pribenix.protocols.pkix;

import com.pribenix.asn.AsnException;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * Provides the common functionality for all PKI protocol messages.
 * Here we describe its representation in the wire format.
 *
 * <p>All messages that the client requests and the server responds
 * must be sent over a connection in the following general format:
 *
 * <pre>
 *   top-level length (4 bytes: unsigned int)
 *   version (1 byte: unsigned int)
 *   flags (1 byte: unsigned int)
 *   message type (1 byte: unsigned int)
 *   ... variant specific fields ...
 * </pre>
 *
 * <p>All integers in this protocol are encoded as unsigned values in
 * the network byte order in the fixed number of bytes.
 *
 * <p>The field <b>version</b> identifies the version of this protocol.
 * Versions larger than {@link #SUPP_VERSION} are rejected. If the
 * first byte after the length is smaller than {@link #SUPP_VERSION},
 * the old protocol is assumed: that byte is the message type and the
 * version and flags fields are absent.
 *
 * <p>The field <b>flags</b> contains two flags.
 * <li> {@link #CLOSE} - when set, asks that the connection be closed
 * after the response;
 * <li> the send-inline flag - when set in a request, asks the server
 * to include a pending poll response, if any, inline in the response.
 *
 * <p>The message type field is the unique identifier for the data
 * that follows the field. All sub-classes must explicitly define a
 * constant value for this field and pass it to the constructor of
 * this class.
 *
 * <p>For encoding and decoding, each subclass must override
 * {@link #encode},  {@link #encodedLength} and {@link #decode}.
 *
 */
public abstract class PKIData {

	/**
	 * Newest supported version, and also the threshold: a first byte below it is read as an
	 * old-style message type.
	 */
	public static final int SUPP_VERSION = 10;
	/** Flag: close the connection after the response. */
	public static final int CLOSE = 0x01;

	/** Message type: request to send a CA message for processing. */
	public static final int MESSAGE_REQ = 0;
	/** Message type: response returning a pending response. */
	public static final int POLL_RESP = 1;
	/** Message type: poll request to check for a pending response. */
	public static final int POLL_REQ = 2;
	/** Message type: negative poll response (no pending response). */
	public static final int NEG_POLL_RESP = 3;
	/** Message type: partial message response. */
	public static final int PARTIAL_RESP = 4;
	/** Message type: final message response. */
	public static final int FINAL_RESP = 5;
	/** Message type: error message response. */
	public static final int ERROR_RESP = 6;

	/**
	 * Zero means the old format, which has no version or flags bytes on the wire.
	 */
	protected int version = SUPP_VERSION;
	protected int type;
	protected int flags;

	/**
	 * Lets sendError log a buffer even when reading the body failed.
	 */
	private static final byte[] EMPTY = new byte[0];

	protected PKIData(int type) {
		this.type = type;
		this.flags = 0;
	}

	/**
	 * This is a protocol-specific way of decoding the data that
	 * follows the headers, i.e. version, flags, and type. The
	 * headers are decoded by the caller before calling this method.
	 *
	 * <p>This method is overridden by a sub-class to decode specific
	 * data.
	 *
	 * @param instr the input stream from which data is read
	 * @param len the length of the data that follows the headers
	 */
	protected abstract void decode(DataInputStream instr, int len) throws IOException;

	/**
	 * This is a protocol-specific way of encoding the data that
	 * follows the headers. The headers are sent by the caller before
	 * calling this method. This method writes the encoded data
	 * that follows the headers.
	 *
	 * <p>This method is overridden by a sub-class to encode specific
	 * data.
	 *
	 * @param os the output stream on which data should be written
	 */
	protected abstract void encode(OutputStream os) throws IOException;

	/**
	 * This is a protocol-specific way of determining the encoded
	 * length of the data that follows the headers, i.e. the number
	 * of bytes that {@link #encode} writes. It is used for the
	 * length field of the message.
	 *
	 * <p>This method is overridden by a sub-class to determine the
	 * correct length.
	 *
	 * @return the number of unsigned bytes in the encoded data
	 */
	protected abstract int encodedLength() throws IOException;

	/**
	 * This is the protocol-specific method that returns true if two
	 * objects are equal.
	 *
	 * <p>This method is overridden by a sub-class to compare its
	 * specific data. The value of the message type is already guaranteed
	 * to be equal.
	 *
	 * @param m the PKIData to compare this object to
	 */
	public abstract boolean equals(PKIData m);

	/**
	 * Compare this PKIData object to another used as a parameter.
	 * The objects are equal if both are PKIData objects of the same
	 * message type and the sub-class specific comparison succeeds.
	 *
	 * @param o the object to compare this object to
	 */
	@Override
	public boolean equals(Object o) {
		// Checking the type here lets subclasses cast in equals(PKIData) without checking again.
		if (!(o instanceof PKIData))
			return false;
		PKIData m = (PKIData) o;
		if (type != m.type)
			return false;
		return equals(m);
	}

	/**
	 * Reads a PKI message from the input stream, blocking until the
	 * header is available.
	 *
	 * <p>This method acts as a factory for the PKIData classes.
	 * It reads the header, creates a message object of correct type,
	 * then calls the decode method of the new object and returns the
	 * message object.
	 *
	 * <p>If the server has received an invalid message, returns a
	 * PKIErrorMessageResponse instead of throwing an exception.
	 *
	 * @param in the input stream where to read
	 * @param maxlen the maximum length of the PKI message or -1
	 * @param is_response true is this is a response coming to the client
	 * @exception ConnClosedException thrown to notify the caller that
	 * the end of the stream has been reached or the connection was
	 * closed or interrupted before a header could be read
	 * @exception IOException thrown in another error condition
	 */
	public static PKIData getData(InputStream in, int maxlen, boolean is_response) throws IOException {
		int length;
		DataInputStream din = new DataInputStream(in);
		try {
			if (is_response)
				StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, "PK_WaitingForResponse");
			else
				StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, "PK_WaitingForRequest");
			// Only a failure on the 4-byte length counts as a closed connection; later read
			// failures are plain IOExceptions.
			length = din.readInt();
		} catch (EOFException fwd) {
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 6, fwd);
			throw new ConnClosedException(fwd.toString());
		} catch (SocketException fwd) {
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 6, fwd);
			throw new ConnClosedException(fwd.toString());
		} catch (InterruptedIOException fwd) {
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 6, fwd);
			throw new ConnClosedException(fwd.toString());
		}
		if (is_response)
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, "PK_ReadingResponse",
					new Object[] { new Integer(length) });
		else
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, "PK_ReadingRequest",
					new Object[] { new Integer(length) });

		int version = din.readUnsignedByte();
		// From here on, length counts the bytes after the version byte.
		--length;
		if (version > SUPP_VERSION) {
			// version greater than supported
			if (is_response) {
				throw new IOException(
						ProtocolsPKIXLogFacility.getString("PK_VersionMismatch1", new Object[] { new Integer(version) }));
			}
			// answer with an error message
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 4, "PK_UnsuppVersion",
					new Object[] { new Integer(version) });
			PKIData resp = PKIErrorMessageResponse.versionNotSupported(version, SUPP_VERSION);
			// The body is skipped only when its length is sane, which keeps the stream aligned on
			// the next header; otherwise the response asks to close.
			if (length >= 0 && (maxlen < 0 || length <= maxlen)) {
				// read and ignore all the data in the message
				byte[] buf = new byte[2000];
				try {
					while (length > 0) {
						// Reads in 2000-byte chunks and stops early at end of stream. Example:
						// 4500 bytes take reads of 2000, 2000 and 500.
						int nr = din.read(buf, 0, Math.min(length, buf.length));
						if (nr <= 0)
							break;
						length -= nr;
					}
				} catch (InterruptedIOException fwd1) {
					// A timeout while skipping still returns the version error.
					StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, fwd1);
				}
			} else {
				// the message cannot be skipped; close the connection
				resp.setFlags(CLOSE);
			}
			return resp;
		}
		// read the flags and type
		int flags, type;
		// Old format: the byte just read is the type, and the version is reported as 0.
		if (version < SUPP_VERSION) {
			// we have a very old protocol
			if (!is_response)
				StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, "PK_DowngradingVersion");
			flags = 0;
			type = version;
			version = 0;
		} else {
			flags = din.readUnsignedByte();
			type = din.readUnsignedByte();
			// Example: a length field of 20 leaves 17 body bytes after the version, flags and
			// type.
			length -= 2;
		}
		StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 7, "PK_ReadHeader",
				new Object[] { new Integer(length), new Integer(type), new Integer(version),
						Integer.toString(flags, 2) });
		// A length field of 2^31 or more reads as negative from readInt.
		if (length < 0 || (maxlen >= 0 && length > maxlen)) {
			long llen = length;
			if (llen < 0) {
				// the length field is unsigned
				llen += 0x100000000L;
				// Gives the message a limit to show even when the caller set none.
				if (maxlen < 0)
					maxlen = Integer.MAX_VALUE;
			}
			if (is_response) // the client cannot answer an oversized response
				throw new IOException(ProtocolsPKIXLogFacility.getString("PK_MaxSizeExceeded", new Object[] {
						new Long(llen), new Integer(maxlen) }));
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 3, "PK_MaxSizeExceeded", new Object[] {
					new Long(llen), new Integer(maxlen) });
			// send a failure response and close the connection
			PKIData resp = PKIErrorMessageResponse.generalClientError(ProtocolsPKIXLogFacility.getString("PK_MaxSizeExceeded",
					new Object[] { new Long(llen), new Integer(maxlen) }));
			// Answers in the request's format so an old client can parse it; the body is left
			// unread, hence CLOSE.
			resp.setVersion(version);
			resp.setFlags(CLOSE);
			return resp;
		}
		PKIData data;
		switch (type) {
			case MESSAGE_REQ:
				data = new PKIMessageRequest();
				break;
			case POLL_RESP:
				data = new PKIPollResponse();
				break;
			case POLL_REQ:
				data = new PKIPollRequest();
				break;
			case NEG_POLL_RESP:
				data = new PKINegativePollResponse();
				break;
			case PARTIAL_RESP:
				data = new PKIPartialMessageResponse();
				break;
			case FINAL_RESP:
				data = new PKIFinalMessageResponse();
				break;
			case ERROR_RESP:
				data = new PKIErrorMessageResponse();
				break;

			default:
				StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 3, "PK_InvalidType",
						new Object[] { new Integer(type) });
				PKIErrorMessageResponse respm = PKIErrorMessageResponse.invalidMessageType(type);
				// Consumes the body so the next message on the stream starts at its header.
				StreamUtils.readFully(din, length);
				respm.setVersion(version);
				respm.setFlags(flags);
				return respm;
		}
		// Set before decode, because decoders such as the error response branch on the version.
		data.setVersion(version);
		data.setFlags(flags);

		// decode the data that follows the header
		byte[] buf = EMPTY;
		try {
			// The whole body is buffered first, so decode cannot read past this message.
			buf = StreamUtils.readFully(din, length);
			// Builds the hex dump only when the log level would print it.
			if (StaticLog.getLevel(ProtocolsPKIXLogFacility.getFacility().getFacility()) >= 7) {
				StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 7,
						"PK_ReadBytes", new Object[] { ArrayUtils.toHex(4, buf) });
			}
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, "PK_ReadFinished");
			data.decode(new DataInputStream(new ByteArrayInputStream(buf)), length);
		} catch (AsnException fwd) {
			return sendError(fwd, is_response, length, version, type, flags, buf);
		} catch (InvalidMessageException fwd) {
			return sendError(fwd, is_response, length, version, type, flags, buf);
		} catch (IOException fwd) {
			// Any other IOException, from reading or decoding, is logged and rethrown without an
			// error response.
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 2,
					"PK_ReadError", new Object[] { fwd.toString() });
			throw fwd;
		} catch (RuntimeException fwd) {
			// Unchecked errors from a decoder are treated as a malformed message too.
			return sendError(fwd, is_response, length, version, type, flags, buf);
		}
		StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, "PK_MessageDecoded");
		return data;
	}

	/**
	 * Returns the flags for this message, such as the close flag
	 * and the inline response flag.
	 *
	 * @return the flags
	 */
	public int getFlags() { return flags; }

	/**
	 * Returns the message type. The method must return one of the constants
	 * defined in this class.
	 */
	public int getType() { return type; }

	/**
	 * Returns the version number of the protocol. This can be zero for
	 * the old-style protocol, where the version number is absent.
	 * {@link #SUPP_VERSION} is the newest version supported.
	 */
	public int getVersion() { return version; }

	/**
	 * Write the PK message to an output stream.
	 *
	 * @param os the output stream
	 * @param is_request true if this message is a request sent by the client
	 */
	public void output(OutputStream os, boolean is_request) throws IOException {
		DataOutputStream dos = new DataOutputStream(os);
		// Counts version, flags and type (3 bytes) or only the type (1 byte) for the old format.
		// Example: a 10-byte body at the new version gives 13.
		int elen = encodedLength() + (version >= SUPP_VERSION ? 3 : 1);
		if (is_request) {
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, "PK_SendingRequest",
					new Object[] { new Integer(elen) });
		} else {
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, "PK_SendingResponse",
					new Object[] { new Integer(elen) });
		}
		// first write the headers
		dos.writeInt(elen);
		if (version >= SUPP_VERSION) {
			dos.writeByte(version);
			dos.writeByte(flags);
		}
		dos.writeByte(type);
		StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 7,
				"PK_SentHeader", new Object[] { new Integer(elen), new Integer(type), new Integer(version),
						Integer.toString(flags, 2) });
		// encode the data's body
		if (StaticLog.getLevel(ProtocolsPKIXLogFacility.getFacility().getFacility()) >= 7) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			encode(bout);
			byte[] buf = bout.toByteArray();
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 7,
					"PK_SentBytes", new Object[] { ArrayUtils.toHex(4, buf) });
			// DataOutputStream does not buffer, so writing to os directly still places the body
			// after the header.
			os.write(buf);
		} else {
			encode(dos);
		}
		dos.flush();
	}

	/**
	 * Returns the total length of the encoded message, including the
	 * length field. The method calculates the total byte length
	 * correctly for old and normal protocols.
	 */
	public int outputLength() throws IOException {
		// Adds the 4-byte length field: 7 is 4 + 3, and 5 is 4 + 1 for the old format.
		return encodedLength() + (version >= SUPP_VERSION ? 7 : 5);
	}

	/**
	 * Turns a malformed request into an error response; for a response, the exception is rethrown.
	 */
	private final static PKIErrorMessageResponse sendError(Exception e, boolean is_response,
			int length, int version, int type, int flags, byte[] buf) throws IOException {
		// here we received a malformed message; send an error response
		StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 2, "PK_InvalidMessage",
				new Object[] { e.toString(), ArrayUtils.toHex(4, buf) });
		if (is_response) {
			// an exception; there is no point in sending a response
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw (IOException) e;
		}
		StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 6, e);
		PKIErrorMessageResponse resp = PKIErrorMessageResponse.generalClientError(ProtocolsPKIXLogFacility.getString(
				"PK_InvalidRequest", new Object[] {
					new Integer(length), new Integer(type), new Integer(version), new Integer(flags), e.toString() }));
		// Echoes the request's version and flags so the client can parse the reply.
		resp.setVersion(version);
		resp.setFlags(flags);
		return resp;
	}

	/**
	 * This method copies the headers, version and flags, from a
	 * PKIRequest to the response object. This method should be
	 * called after a response is created by
	 * {@link PKIMessageHandler#handleMessage} and is returned to the server.
	 */
	public void setFields(PKIRequest req) {
		version = req.version;
		// ORs in the request flags, so flags already set on the response, such as CLOSE, are kept.
		flags |= req.flags;
	}

	/**
	 * This method sets the flags. Can be used by the client to ask
	 * the server to close the connection or to send the final
	 * response inline.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Package-private; set by the connection and by getData, not by outside callers.
	 */
	void setVersion(int version) {
		this.version = version;
	}
}
