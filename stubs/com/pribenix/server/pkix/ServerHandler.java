/*
 * STAND-IN for the CA server com.pribenix.server.pkix.ServerHandler, which PKIServlet and
 * PKIMessageHandler.DEFAULT_HANDLER name and which is not part of this tree. It is a small
 * but working CA built from the tree's own classes: it checks the protection (password MAC
 * by sender key id, or a signature by a certificate it issued), verifies the proof of
 * possession, issues certificates signed by its CA key for ir/cr/kur/ccr, p10cr and the WAP
 * server request, answers certConf with pkiconf, rr with rp, genm with genp (management
 * list/upload of queued messages), CMP polls and transport polls, and anything else with an
 * error message.
 *
 * Settings (init Parameters, e.g. system properties):
 *   pribenix.ca.name          CA distinguished name (default CN=Pribenix Stand-in CA,O=Pribenix)
 *   pribenix.ca.secret.<kid>  shared secret of the sender key identifier <kid> (UTF-8 text)
 *   pribenix.ca.delay         seconds by which issuance is deferred, answered by polls (default 0)
 *   pribenix.ca.certfile      file where the DER CA certificate is written at init
 */
package com.pribenix.server.pkix;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkcs.pkcs10.CertificationRequest;
import com.pribenix.pkix.CertificateConfirmMessage;
import com.pribenix.pkix.CertificateReplyMessage;
import com.pribenix.pkix.CertificateRequestMessage;
import com.pribenix.pkix.CertificateRequestMessages;
import com.pribenix.pkix.CertificateResponse;
import com.pribenix.pkix.CertificationReplyMessage;
import com.pribenix.pkix.CertificationRequestMessage;
import com.pribenix.pkix.ConfirmMessage;
import com.pribenix.pkix.CrossCertificationReplyMessage;
import com.pribenix.pkix.CrossCertificationRequestMessage;
import com.pribenix.pkix.ErrorMessage;
import com.pribenix.pkix.GeneralReplyMessage;
import com.pribenix.pkix.GeneralRequestMessage;
import com.pribenix.pkix.InitializationReplyMessage;
import com.pribenix.pkix.KeyUpdateReplyMessage;
import com.pribenix.pkix.KeyUpdateRequestMessage;
import com.pribenix.pkix.Message;
import com.pribenix.pkix.NestedMessage;
import com.pribenix.pkix.PKCS10RequestMessage;
import com.pribenix.pkix.PollRequestMessage;
import com.pribenix.pkix.PollResponseMessage;
import com.pribenix.pkix.RevocationDetail;
import com.pribenix.pkix.RevocationRequestMessage;
import com.pribenix.pkix.RevocationResponseMessage;
import com.pribenix.pkix.RevocationStatus;
import com.pribenix.pkix.TransportPollRequestMessage;
import com.pribenix.pkix.TransportPollResponseMessage;
import com.pribenix.pkix.TypeAndValueMessage;
import com.pribenix.pkix.WAPServerReplyMessage;
import com.pribenix.pkix.WAPServerRequestMessage;
import com.pribenix.pkix.cmp.CertStatus;
import com.pribenix.pkix.cmp.PKIMessage;
import com.pribenix.pkix.management.IdentifiedMessage;
import com.pribenix.pkix.management.ListRequestReply;
import com.pribenix.pkix.management.UploadMessages;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.protocols.pkix.PKIClientInfo;
import com.pribenix.protocols.pkix.PKIErrorMessageResponse;
import com.pribenix.protocols.pkix.PKIFinalMessageResponse;
import com.pribenix.protocols.pkix.PKIMessageHandler;
import com.pribenix.protocols.pkix.PKIMessageRequest;
import com.pribenix.protocols.pkix.PKIPollRequest;
import com.pribenix.protocols.pkix.PKIPollResponse;
import com.pribenix.protocols.pkix.PKIRequest;
import com.pribenix.protocols.pkix.PKIResponse;
import com.pribenix.security.provider.Pribenix;
import com.pribenix.utils.Parameters;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerHandler implements PKIMessageHandler {

    public static final String SIG_ALG = "SHA256withRSA";

    // PKIFailureInfo bits
    static final int BAD_MESSAGE_CHECK = 1, BAD_REQUEST = 2, BAD_CERT_ID = 4, BAD_POP = 9;

    private Parameters params = new Parameters();
    private PrivateKey caKey;
    private Certificate caCert;
    private Name caName;
    private int delay;
    private BigInteger serial = BigInteger.valueOf(System.currentTimeMillis());

    private final Map issued = new HashMap();        // transaction id (hex) -> List of Certificate
    private final Set serials = new HashSet();       // serial numbers issued
    private final Set revoked = new HashSet();       // serial numbers revoked
    private final List queue = new ArrayList();      // uploaded IdentifiedMessage
    private final Map pending = new HashMap();       // poll reference -> Object[] {Long ready time, PKIMessage}
    private final Map pendingTx = new HashMap();     // transaction id (hex) -> poll reference
    private int nextRef = 1;

    public synchronized void init(Parameters ptool) {
        if (ptool != null)
            params = ptool;
        delay = params.getIntProperty("pribenix.ca.delay", 0);
        if (Security.getProvider("Pribenix") == null)
            Security.addProvider(new Pribenix());
        try {
            caName = new Name(new RDNSequence(params.getStringProperty("pribenix.ca.name",
                    "CN=Pribenix Stand-in CA,O=Pribenix")));
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            KeyPair kp = kpg.generateKeyPair();
            caKey = kp.getPrivate();
            Extensions ext = new Extensions();
            ext.addValue(new Extension("Basic Constraint", true, new BasicConstraints(true)));
            caCert = issue(caName, spki(kp.getPublic()), null, null, ext);
            String file = params.getStringProperty("pribenix.ca.certfile", null);
            if (file != null) {
                OutputStream out = new FileOutputStream(file);
                out.write(caCert.encode(2));
                out.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public void stop() {
    }

    public synchronized PKIResponse handleMessage(PKIRequest msg, PKIClientInfo ci) {
        if (msg instanceof PKIPollRequest) {
            int ref = ((PKIPollRequest) msg).getReference();
            Object[] p = (Object[]) pending.get(new Integer(ref));
            if (p == null)
                return PKIErrorMessageResponse.invalidPollId(ref);
            int left = secondsLeft(p);
            if (left > 0)
                return new PKIPollResponse(ref, left);
            pending.remove(new Integer(ref));
            return new PKIFinalMessageResponse((PKIMessage) p[1]);
        }
        Message m;
        try {
            m = Message.getInstance(((PKIMessageRequest) msg).getMessage());
        } catch (IllegalArgumentException e) {   // a body the message layer has no wrapper for
            return PKIErrorMessageResponse.generalClientError(e.getMessage());
        }
        Message rep = handle(m);
        if (delay > 0 && (m instanceof CertificateRequestMessages || m instanceof PKCS10RequestMessage)
                && !(rep instanceof ErrorMessage)) {
            int ref = nextRef++;
            pending.put(new Integer(ref), new Object[] {
                    new Long(System.currentTimeMillis() + delay * 1000L), rep.getMessage() });
            pendingTx.put(hex(m.getTransactionIdentifier()), new Integer(ref));
            return new PKIPollResponse(ref, delay);
        }
        return new PKIFinalMessageResponse(rep.getMessage());
    }

    /** Answers one CMP message with the reply message, protected like the request. */
    Message handle(Message m) {
        byte[] secret = null;
        try {
            if (m.getIntegrityType() == Message.INTEGRITY_MAC) {
                byte[] kid = m.getSenderKeyIdentifier();
                String s = kid == null ? null
                        : params.getStringProperty("pribenix.ca.secret." + new String(kid, StandardCharsets.UTF_8), null);
                if (s == null || !m.integrity(secret = s.getBytes(StandardCharsets.UTF_8)))
                    return error(m, null, BAD_MESSAGE_CHECK, "Message integrity check failed");
            } else if (m.getIntegrityType() == Message.INTEGRITY_SIGNATURE) {
                Certificate signer = m.getNumberCertificates() > 0 ? m.getCertificate(0) : null;
                if (signer == null || !signer.verify(caCert.getPublicKey())
                        || revoked.contains(new BigInteger(1, signer.getSerialNumber()))
                        || !m.integrity(signer.getPublicKey()))
                    return error(m, null, BAD_MESSAGE_CHECK, "Signer not trusted or signature invalid");
            } else {
                return error(m, null, BAD_MESSAGE_CHECK, "Message not protected");
            }
            Message rep = reply(m, secret);
            rep.setHeader(m);
            rep.setSender(new GeneralName(GeneralName.tagDirectory, caName));
            protect(rep, secret);
            return rep;
        } catch (Exception e) {
            return error(m, secret, BAD_REQUEST, e.toString());
        }
    }

    private Message reply(Message m, byte[] secret) throws Exception {
        String tx = hex(m.getTransactionIdentifier());
        if (m instanceof CertificateRequestMessages) {
            CertificateRequestMessages req = (CertificateRequestMessages) m;
            CertificateReplyMessage rep = m instanceof CertificationRequestMessage ? new CertificationReplyMessage()
                    : m instanceof KeyUpdateRequestMessage ? new KeyUpdateReplyMessage()
                    : m instanceof CrossCertificationRequestMessage ? (CertificateReplyMessage) new CrossCertificationReplyMessage()
                    : new InitializationReplyMessage();
            for (int i = 0; i < req.size(); i++) {
                CertificateRequestMessage r = req.getRequest(i);
                int pop = r.getProofOfPossessionType();
                boolean ok = pop == CertificateRequestMessage.POP_SIGNING ? r.verifySigningProofOfPossession()
                        : pop == CertificateRequestMessage.POP_SIGNING_PASSWORD ? secret != null && r.verifySigningProofOfPossession(secret)
                        : pop == CertificateRequestMessage.POP_RA_VERIFIED;
                CertificateResponse cr = new CertificateResponse(r.getRequestId());
                if (!ok || r.getSubjectName() == null) {
                    cr.setStatus(2);
                    cr.addStatusMessage(ok ? "No subject" : "Proof of possession failed");
                    cr.setFailure(new com.pribenix.utils.Bits(new int[] { ok ? BAD_REQUEST : BAD_POP }));
                } else {
                    Certificate c = issue(r.getSubjectName(),
                            (SubjectPublicKeyInfo) r.getCertificateTemplate().getValue(6),
                            r.getCertificateStartTime(), r.getCertificateEndTime(),
                            r.getCertificateTemplate().getExtensions());
                    record(tx, c);
                    cr.setStatus(0);
                    cr.setCertificate(c);
                }
                rep.addCertificateResponse(cr);
            }
            rep.addCACertificate(caCert);
            return rep;
        }
        if (m instanceof PKCS10RequestMessage || m instanceof WAPServerRequestMessage) {
            CertificationRequest csr = m instanceof PKCS10RequestMessage ? ((PKCS10RequestMessage) m).getRequest()
                    : ((WAPServerRequestMessage) m).getRequest().getPKCS10Request();
            // CertificationRequestInfo ::= SEQUENCE { version, subject, subjectPKInfo, attributes }
            AsnSequence info = csr.getRequestInfo();
            SubjectPublicKeyInfo key = (SubjectPublicKeyInfo) info.getValue(2);
            CertificateReplyMessage rep = m instanceof PKCS10RequestMessage ? new CertificationReplyMessage()
                    : (CertificateReplyMessage) new WAPServerReplyMessage();
            CertificateResponse cr = new CertificateResponse(0);
            if (!csr.verify(key.getKey())) {
                cr.setStatus(2);
                cr.setFailure(new com.pribenix.utils.Bits(new int[] { BAD_POP }));
            } else {
                Certificate c = issue((Name) info.getValue(1), key, null, null, null);
                record(tx, c);
                cr.setStatus(0);
                cr.setCertificate(c);
            }
            rep.addCertificateResponse(cr);
            rep.addCACertificate(caCert);
            return rep;
        }
        if (m instanceof CertificateConfirmMessage) {
            CertificateConfirmMessage cc = (CertificateConfirmMessage) m;
            List certs = (List) issued.get(tx);
            for (int i = 0; i < cc.getStatusSize(); i++) {
                Certificate found = null;
                for (int j = 0; certs != null && j < certs.size() && found == null; j++)
                    if (Arrays.equals(cc.getCertHash(i),
                            new CertStatus(0, 0, null, null, (Certificate) certs.get(j)).getCertHash()))
                        found = (Certificate) certs.get(j);
                if (found == null)
                    return error(m, secret, BAD_CERT_ID, "Unknown certificate hash in confirmation");
                if (cc.getCertificateStatus(i) != 0)   // rejected by the requester: withdraw it
                    revoked.add(new BigInteger(1, found.getSerialNumber()));
            }
            issued.remove(tx);
            return new ConfirmMessage();
        }
        if (m instanceof RevocationRequestMessage) {
            RevocationRequestMessage rr = (RevocationRequestMessage) m;
            RevocationResponseMessage rp = new RevocationResponseMessage();
            for (int i = 0; i < rr.size(); i++) {
                RevocationDetail d = rr.getRevocation(i);
                byte[] sn = d.getCertificateSerialNumber();
                if (sn == null || !serials.contains(new BigInteger(1, sn)) || !revoked.add(new BigInteger(1, sn)))
                    rp.addStatus(new RevocationStatus(2, "Unknown or already revoked certificate",
                            new com.pribenix.utils.Bits(new int[] { BAD_CERT_ID })));
                else
                    rp.addStatus(new RevocationStatus(0, null, null));
            }
            return rp;
        }
        if (m instanceof GeneralRequestMessage) {
            GeneralRequestMessage genm = (GeneralRequestMessage) m;
            GeneralReplyMessage genp = new GeneralReplyMessage();
            for (int i = 0; i < genm.countInfo(); i++) {
                TypeAndValueMessage info = genm.getInfo(i);
                String name = com.pribenix.asn.AsnIdentifierMap.getName("CMPInformationTypes", info.getInfoType());
                if ("UploadMessages".equals(name)) {
                    UploadMessages up = new UploadMessages(info);
                    for (int j = 0; j < up.size(); j++)
                        queue.add(up.getMessage(j));
                    genp.addInfo(new UploadMessages());
                } else if ("ListRequest".equals(name)) {
                    ListRequestReply list = new ListRequestReply();
                    for (int j = 0; j < queue.size(); j++)
                        list.addMessage((IdentifiedMessage) queue.get(j));
                    genp.addInfo(list);
                }
            }
            return genp;
        }
        if (m instanceof TransportPollRequestMessage) {
            int ref = ((TransportPollRequestMessage) m).getPollingId();
            Object[] p = (Object[]) pending.get(new Integer(ref));
            if (p == null)
                return error(m, secret, BAD_REQUEST, "Unknown polling id " + ref);
            if (secondsLeft(p) > 0)
                return new TransportPollResponseMessage(secondsLeft(p), ref);
            pending.remove(new Integer(ref));
            return Message.getInstance((PKIMessage) p[1]);
        }
        if (m instanceof PollRequestMessage) {
            Integer ref = (Integer) pendingTx.get(tx);
            Object[] p = ref == null ? null : (Object[]) pending.get(ref);
            if (p == null)
                return error(m, secret, BAD_REQUEST, "Nothing pending in this transaction");
            if (secondsLeft(p) > 0)
                return new PollResponseMessage(secondsLeft(p));
            pending.remove(ref);
            pendingTx.remove(tx);
            return Message.getInstance((PKIMessage) p[1]);
        }
        if (m instanceof NestedMessage)
            return handle(Message.getInstance(((NestedMessage) m).getMessage()));
        return error(m, secret, BAD_REQUEST, "Message type not served: " + m.getType());
    }

    private static int secondsLeft(Object[] p) {
        long ms = ((Long) p[0]).longValue() - System.currentTimeMillis();
        return ms <= 0 ? 0 : (int) ((ms + 999) / 1000);
    }

    private void record(String tx, Certificate c) {
        List l = (List) issued.get(tx);
        if (l == null)
            issued.put(tx, l = new ArrayList());
        l.add(c);
    }

    private void protect(Message rep, byte[] secret) throws Exception {
        if (secret != null) {
            rep.sign(secret, null, null);
        } else {
            rep.sign(SIG_ALG, null, caKey);
            rep.addCertificate(caCert);
        }
    }

    private Message error(Message m, byte[] secret, int failure, String text) {
        ErrorMessage e = new ErrorMessage(new int[] { failure }, text);
        e.setHeader(m);
        e.setSender(new GeneralName(GeneralName.tagDirectory, caName));
        try {
            protect(e, secret);
        } catch (Exception ex) {
            // sent unprotected
        }
        return e;
    }

    /** Issues a certificate signed by the CA key (self-signed when the CA has none yet). */
    synchronized Certificate issue(Name subject, SubjectPublicKeyInfo key, Calendar start, Calendar end,
            Extensions ext) throws Exception {
        if (start == null)
            start = Calendar.getInstance();
        if (end == null) {
            end = (Calendar) start.clone();
            end.add(Calendar.YEAR, 1);
        }
        serial = serial.add(BigInteger.ONE);
        TBSCertificate tbs = new TBSCertificate(null, new AsnInteger(serial),
                new SignatureAlgorithmIdentifier(SIG_ALG, (java.security.AlgorithmParameters) null), caName,
                new Validity(start, end), subject, key, null, null, ext);
        Certificate c = new Certificate(tbs);
        c.sign(SIG_ALG, null, caKey);
        serials.add(serial);
        return c;
    }

    private static SubjectPublicKeyInfo spki(PublicKey k) throws Exception {
        SubjectPublicKeyInfo info = new SubjectPublicKeyInfo();
        info.decode(k.getEncoded(), 2);
        return info;
    }

    private static String hex(byte[] b) {
        return b == null ? "" : new BigInteger(1, b).toString(16) + "/" + b.length;
    }
}
