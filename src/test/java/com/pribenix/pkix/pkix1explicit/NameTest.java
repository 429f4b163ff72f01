/*
 * Parses a distinguished-name string and checks the typed getters, two text renderings, and DER
 * output read by the platform's X500Principal and decoded again. Further tests cover rejection of
 * unknown attributes and malformed strings, per-name limits, RelativeDistinguishedName.equals
 * matching, and the COMPACT_ATTRIBUTES system property, which switches to short attribute names.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnException;
import com.pribenix.utils.ArrayUtils;
import org.junit.jupiter.api.Test;

import javax.security.auth.x500.X500Principal;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class NameTest {

    /**
     * One string covers each parsing path: a quoted value with a comma, a backslash escape, a
     * repeated OU, an OID.-prefixed type and a #-hex value.
     */
    static final String DN = "CN=John Doe, OU=Dev, OU=Ops, O=\"Acme, Inc.\", L=M\\,unich, C=DE, E=john@example.org, OID.2.5.4.12=Boss, DC=#160365786d";

    @Test
    void parseDisplayEncodeDecode() throws Exception {
        X509Name name = new X509Name(DN);
        assertEquals("John Doe", name.getCommonName());
        assertEquals("Acme, Inc.", name.getOrganizationName());
        assertEquals("M,unich", name.getLocalityName());
        assertEquals("DE", name.getCountryName());
        assertEquals("john@example.org", name.getEmail());
        assertEquals("Boss", name.getTitle());
        assertEquals(2, name.countOrganizationUnits());
        assertEquals("Ops", name.getOrganizationUnitName(0));   // first in DER order
        String text = name.toString();
        // toString uses long attribute names and puts quotes around any value that holds a comma,
        // including the backslash-escaped locality; the hex-coded DC value is printed as text.
        assertEquals("CommonName=John Doe, OrganizationUnit=Dev, OrganizationUnit=Ops, Organization=\"Acme, Inc.\", "
                + "Locality=\"M,unich\", Country=DE, EmailAddress=john@example.org, Title=Boss, DC=exm", text);
        // getDisplayString uses its own order: e-mail, title, CN, the OUs reversed (Ops before
        // Dev), organization, locality and country. The DC value does not appear.
        assertEquals("john@example.org,Boss,John Doe,Ops,Dev,\"Acme, Inc.\",\"M,unich\",DE", name.getDisplayString());

        byte[] der = new Name(name).encode(2);
        // X500Principal prints attributes it has no keyword for as a dotted OID with #-hex DER,
        // and escapes commas with a backslash rather than quotes.
        assertEquals("CN=John Doe,OU=Dev,OU=Ops,O=Acme\\, Inc.,L=M\\,unich,C=DE,1.2.840.113549.1.9.1=#16106a6f686e406578616d706c652e6f7267,2.5.4.12=#0c04426f7373,DC=exm",
                new X500Principal(der).getName());
        Name back = new Name();
        back.decode(der, 2);
        // Parsing the toString output again gives a Name equal to the decoded one, so toString
        // output is valid parser input.
        assertEquals(new Name(new RDNSequence(text)), back);
        assertEquals("john@example.org", new X509Name(back).getEmail());
    }

    @Test
    void attributesMissingFromTheTable() throws Exception {
        // The four cases are an unknown keyword, an OID outside the table, a type with no '=' and
        // an unclosed quote.
        assertThrows(IllegalArgumentException.class, () -> new RDNSequence("XYZ=1, CN=a"));
        assertThrows(IllegalArgumentException.class, () -> new RDNSequence("OID.1.2.3.4=x"));
        assertThrows(IllegalArgumentException.class, () -> new RDNSequence("CN"));
        assertThrows(IllegalArgumentException.class, () -> new RDNSequence("CN=\"open"));
        // a DER name with an unknown attribute type does not decode
        byte[] der = new X500Principal("CN=a, 1.2.3.4=#0c0178").getEncoded();
        assertThrows(AsnException.class, () -> new Name().decode(der, 2));
    }

    @Test
    void nameRules() throws Exception {
        // Four OUs are accepted; a fifth OU or a second CN raises IOException.
        new X509Name("OU=a, OU=b, OU=c, OU=d, CN=x");
        assertThrows(IOException.class, () -> new X509Name("OU=a, OU=b, OU=c, OU=d, OU=e, CN=x"));
        assertThrows(IOException.class, () -> new X509Name("CN=a, CN=b"));
        // "DEU" parses, and the length fails only at encode time, with AsnException.
        assertThrows(AsnException.class, () -> new RDNSequence("C=DEU").encode(2));

        // printable strings compare without case and with collapsed blanks, e-mail without case
        RelativeDistinguishedName c1 = new RelativeDistinguishedName("C", "DE");
        assertTrue(c1.equals(new RelativeDistinguishedName("Country", "de")));
        assertTrue(new RelativeDistinguishedName("E", "A@B.org").equals(new RelativeDistinguishedName("E", " a@b.ORG")));
        assertFalse(c1.equals(new RelativeDistinguishedName("C", "US")));
        // For CN, identical values are equal, while "a" and "A" are not.
        assertTrue(new RelativeDistinguishedName("CN", "a  b").equals(new RelativeDistinguishedName("CN", "a  b")));
        assertFalse(new RelativeDistinguishedName("CN", "a").equals(new RelativeDistinguishedName("CN", "A")));

        // The system property affects the whole JVM, so it is cleared in finally and later tests
        // see long names again.
        System.setProperty(AttributeTypeAndValue.COMPACT_ATTRIBUTES, "true");
        try {
            assertEquals("CN=x, O=y", new RDNSequence("CommonName=x, O=y").toString());
        } finally {
            System.clearProperty(AttributeTypeAndValue.COMPACT_ATTRIBUTES);
        }
        // Keyword lookup ignores case: "cn" gives OID 2.5.4.3. The replaceAll keeps only the
        // digits and dots of the printed form.
        assertEquals("2.5.4.3", new AttributeTypeAndValue("cn", "x").getValue(0).toString().replaceAll("[^0-9.]", ""));
    }
}
