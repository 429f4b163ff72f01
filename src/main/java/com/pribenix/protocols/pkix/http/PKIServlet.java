/*
 * Serves PKIX exchanges over HTTP POST. A body with a pkixcmp-poll media type is decoded into
 * PKIData, and a decoded request is passed, with the caller's address and host, to one message
 * handler shared by every instance; a decoded response is sent back as it is. init must run first,
 * since it builds and initializes that handler. doPost then picks cache headers from the HTTP
 * version and writes the reply with status 200, or 204 when there is none.
 */
package com.pribenix.protocols.pkix.http;

import com.pribenix.pkix.Message;
import com.pribenix.protocols.pkix.PKIClientInfo;
import com.pribenix.protocols.pkix.PKIData;
import com.pribenix.protocols.pkix.PKIMessageHandler;
import com.pribenix.protocols.pkix.PKIMessageRequest;
import com.pribenix.protocols.pkix.PKIRequest;
import com.pribenix.protocols.pkix.PKIResponse;
import com.pribenix.utils.Creator;
import com.pribenix.utils.CreatorException;
import com.pribenix.utils.Parameters;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An implementation of a servlet (HTTP Post method) for the PKIX
 * protocols.
 *
 */
public class PKIServlet	extends HttpServlet {
  
  private static PKIMessageHandler message_handler = null;

  @Override
  public void doPost (HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
    if (message_handler == null)
      throw new ServletException ("No message handler set");
    // Both the plain and the x- prefixed media type are accepted, compared without regard to case.
    if (!req.getContentType().equalsIgnoreCase("application/pkixcmp-poll")
	&& !req.getContentType().equalsIgnoreCase("application/x-pkixcmp-poll"))
      throw new ServletException ("Invalid Content-type: "
				 +req.getContentType());
    PKIData data = PKIData.getData(req.getInputStream(), -1, false);
    PKIResponse response = null;
    if (data instanceof PKIRequest) {
      PKIRequest request = (PKIRequest) data;
      // Copied into final locals so the anonymous PKIClientInfo below can capture and return them.
      final java.lang.String remoteAddr = req.getRemoteAddr();
      final java.lang.String remoteHost = req.getRemoteHost();
      PKIClientInfo client_info = new PKIClientInfo () {
	public String getClientAddr () {
	  return remoteAddr;
	}
	public String getClientHost () {
	  return remoteHost;
	}
      };
      // Type 0 is a PKI message request
      if (request.getType() == 0)
	Message.ensureNotInternal (((PKIMessageRequest)request).getMessage());
      response = message_handler.handleMessage (request, client_info);
      response.setFields (request);
    } else
      response = (PKIResponse) data;
    // HTTP/1.1 (0x101) and later understand Cache-Control
    int	ver = getVersion (req);
    if (ver >= 257)
      res.setHeader ("Cache-Control", "no-cache, no-store");
    else {
      res.setHeader ("Expires", "Mon, 01 Jan 1900 00:00:00 GMT");
      res.setHeader ("Pragma", "no-cache");
    }
    if (response != null) {
      res.setStatus (200);
      res.setContentType ("application/pkixcmp-poll");
      OutputStream out = res.getOutputStream();
      response.output (out, false);
      out.close();
    } else
      res.setStatus (204);
  }
  
  /**
   * Takes the text after the first slash and returns major*256+minor, so "HTTP/1.1" gives 1*256+1
   * = 257 and "HTTP/2", with no dot, gives 512; a protocol without a slash is parsed whole, and
   * any number format error gives 0.
   */
  private static int getVersion (HttpServletRequest req) {
    String	protocol = req.getProtocol();
    if (protocol == null)
      return 0;
    String	ver = protocol.substring(protocol.indexOf('/')+1);
    int	idx = ver.indexOf('.');
    try {
      if (idx < 0)
	return Integer.parseInt(ver) * 256;
      return (256*Integer.parseInt(ver.substring(0, idx))
	      +Integer.parseInt(ver.substring(idx+1)));
    } catch (NumberFormatException e) {
    }
    return 0;
  }
  
  @Override
  public void init (ServletConfig config) throws ServletException {
    // super.init must come first, because getInitParameterNames below reads the stored config.
    super.init(config);
    // The system property wins over the servlet init parameter, which wins over the built-in
    // default class.
    String	message_handler_class =
	System.getProperty ("com.pribenix.protocols.MessageHandler");
    if (message_handler_class == null)
      message_handler_class = config.getInitParameter
	  ("com.pribenix.protocols.MessageHandler");
    if (message_handler_class == null)
      message_handler_class = "com.pribenix.server.pkix.ServerHandler";
    // System.getProperties returns the live system properties, so each servlet init parameter is
    // written into them JVM-wide, replacing any property of the same name, before the handler
    // receives them wrapped in Parameters.
    Properties	props = System.getProperties();
    Enumeration enumeration = getInitParameterNames();
    while (enumeration.hasMoreElements()) {
      String	param = (String) enumeration.nextElement();
      props.put(param, config.getInitParameter(param));
    }
    try {
      message_handler = (PKIMessageHandler) Creator.create (message_handler_class, null);
    } catch (CreatorException e) {
      throw new ServletException (e.toString());
    }
    message_handler.init (new Parameters(props));
  }

}
