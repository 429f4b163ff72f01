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
/exit
