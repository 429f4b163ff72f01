/*
 * Exercises the transport frame. Each PKIData subtype is written and read back, an old-format
 * frame is read, and bad frames are fed to a server-side read, which returns error responses, and
 * to a client-side read, which throws. It also checks that PKIProtocol.sendFinal refuses unknown
 * schemes and bad URIs. The read() and write() helpers wrap PKIData.getData with a 100-byte limit
 * and check output against outputLength.
 */
package com.pribenix.protocols.pkix;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.pkix.PKIException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Rules of the transport frame (length, version, flags, type, body) and its error answers. */
class PKIDataTest {

    static PKIData read(byte[] frame, boolean isResponse) throws IOException {
        // 100 is the largest body accepted. isResponse false reads as a server, so a bad frame
        // becomes an error object; true reads as a client, so a bad frame throws.
        return PKIData.getData(new ByteArrayInputStream(frame), 100, isResponse);
    }

    static byte[] write(PKIData d) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        d.output(out, false);
        // The bytes written must match the length that outputLength predicts.
        assertEquals(out.size(), d.outputLength());
        return out.toByteArray();
    }

    @Test
    void framesRoundTrip() throws IOException {
        PKIData[] all = { new PKIPollRequest(7), new PKIPollResponse(7, 30), new PKINegativePollResponse(),
                PKIErrorMessageResponse.invalidPollId(7) };
        for (int i = 0; i < all.length; i++) {
            all[i].setFlags(PKIData.CLOSE);
            // Only index 0 is a request, so every later frame is read as a response.
            PKIData back = read(write(all[i]), i > 0);
            assertEquals(all[i], back);
            assertEquals(PKIData.CLOSE, back.getFlags());
            assertEquals(PKIData.SUPP_VERSION, back.getVersion());
        }
        // old format: no version and flags, the type follows the length
        PKIPollRequest old = (PKIPollRequest) read(new byte[] { 0, 0, 0, 5, 2, 0, 0, 0, 9 }, false);
        assertEquals(0, old.getVersion());
        assertEquals(9, old.getReference());
    }

    @Test
    void serverAnswersBadFramesWithErrors() throws IOException {
        // After the length come the version, flags and type bytes: version 11 is refused, and
        // version 10 with type 9 gives an invalid message type.
        PKIErrorMessageResponse e = (PKIErrorMessageResponse) read(new byte[] { 0, 0, 0, 3, 11, 0, 2 }, false);
        assertEquals(PKIErrorMessageResponse.VERSION_NOT_SUPP, e.getErrorType());
        e = (PKIErrorMessageResponse) read(new byte[] { 0, 0, 0, 3, 10, 0, 9 }, false);
        assertEquals(PKIErrorMessageResponse.INV_MESSAGE_TYPE, e.getErrorType());
        // The length 0x100 (256) is over the limit of 100.
        e = (PKIErrorMessageResponse) read(new byte[] { 0, 0, 1, 0, 10, 0, 0 }, false);
        assertEquals(PKIErrorMessageResponse.GEN_CLIENT_ERROR, e.getErrorType());
        assertEquals(PKIData.CLOSE, e.getFlags());   // oversized: the connection closes
        // Type 0 carries the body 0x30 0x00, an empty SEQUENCE, which does not decode as a
        // PKIMessage.
        e = (PKIErrorMessageResponse) read(new byte[] { 0, 0, 0, 5, 10, 0, 0, 0x30, 0 }, false);
        assertEquals(PKIErrorMessageResponse.GEN_CLIENT_ERROR, e.getErrorType());   // undecodable PKIMessage
        // a client does not answer: it fails
        assertThrows(IOException.class, () -> read(new byte[] { 0, 0, 0, 3, 11, 0, 5 }, true));
        // Only two of the four length bytes arrive.
        assertThrows(ConnClosedException.class, () -> read(new byte[] { 0, 0 }, false));
        // the body of a frame of unknown type is skipped: the next frame on the stream reads whole
        ByteArrayInputStream two = new ByteArrayInputStream(new byte[] { 0, 0, 0, 5, 10, 0, 9, 1, 2, 0, 0, 0, 5, 2, 0, 0, 0, 9 });
        PKIData.getData(two, 100, false);
        assertEquals(9, ((PKIPollRequest) PKIData.getData(two, 100, false)).getReference());
    }

    @Test
    void clientRefusesUnknownSchemesAndBadURIs() {
        // The message is null because both URIs, one with an ftp scheme and one that cannot be
        // parsed, fail before it is needed.
        assertThrows(PKIException.class, () -> PKIProtocol.sendFinal(null, "ftp://127.0.0.1/", 0));
        assertThrows(PKIException.class, () -> PKIProtocol.sendFinal(null, "::", 0));
    }
}
