package com.pribenix.protocols.pkix;

import com.pribenix.utils.StaticLog;
import com.pribenix.utils.URI;

import java.io.IOException;

/**
 * Defines a connection to a specific CA server using the protocol.
 * The protocol can run over a number of transport protocols. Each
 * transport protocol has its own subclass; proper subclass is returned
 * by the static method {@link #getConnection} according to the URL
 * scheme of the URL, which is the name of the transport protocol used
 * for accessing the server. A subclass has the name
 * <code>com.pribenix.protocols.pkix.scheme.PKIConnection</code>, where
 * <code>scheme</code> is the URL scheme for the transport protocol.
 * For example, the HTTP protocol implementation is class
 * <code>com.pribenix.protocols.pkix.http.PKIConnection</code>.
 *
 */
public abstract class PKIConnection {
	/**
	 * The name of the system property that asks to force using the
	 * old protocol version even if the client and server are able
	 * to support the new version.
	 */
	public static final String USE_OLD_PROT = "pribenix.pkix_protocol.use_old";

	protected URI uri;
	protected int version = PKIData.SUPP_VERSION;
	/**
	 * Passes the URI to the subclass constructor, which takes no arguments; it is only meaningful
	 * while getConnection holds the class lock.
	 */
	private static URI tmp_uri;

	protected PKIConnection() {
		// Taken from tmp_uri, so a subclass must be created through getConnection, or uri is
		// whatever the last call stored.
		this.uri = tmp_uri;
		// check system properties
		if (Boolean.getBoolean(USE_OLD_PROT)) {
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 4, "PK_ForcedOldVersion");
			version = 0;
		}
	}

	/**
	 * Create a protocol connection. The protocol implementation can
	 * either make an immediate connection to the server, or do lazy
	 * allocation of its connection when it is used. If no implementation
	 * exists for the URI scheme, throws an IOException.
	 *
	 * @param tmp_uri the URI for the CA/RA server
	 */
	public synchronized static PKIConnection getConnection(URI tmp_uri) throws IOException {
		// prepare variables for subclass
		PKIConnection.tmp_uri = tmp_uri;
		// Example: scheme "http" gives com.pribenix.protocols.pkix.http.PKIConnection.
		String cname = new StringBuffer("com.pribenix.protocols.pkix.")
				.append(tmp_uri.getScheme())
				.append(".PKIConnection")
				.toString();
		try {
			// The subclass needs an accessible no-argument constructor; an unknown scheme is an
			// IOException, while failure to instantiate is a RuntimeException.
			return (PKIConnection) Class.forName(cname).newInstance();
		} catch (ClassNotFoundException fwd) {
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 5, fwd);
			throw new IOException(ProtocolsPKIXLogFacility.getString("PK_UnsuppScheme", new Object[] {
					tmp_uri.getScheme(), tmp_uri, cname }));
		} catch (InstantiationException fwd) {
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 2, fwd);
			throw new RuntimeException(fwd.toString());
		} catch (IllegalAccessException fwd) {
			StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 2, fwd);
			throw new RuntimeException(fwd.toString());
		}
	}

	/**
	 * This is a protocol-specific way of sending a PKI request to the
	 * server and receiving a response. The caller uses
	 * {@link #send(PKIRequest, boolean)}, which calls this method
	 * after setting the version number and flags.
	 *
	 * @param msg the message to send
	 *
	 * @return the server's response
	 */
	protected abstract PKIResponse send(PKIRequest msg) throws IOException;

	/**
	 * Sends a PKI message to the server and returns the server
	 * response. If the version returned by the server is smaller than
	 * SUPP_VERSION and the server has returned an error response, sets
	 * "old" protocol version number in the request and sends the
	 * request again. If there was a problem with sending the request,
	 * throws an IOException.
	 *
	 * @param msg the message to send
	 * @param send_inline <code>true</code> if should send any pending
	 * poll response in this request
	 *
	 * @return the server's response
	 */
	public PKIResponse send(PKIRequest msg, boolean send_inline) throws IOException {
		// The request carries the connection's version, so a downgrade below applies to all later
		// sends on this connection.
		msg.setVersion(version);
		if (send_inline)
			msg.setFlags(1);
		PKIResponse resp = send(msg);
		// Only a connection still on the new version checks; an older server that does not answer
		// with an error is a mismatch.
		if (version >= PKIData.SUPP_VERSION && resp.getVersion() < PKIData.SUPP_VERSION) {
			if (resp instanceof PKIErrorMessageResponse) {
				// send the request again using old version
				StaticLog.write(ProtocolsPKIXLogFacility.getFacility(), 4, "PK_DowngradingVersion");
				// Retries as version 0 with the send-inline flag, then keeps the server's version
				// for later sends.
				msg.setVersion(0);
				msg.setFlags(1);
				resp = send(msg);
				version = resp.getVersion();
			} else {
				throw new IOException(ProtocolsPKIXLogFacility.getString("PK_VersionMismatch"));
			}
		}
		return resp;
	}
}
