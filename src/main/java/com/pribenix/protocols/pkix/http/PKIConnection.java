package com.pribenix.protocols.pkix.http;

import com.pribenix.protocols.pkix.PKIData;
import com.pribenix.protocols.pkix.PKIRequest;
import com.pribenix.protocols.pkix.PKIResponse;
import com.pribenix.utils.ApplicationContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * HTTP version of the PKIConnection protocol.
 *
 */
public class PKIConnection extends com.pribenix.protocols.pkix.PKIConnection {

  private URL server;

  /**
   * Create new HTTP connection instance using the Uri of the base
   * connection.
   *
   *@exception RuntimeException If the scheme of the Uri is not "http"
   *  or the Uri cannot be converted to a URL.
   */
  public PKIConnection () {
    // Only the http scheme is accepted, compared ignoring case. Any other scheme, https included,
    // fails construction.
    if (!uri.getScheme().equalsIgnoreCase("http"))
      throw new RuntimeException ("Can only handle http");
    try {
      server = uri.toURL();
    } catch (MalformedURLException e) {
      throw new RuntimeException (e.getMessage());
    }
    setup();
  }

  /**
   * The status code is read only outside an applet, and anything but 200 fails. A content length
   * of 0 fails, but an unknown length (-1) passes. A null content type, or any type other than the
   * two poll types, fails.
   */
  private final static void check_response (URLConnection conn)
      throws IOException {
    if (!ApplicationContext.isApplet()) {
      int	status = ((HttpURLConnection) conn).getResponseCode();
      if (status != 200)
	throw new IOException ("Unexpected status: " +status);
    }
    if (conn.getContentLength() == 0)
      throw new IOException ("Got no content");
    String	type = conn.getContentType();
    if (type == null
 	|| (!type.equals("application/pkixcmp-poll")
	    && !type.equals("application/x-pkixcmp-poll"))) {
      throw new IOException ("Unexpected Content-Type: "
			     +type);
    }
  }

  /**
   * Send a request and get the response from the other side.
   *
   *@param req The request to send to the server.
   *@return The response from the server.
   */
  public PKIResponse send (PKIRequest req) throws IOException {
    URLConnection conn = server.openConnection();
    conn.setDoInput(true);
    conn.setDoOutput(true);
    conn.setDefaultUseCaches(false);
    conn.setRequestProperty("Content-Type", "application/pkixcmp-poll");
    // The declared length comes from outputLength(), so it must equal the number of bytes
    // req.output() writes.
    conn.setRequestProperty ("Content-Length",
			    Integer.toString(req.outputLength()));
    conn.setRequestProperty ("Pragma", "no-cache");
    conn.setRequestProperty ("Cache-Control", "no-cache, no-store");
    conn.setRequestProperty ("Accept",
			     "application/pkixcmp-poll, text/html, text/plain");
    // Flag bit 1 asks for the connection to be closed after the exchange
    if ((req.getFlags() & 1) == 1)
      conn.setRequestProperty ("Connection", "close");
    // The whole body is written and closed before check_response reads the reply status and
    // headers.
    OutputStream out = conn.getOutputStream();
    req.output(out, true);
    out.close();
    conn.connect();
    check_response(conn);
    InputStream	in = conn.getInputStream();
    try {
      // A reply that parses as some other PKIData kind fails the cast. The stream is closed even
      // when parsing fails.
      return (PKIResponse) PKIData.getData(in, -1, true);
    } finally {
      in.close();
    }
  }
  
  private void setup () {
  }
}
