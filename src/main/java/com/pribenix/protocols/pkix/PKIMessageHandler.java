package com.pribenix.protocols.pkix;

import com.pribenix.utils.Parameters;

/**
 * An interface for a class which handles a specific task received
 * from a client communication.
 * The class implementing the interface is used by the
 * component plugging the protocol into the application.
 *
 */

public interface PKIMessageHandler {
	/** The name of the MessageHandler property. */
	public final static String HANDLER_POINTER = "com.pribenix.protocols.MessageHandler";
	/** The default message handler. */
	public final static String DEFAULT_HANDLER = "com.pribenix.server.pkix.ServerHandler";

	/**
	 * Handle a PKI message request from the client and return a response
	 * to this message.
	 *
	 * @param msg the incoming request from the client
	 * @param ci the information about the client who sent the request
	 *
	 * @return the response
	 */
	public PKIResponse handleMessage(PKIRequest msg, PKIClientInfo ci);

	/**
	 * Initialize the message handler to make it ready for use.
	 */
	public void init(Parameters ptool);

	/**
	 * Stop the message handler.
	 */
	public void stop();
}
