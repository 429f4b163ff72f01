/*
 * Tests deferred certificate issuance over CMP against a local server whose CA is set up to delay
 * its answers. The first request goes through PKIProtocol.sendFinal, which returns the final reply
 * only after the delay. The second request opens a PKIConnection and gets a poll response with a
 * reference. It then sends the same signed poll request before and after the delay. Finally it
 * checks that the poll reference is refused once its reply has been delivered.
 */
package com.pribenix.protocols.pkix;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.pkix.CmpFixture;
import com.pribenix.pkix.InitializationReplyMessage;
import com.pribenix.pkix.InitializationRequestMessage;
import com.pribenix.pkix.Message;
import com.pribenix.pkix.PollRequestMessage;
import com.pribenix.pkix.PollResponseMessage;
import com.pribenix.server.pkix.CMPServer;
import com.pribenix.server.pkix.ServerHandler;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.URI;

import org.junit.jupiter.api.Test;

/** Deferred issuance: the client polls on POLL_RESP; CMP pollReq and bad poll references. */
class PollingTest {

    /**
     * Each call builds and MACs a new request for subject Frank; the key identifier "frank" and
     * secret "f" match the secret the test stores for "frank" in the server's Parameters.
     */
    static InitializationRequestMessage ir() throws Exception {
        InitializationRequestMessage ir = new InitializationRequestMessage();
        ir.addRequest(CmpFixture.request(0, "CN=Frank"));
        ir.setTransactionIdentifier();
        ir.setSenderKeyIdentifier("frank".getBytes());
        ir.sign("f".getBytes(), "SHA1", "HmacSHA1");
        return ir;
    }

    @Test
    void deferredIssuanceIsPolledFor() throws Exception {
        Parameters p = new Parameters();
        p.setStringProperty("pribenix.ca.secret.frank", "f");
        // The timing assertion below expects at least 1000 ms before the reply, which goes with
        // this delay of 1.
        p.setIntProperty("pribenix.ca.delay", 1);
        ServerHandler ca = new ServerHandler();
        ca.init(p);
        // Port 0 is passed, and the URI is built from getPort, so the test does not depend on a
        // fixed port.
        CMPServer server = new CMPServer(0, ca);
        server.start();
        String uri = "cmp://127.0.0.1:" + server.getPort();
        long t = System.currentTimeMillis();
        assertTrue(Message.getInstance(PKIProtocol.sendFinal(ir().getMessage(), uri, 0)) instanceof InitializationReplyMessage);
        assertTrue(System.currentTimeMillis() - t >= 1000);

        // CMP-level poll in the transaction of a deferred request
        InitializationRequestMessage ir = ir();
        PKIConnection conn = PKIConnection.getConnection(new URI(uri));
        // Here the server answers with a PKIPollResponse because the delay has not yet passed; its
        // reference is kept for the reuse check at the end.
        PKIPollResponse pr = (PKIPollResponse) conn.send(new PKIMessageRequest(ir.getMessage()), false);
        PollRequestMessage poll = new PollRequestMessage();
        poll.setTransactionIdentifier(ir.getTransactionIdentifier());
        poll.setSenderKeyIdentifier("frank".getBytes());
        poll.sign("f".getBytes(), "SHA1", "HmacSHA1");
        // Polled within the delay, the transaction still yields a PollResponseMessage.
        assertTrue(Message.getInstance(PKIProtocol.sendFinal(poll.getMessage(), uri, 0)) instanceof PollResponseMessage);
        // Sleeping 1100 ms passes the one-second delay, so the identical signed poll now returns
        // the InitializationReplyMessage.
        Thread.sleep(1100);
        assertTrue(Message.getInstance(PKIProtocol.sendFinal(poll.getMessage(), uri, 0)) instanceof InitializationReplyMessage);

        // the reference is used up
        PKIErrorMessageResponse e = (PKIErrorMessageResponse) conn.send(new PKIPollRequest(pr.getReference()), false);
        assertEquals(PKIErrorMessageResponse.INVALID_POLL_ID, e.getErrorType());
    }
}
