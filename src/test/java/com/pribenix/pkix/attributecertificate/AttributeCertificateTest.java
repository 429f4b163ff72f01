/*
 * Builds an attribute certificate whose holder refers to one certificate by issuer and serial and
 * whose issuer is another certificate, then signs it with the shared CA key. The test checks that
 * the DER encoding decodes and re-encodes to the same bytes and verifies only under that key.
 * BouncyCastle's ASN.1 classes also parse the encoding to confirm the holder serial, the serial
 * number and the attribute type.
 */
package com.pribenix.pkix.attributecertificate;

import com.pribenix.asn.AsnBMPString;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.cms.CmsTestSupport;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.security.KeyPair;

import static org.junit.jupiter.api.Assertions.*;

class AttributeCertificateTest {

    @Test
    void buildSignEncodeDecodeVerify() throws Exception {
        KeyPair holderKeys = CmsTestSupport.keys("RSA", 2048);
        Certificate holderCert = CmsTestSupport.cert(holderKeys, "AC holder", 51);
        Certificate issuerCert = CmsTestSupport.cert(CmsTestSupport.CA, "AC issuer", 52);
        // The attribute values are a SET OF holding one BMPString at index 0.
        AsnSetOf values = new AsnSetOfAny();
        values.setValue(0, new AsnBMPString("operator"));
        AttributeCertificateInfo info = new AttributeCertificateInfo(new Holder(new IssuerSerial(holderCert)),
                new AttCertIssuer(issuerCert), new SignatureAlgorithmIdentifier("SHA1withRSA", (java.security.AlgorithmParameters) null),
                new AsnInteger(BigInteger.valueOf(99)), new AttCertValidityPeriod(30, 0, 0),
                new AttributeList(new Attribute[] {new Attribute("Friendly Name", values)}));
        AttributeCertificate ac = new AttributeCertificate(info);
        ac.sign("SHA1withRSA", null, CmsTestSupport.CA.getPrivate());
        byte[] der = ac.encode(2);

        AttributeCertificate back = new AttributeCertificate();
        // Decoded with argument 1 while encoding used 2; the re-encoding below must still give
        // identical bytes.
        back.decode(der, 1);
        assertArrayEquals(der, back.encode(2));
        assertTrue(back.verify(CmsTestSupport.CA.getPublic()));
        assertFalse(back.verify(holderKeys.getPublic()));
        assertEquals(BigInteger.valueOf(99), back.getSerialNumber());
        // The holder's IssuerSerial is the first element of the Holder, and its second element is
        // the serial. It must equal the holder certificate's serial, which BouncyCastle reads
        // below as 51.
        assertEquals(new BigInteger(holderCert.getSerialNumber()),
                ((AsnInteger) ((IssuerSerial) back.getHolder().getValue(0)).getValue(1)).getBigInteger());

        // RFC 3281 reader (BouncyCastle's ASN.1 classes) agrees on the structure
        org.bouncycastle.asn1.x509.AttributeCertificate bc = org.bouncycastle.asn1.x509.AttributeCertificate.getInstance(der);
        assertEquals(BigInteger.valueOf(51), bc.getAcinfo().getHolder().getBaseCertificateID().getSerial().getValue());
        assertEquals(BigInteger.valueOf(99), bc.getAcinfo().getSerialNumber().getValue());
        // The regex keeps only the dotted OID before the first comma of the attribute's string
        // form, which the test expects to be the Friendly Name attribute type.
        assertEquals("1.2.840.113549.1.9.20", bc.getAcinfo().getAttributes().getObjectAt(0).toASN1Primitive().toString().replaceAll("\\[([0-9.]+),.*", "$1"));
    }
}
