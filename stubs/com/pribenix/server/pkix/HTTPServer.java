/*
 * STAND-IN for the CA server's web container, which is not part of this tree: a short
 * launcher that hosts protocols.pkix.http.PKIServlet in Jetty 9.4 on 127.0.0.1. The servlet
 * creates its handler (the ServerHandler stand-in unless the system property or init
 * parameter com.pribenix.protocols.MessageHandler names another).
 *
 *   java -cp ... com.pribenix.server.pkix.HTTPServer [port]     (default 8830; path /pkix)
 */
package com.pribenix.server.pkix;

import com.pribenix.protocols.pkix.http.PKIServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class HTTPServer {

    /** Starts Jetty with PKIServlet at /pkix on 127.0.0.1; port 0 takes a free one. */
    public static Server start(int port) throws Exception {
        Server server = new Server();
        ServerConnector c = new ServerConnector(server);
        c.setHost("127.0.0.1");
        c.setPort(port);
        server.addConnector(c);
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.addServlet(new ServletHolder(new PKIServlet()), "/pkix");
        server.setHandler(ctx);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8830);
        System.out.println("PKIServlet stand-in CA at http://127.0.0.1:"
                + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/pkix");
        server.join();
    }
}
