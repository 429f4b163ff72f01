/*
 * Exercises the WAP CMP bodies end to end. A server request carrying a signed PKCS#10 request and
 * name-value parameters, MAC-protected with a shared secret, is decoded and passed to a
 * ServerHandler. The handler's reply must hold a certificate for the requested subject, signed by
 * the returned CA certificate. That certificate then signs a signText-style content for a client
 * request, and a client reply carrying it is encoded and read back.
 */
package com.pribenix.pkix;

import static org.junit.jupiter.api.Assertions.*;

import com.pribenix.asn.AsnUTF8String;
import com.pribenix.pkcs.pkcs10.CertificationRequest;
import com.pribenix.pkcs.pkcs10.CertificationRequestInfo;
import com.pribenix.pkix.cmp.CertRequestInfos;
import com.pribenix.pkix.cmp.NameValuePair;
import com.pribenix.pkix.cmp.WAPClientCertReqMessage;
import com.pribenix.pkix.cmp.WAPServerCertReqMessage;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.protocols.pkix.PKIFinalMessageResponse;
import com.pribenix.protocols.pkix.PKIMessageRequest;
import com.pribenix.server.pkix.ServerHandler;
import com.pribenix.utils.Parameters;
import com.pribenix.wml.ContentInfo;
import com.pribenix.wml.SignedContent;
import com.pribenix.wml.SignerInfo;

import org.junit.jupiter.api.Test;

/** The WAP CMP bodies (server request with PKCS#10 and parameters, client request from signText, replies). */
class WAPMessagesTest {

    @Test
    void wapBodiesBuildEncodeAndReadBack() throws Exception {
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
        spki.decode(CmpFixture.KEYS.getPublic().getEncoded(), 2);
        CertificationRequest csr = new CertificationRequest(
                new CertificationRequestInfo(CmpFixture.name("CN=Phone,O=Pribenix"), spki, null));
        csr.sign("SHA1withRSA", null, CmpFixture.KEYS.getPrivate());
        // The parameters travel as name-value pairs of UTF8 strings; here one pair asks for the
        // certificate type.
        WAPServerRequestMessage srv = new WAPServerRequestMessage(new WAPServerCertReqMessage(csr,
                new CertRequestInfos(new NameValuePair(new AsnUTF8String("certificate_type"), new AsnUTF8String("x509")))));
        srv.setSenderKeyIdentifier("gw".getBytes());
        // The identifier "gw" and the secret "gw-secret" reappear in the handler property
        // pribenix.ca.secret.gw below, which pairs the MAC on this request with the server's
        // configuration.
        srv.sign("gw-secret".getBytes(), "SHA1", "HmacSHA1");
        WAPServerRequestMessage srvBack = (WAPServerRequestMessage) CMPMessagesTest.roundTrip(srv);
        assertTrue(srvBack.getRequest().getPKCS10Request().verify(CmpFixture.KEYS.getPublic()));
        NameValuePair nvp = srvBack.getRequest().getCertRequestInfos().getCertRequestInfo(0);
        assertEquals("certificate_type", nvp.getName().getValue());
        assertEquals("x509", nvp.getValue().getValue());

        // the stand-in CA answers it with a WAP server reply carrying the certificate
        Parameters p = new Parameters();
        p.setStringProperty("pribenix.ca.secret.gw", "gw-secret");
        ServerHandler ca = new ServerHandler();
        ca.init(p);
        // The handler takes the decoded PKIMessage with a null second argument and returns a final
        // response, whose message is turned back into a typed Message.
        Message rep = Message.getInstance(((PKIFinalMessageResponse) ca.handleMessage(
                new PKIMessageRequest(srvBack.getMessage()), null)).getMessage());
        WAPServerReplyMessage srvRep = (WAPServerReplyMessage) CMPMessagesTest.roundTrip(rep);
        Certificate cert = srvRep.getCertificateResponse(0).getCertificate();
        assertEquals(CmpFixture.name("CN=Phone,O=Pribenix"), cert.getSubjectName());
        // The issued certificate's signature verifies under the public key of the first CA
        // certificate in the reply.
        assertTrue(cert.verify(srvRep.getCACertificate(0).getPublicKey()));

        // The signed content names the issued certificate as its signer and is signed with the
        // fixture private key, which matches that certificate's key.
        SignedContent text = new SignedContent(new SignerInfo[] { new SignerInfo(cert) }, new ContentInfo("Enrol me"));
        text.sign("SHA1withRSA", CmpFixture.KEYS.getPrivate());
        WAPClientRequestMessage cli = new WAPClientRequestMessage(new WAPClientCertReqMessage(text));
        cli.sign("SHA1withRSA", null, CmpFixture.KEYS.getPrivate());
        WAPClientRequestMessage cliBack = (WAPClientRequestMessage) CMPMessagesTest.roundTrip(cli);
        assertTrue(cliBack.getRequest().verifySignature());
        // The data content comes back as bytes and is decoded as UTF8 to compare it with the
        // original text.
        assertEquals("Enrol me", new String(cliBack.getRequest().getContentInfo().getDataContent(), "UTF8"));

        WAPClientReplyMessage cliRep = new WAPClientReplyMessage();
        CertificateResponse cr = new CertificateResponse(0);
        cr.setStatus(0);
        cr.setCertificate(cert);
        cliRep.addCertificateResponse(cr);
        assertEquals(cert, ((WAPClientReplyMessage) CMPMessagesTest.roundTrip(cliRep)).getCertificateResponse(0).getCertificate());
    }
}
