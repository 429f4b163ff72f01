/*
 * STAND-IN for the CA server's cmp:// front end, which is not part of this tree: a small
 * loopback TCP listener that reads the PKIData frames of protocols.pkix (PKIData.getData /
 * output), hands requests to a PKIMessageHandler (the ServerHandler stand-in by default)
 * and writes its responses back.
 *
 *   java -cp ... com.pribenix.server.pkix.CMPServer [port]      (default 8829; listens on 127.0.0.1)
 * The handler is named by the system property com.pribenix.protocols.MessageHandler and
 * initialised with the system properties (see ServerHandler).
 */
package com.pribenix.server.pkix;

import com.pribenix.pkix.Message;
import com.pribenix.protocols.pkix.ConnClosedException;
import com.pribenix.protocols.pkix.PKIClientInfo;
import com.pribenix.protocols.pkix.PKIData;
import com.pribenix.protocols.pkix.PKIMessageHandler;
import com.pribenix.protocols.pkix.PKIMessageRequest;
import com.pribenix.protocols.pkix.PKIRequest;
import com.pribenix.protocols.pkix.PKIResponse;
import com.pribenix.utils.Creator;
import com.pribenix.utils.Parameters;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CMPServer extends Thread {

    private final ServerSocket server;
    private final PKIMessageHandler handler;

    public CMPServer(int port, PKIMessageHandler handler) throws IOException {
        super("CMP stand-in listener");
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.handler = handler;
        setDaemon(true);
    }

    /** The port the listener is bound to. */
    public int getPort() {
        return server.getLocalPort();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread("CMP stand-in connection") {
                    public void run() {
                        serve(s);
                    }
                };
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket s) {
        final String addr = s.getInetAddress().getHostAddress();
        PKIClientInfo ci = new PKIClientInfo() {
            public String getClientAddr() {
                return addr;
            }

            public String getClientHost() {
                return addr;
            }
        };
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (;;) {
                PKIData d = PKIData.getData(in, -1, false);
                PKIResponse resp;
                if (d instanceof PKIRequest) {
                    if (d instanceof PKIMessageRequest)
                        Message.ensureNotInternal(((PKIMessageRequest) d).getMessage());
                    resp = handler.handleMessage((PKIRequest) d, ci);
                    resp.setFields((PKIRequest) d);
                } else {
                    resp = (PKIResponse) d;
                }
                resp.output(out, false);
                out.flush();
                if ((resp.getFlags() & PKIData.CLOSE) != 0)
                    break;
            }
        } catch (ConnClosedException e) {
            // the client went away
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        PKIMessageHandler h = (PKIMessageHandler) Creator.create(System.getProperty(
                PKIMessageHandler.HANDLER_POINTER, PKIMessageHandler.DEFAULT_HANDLER), null);
        h.init(new Parameters(System.getProperties()));
        CMPServer srv = new CMPServer(args.length > 0 ? Integer.parseInt(args[0]) : 8829, h);
        System.out.println("CMP stand-in CA listening on cmp://127.0.0.1:" + srv.getPort() + "/");
        srv.run();
    }
}
