/*
 * Sends management info to a ServerHandler configured with a MAC secret. First an upload of one
 * queued message is sent, then a list request whose reply must return that message with its
 * identifiers. The ask helper MAC-protects a general request, round-trips it through its encoding,
 * hands it to the handler and returns the decoded general reply.
 */
package com.pribenix.pkix.management;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.pkix.CmpFixture;
import com.pribenix.pkix.GeneralReplyMessage;
import com.pribenix.pkix.GeneralRequestMessage;
import com.pribenix.pkix.InitializationRequestMessage;
import com.pribenix.pkix.Message;
import com.pribenix.pkix.TypeAndValueMessage;
import com.pribenix.pkix.cmp.PKIMessage;
import com.pribenix.protocols.pkix.PKIFinalMessageResponse;
import com.pribenix.protocols.pkix.PKIMessageRequest;
import com.pribenix.server.pkix.ServerHandler;
import com.pribenix.utils.Parameters;

import org.junit.jupiter.api.Test;

/** Management info types (upload and list of queued messages) built, read back and answered by the CA. */
class ManagementTest {

    static GeneralReplyMessage ask(ServerHandler ca, TypeAndValueMessage info) throws Exception {
        GeneralRequestMessage genm = new GeneralRequestMessage();
        genm.addInfo(info);
        genm.setSenderKeyIdentifier("ra".getBytes());
        // The key identifier "ra" and the secret "ra-secret" correspond to the handler property
        // pribenix.ca.secret.ra set in the test.
        genm.sign("ra-secret".getBytes(), "SHA1", "HmacSHA1");
        PKIMessage wire = new PKIMessage();
        wire.decode(genm.getMessage().encode(2), 2);
        PKIFinalMessageResponse r = (PKIFinalMessageResponse) ca.handleMessage(new PKIMessageRequest(wire), null);
        return (GeneralReplyMessage) Message.getInstance(r.getMessage());
    }

    @Test
    void uploadedMessagesAreListedBack() throws Exception {
        Parameters p = new Parameters();
        p.setStringProperty("pribenix.ca.secret.ra", "ra-secret");
        ServerHandler ca = new ServerHandler();
        ca.init(p);
        InitializationRequestMessage ir = new InitializationRequestMessage();
        ir.addRequest(CmpFixture.request(0, "CN=Eve"));
        UploadMessages up = new UploadMessages();
        // The message is stored with identifier bytes {9, 9} and second identifier 5, which the
        // list reply must return unchanged.
        up.addMessage(new IdentifiedMessage(new byte[] { 9, 9 }, 5, ir.getMessage(), ir.getMessage(), null));
        assertTrue(up.isAdministration());
        assertEquals(1, ask(ca, up).countInfo());

        GeneralReplyMessage genp = ask(ca, new ListRequest());
        ListRequestReply list = new ListRequestReply(genp.getInfo(0));
        assertEquals(1, list.size());
        assertArrayEquals(new byte[] { 9, 9 }, list.getMessage(0).getIdentifier());
        assertEquals(5, list.getMessage(0).getIdentifier2());
        assertTrue(Message.getInstance(list.getMessage(0).getMessage()) instanceof InitializationRequestMessage);
        // The list reply's info cannot be read as an upload, so the UploadMessages constructor
        // rejects it with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new UploadMessages(genp.getInfo(0)));
    }
}
