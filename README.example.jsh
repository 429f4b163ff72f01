import com.pribenix.asn.*;
import com.pribenix.pkix.pkix1explicit.*;
import com.pribenix.pkix.pkix1implicit.*;
import com.pribenix.security.SecurityUtils;
import java.security.*;
import com.pribenix.pkix.pkix1explicit.Certificate;
// ASN.1: an object identifier in DER, decoded again and named through oid.map
AsnObjectId sha1 = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier("DigestAlgorithms", "SHA1");
byte[] der = sha1.encode(2);
AsnObjectId back = new AsnObjectId();
back.decode(der, 2);
System.out.println(com.pribenix.utils.ArrayUtils.toHex(der, ' ') + " -> " + back.getValue() + " = " + AsnIdentifierMap.getName("DigestAlgorithms", back));
// X.509: a self-signed certificate with a Basic Constraint extension, encoded, decoded and verified
KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
Name name = new Name(new RDNSequence("CN=Test, O=Pribenix, C=DE"));
SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
spki.decode(SecurityUtils.getX509Encoded(kp.getPublic()), 2);
Extensions ext = new Extensions();
ext.addValue(new Extension("Basic Constraint", true, new BasicConstraints(true)));
Certificate cert = new Certificate(new TBSCertificate(null, new AsnInteger(1), new SignatureAlgorithmIdentifier("SHA256withRSA", (AlgorithmParameters) null), name, new Validity(1), name, spki, null, null, ext));
cert.sign("SHA256withRSA", null, kp.getPrivate());
Certificate read = new Certificate();
read.decode(cert.encode(2), 2);
read.verify(kp.getPublic());
System.out.println("certificate for " + new X509Name(read.getSubjectName()).getCommonName() + " verified");
// Provider "Pribenix": its own SHA-1 and a signature with it, checked by the JDK's provider
Security.addProvider(new com.pribenix.security.provider.Pribenix());
Signature signer = Signature.getInstance("SHA1withRSA", "Pribenix");
signer.initSign(kp.getPrivate());
signer.update("abc".getBytes());
byte[] sig = signer.sign();
Signature checker = Signature.getInstance("SHA1withRSA", "SunRsaSign");
checker.initVerify(kp.getPublic());
checker.update("abc".getBytes());
System.out.println("Pribenix SHA-1 of abc: " + com.pribenix.utils.ArrayUtils.toHex(MessageDigest.getInstance("SHA1", "Pribenix").digest("abc".getBytes()), ' ') + "; its signature verifies: " + checker.verify(sig));
// CMS: SignedData over a text, signed with the certificate above, decoded and verified
com.pribenix.cms.SignedData sd = new com.pribenix.cms.SignedData("hello CMS".getBytes(), new Certificate[0]);
sd.addSignature("SHA1withRSA", kp.getPrivate(), read, null, new com.pribenix.pkcs.pkcs6.Attributes(), null);
com.pribenix.cms.SignedData sdBack = new com.pribenix.cms.SignedData();
sdBack.decode(sd.encode(2), 1);
System.out.println("CMS SignedData verifies: " + sdBack.verifySignatures(new Certificate[] { read }));
// CMS: EnvelopedData to that certificate (RSA key transport), opened with its private key
com.pribenix.cms.EnvelopedData ed = new com.pribenix.cms.EnvelopedData(null, -1, null, "secret text".getBytes());
ed.addRecipient(read);
com.pribenix.cms.EnvelopedData edBack = new com.pribenix.cms.EnvelopedData();
edBack.decode(ed.encode(2), 1);
System.out.println("CMS EnvelopedData opens to: " + new String(edBack.getData(read, kp.getPrivate())));
// PKCS#11: the provider "PribenixCryptoki" on a token (here the in-memory stand-in token of stubs/)
System.setProperty("pribenix.pkcs11.jce.userPin", "1234");
Provider p11 = new com.pribenix.pkcs.pkcs11.jce.PribenixCryptokiSlot("PribenixCryptoki", new com.pribenix.pkcs.pkcs11.PKCS11Mgmt(new com.pribenix.pkcs.pkcs11.memtoken.MemoryPKCS11("demo", "1234".toCharArray())), "");
javax.crypto.SecretKey tokenKey = javax.crypto.KeyGenerator.getInstance("DESede", p11).generateKey();
javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/CBC/PKCS5Padding", p11);
c.init(javax.crypto.Cipher.ENCRYPT_MODE, tokenKey);
byte[] ct = c.doFinal("PKCS#11 token".getBytes());
c.init(javax.crypto.Cipher.DECRYPT_MODE, tokenKey, new javax.crypto.spec.IvParameterSpec(c.getIV()));
System.out.println("PKCS#11: DESede on the token -> " + new String(c.doFinal(ct)));
// S/MIME: a message from and to the owner of an e-mail certificate, clear-signed, then encrypted; each read back
Name me = new Name(new RDNSequence("E=alice@example.com, CN=Alice, O=Pribenix, C=DE"));
Certificate mail = new Certificate(new TBSCertificate(new AsnInteger(2), new SignatureAlgorithmIdentifier("SHA256withRSA", (AlgorithmParameters) null), me, new Validity(1), me, spki));
mail.sign("SHA256withRSA", null, kp.getPrivate());
com.pribenix.smime.SMIMESecurityContext ctx = new com.pribenix.smime.SMIMESecurityContext();
ctx.addSenderKeyAndCert(kp.getPrivate(), mail);
javax.mail.Session session = javax.mail.Session.getInstance(new Properties());
java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
com.pribenix.smime.SMIMEMessage msg = new com.pribenix.smime.SMIMEMessage(session, ctx);
msg.setFrom(new javax.mail.internet.InternetAddress("alice@example.com"));
msg.setRecipients(javax.mail.Message.RecipientType.TO, "alice@example.com");
msg.setContent("hello S/MIME", "text/plain");
msg.setMode(com.pribenix.smime.SMIMEMessage.CMS_MP_SIGNED);
msg.writeTo(out);
com.pribenix.smime.SMIMEMessage in = new com.pribenix.smime.SMIMEMessage(session, ctx, new java.io.ByteArrayInputStream(out.toByteArray()));
System.out.println("S/MIME multipart/signed: verified " + in.signaturesVerified() + ", text: " + in.getContent());
msg.setMode(com.pribenix.smime.SMIMEMessage.ENCRYPTED);
out.reset();
msg.writeTo(out);
in = new com.pribenix.smime.SMIMEMessage(session, ctx, new java.io.ByteArrayInputStream(out.toByteArray()));
com.pribenix.smime.EncryptedContent ec = new com.pribenix.smime.EncryptedContent((com.pribenix.cms.EnvelopedData) in.getContent(), new javax.mail.MessageContext(in));
System.out.println("S/MIME enveloped-data decrypts to: " + ec.getContent(kp.getPrivate(), mail));
/exit
