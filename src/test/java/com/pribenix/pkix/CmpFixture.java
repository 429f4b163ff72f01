/*
 * Shared helpers for the CMP tests. A static initializer registers the Pribenix provider if it is
 * absent and makes one RSA key pair. Static methods build names, directory general names, signed
 * certificates and signed certificate requests from them. Certificate serial numbers come from one
 * static counter that starts at 100.
 */
package com.pribenix.pkix;

import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.security.provider.Pribenix;

import com.pribenix.asn.AsnInteger;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.KeyPairGenerator;
import java.security.Security;

/** Shared set-up of the CMP tests: the Pribenix provider (PKIXPasswordMac) and an RSA key pair. */
public class CmpFixture {

    public static final KeyPair KEYS;

    static {
        // The check avoids adding the provider a second time when another class has already
        // registered it.
        if (Security.getProvider("Pribenix") == null)
            Security.addProvider(new Pribenix());
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(1024);
            KEYS = kpg.generateKeyPair();
        } catch (Exception e) {
            // KEYS is final and must be set in this block, so a failure is rethrown as an
            // initializer error and the class cannot be used.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static Name name(String dn) {
        return new Name(new RDNSequence(dn));
    }

    public static GeneralName dn(String dn) {
        return new GeneralName(GeneralName.tagDirectory, name(dn));
    }

    /** A certificate for subject dn and key, signed by issuerKey under issuer dn. */
    public static Certificate certificate(String dn, PublicKey key, String issuer, PrivateKey issuerKey,
            Extensions ext) throws Exception {
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
        // Rebuilds the SubjectPublicKeyInfo from the key's standard encoding.
        spki.decode(key.getEncoded(), 2);
        // The serial, issuer name and extensions go into the to-be-signed part. ext may be null,
        // as several tests pass.
        TBSCertificate tbs = new TBSCertificate(null, new AsnInteger(BigInteger.valueOf(serial++)),
                new SignatureAlgorithmIdentifier("SHA256withRSA", (AlgorithmParameters) null), name(issuer),
                new Validity(1), name(dn), spki, null, null, ext);
        Certificate c = new Certificate(tbs);
        c.sign("SHA256withRSA", null, issuerKey);
        return c;
    }

    /**
     * Rises by one for each certificate. For example, the first two calls give serials 100 and
     * 101.
     */
    private static int serial = 100;

    /** A request for subject dn with the fixture key, signature POP. */
    public static CertificateRequestMessage request(int id, String dn) throws Exception {
        CertificateRequestMessage r = new CertificateRequestMessage(id);
        r.setSubjectName(name(dn));
        r.setPublicKey(KEYS.getPublic());
        r.signingProofOfPossession("SHA1withRSA", null, KEYS.getPrivate());
        return r;
    }
}
