package com.pribenix.protocols.pkix;

import com.pribenix.server.pkix.HTTPServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;

/** The same client over http:// to PKIServlet in Jetty with the stand-in CA handler. */
class HTTPClientTest {

    @Test
    void clientTalksToTheCAOverHttp() throws Exception {
        // This is set before the server starts so its handler can find the secret.
        System.setProperty("pribenix.ca.secret.carol", new String(CMPClientTest.SECRET));
        Server jetty = HTTPServer.start(0);
        try {
            // Port 0 was requested; the connector reports the port actually bound.
            int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
            CMPClientTest.enrolConfirmRevoke("http://127.0.0.1:" + port + "/pkix");
        } finally {
            // Jetty is stopped even when the exchange fails, so its port and threads are released.
            jetty.stop();
        }
    }
}
