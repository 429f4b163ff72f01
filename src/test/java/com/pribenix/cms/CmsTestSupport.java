/*
 * Supplies key pairs and certificates shared by the CMS and PKCS tests. One RSA CA key pair is
 * made when the class loads, and cert issues a SHA1withRSA certificate for any subject key under a
 * fixed CA name, so every certificate from it is signed by that same key.
 */
package com.pribenix.cms;

import com.pribenix.asn.AsnInteger;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.security.SecurityUtils;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.AlgorithmParameterSpec;

/** Keys and certificates for the tests of the cms, pkcs7, pkcs10, pkcs12 and attribute certificate packages. */
public class CmsTestSupport {

    /**
     * 2048-bit RSA, created once per class load; cert signs with its private key.
     */
    public static final KeyPair CA = keys("RSA", 2048);

    /**
     * size is either an Integer bit length or an AlgorithmParameterSpec, for example the DH
     * parameters of another key so that both pairs share one group; any other type fails the cast
     * and is wrapped below.
     */
    public static KeyPair keys(String alg, Object size) {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
            if (size instanceof AlgorithmParameterSpec)
                kpg.initialize((AlgorithmParameterSpec) size);
            else
                kpg.initialize((Integer) size);
            return kpg.generateKeyPair();
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method can initialise static fields such as
            // CA.
            throw new IllegalStateException(e);
        }
    }

    /** A certificate for the subject key, issued by the CA key (RSA) with the given serial number. */
    public static Certificate cert(KeyPair subject, String cn, long serial) throws Exception {
        Name issuer = new Name(new RDNSequence("CN=Test CA, O=Pribenix, C=DE"));
        SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo();
        // Decodes the JDK's X.509 encoding of the public key into the library's
        // SubjectPublicKeyInfo.
        keyInfo.decode(SecurityUtils.getX509Encoded(subject.getPublic()), 2);
        TBSCertificate tbs = new TBSCertificate(new AsnInteger(BigInteger.valueOf(serial)),
                new SignatureAlgorithmIdentifier("SHA1withRSA", (java.security.AlgorithmParameters) null), issuer,
                new Validity(1), new Name(new RDNSequence("CN=" + cn + ", O=Pribenix, C=DE")), keyInfo);
        Certificate cert = new Certificate(tbs);
        // Uses the same algorithm that the TBSCertificate names; the signature is computed with
        // the CA's private key, not the subject's.
        cert.sign("SHA1withRSA", null, CA.getPrivate());
        return cert;
    }
}
