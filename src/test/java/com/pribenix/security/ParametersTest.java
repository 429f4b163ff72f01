/*
 * Tests the ASN.1 parameter classes for RC2, DH, PBE, RC5, CAST5 and IDEA. Where the JDK has
 * AlgorithmParameters for an algorithm, the DER must equal the JDK's. Otherwise each class is
 * encoded and decoded back. It also checks the constructor limits and the built-in default DSA and
 * DH groups.
 */
package com.pribenix.security;

import com.pribenix.asn.AsnException;
import com.pribenix.pkcs.pkcs3.DHParameter;
import com.pribenix.pkcs.pkcs5.PBEParameter;
import com.pribenix.utils.ArrayUtils;
import org.junit.jupiter.api.Test;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.DSAParameterSpec;

import static org.junit.jupiter.api.Assertions.*;

class ParametersTest {

    static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Returns the JDK's DER encoding of a spec, the reference bytes the classes here are compared
     * against.
     */
    static byte[] jdk(String alg, java.security.spec.AlgorithmParameterSpec spec) throws Exception {
        AlgorithmParameters p = AlgorithmParameters.getInstance(alg);
        p.init(spec);
        return p.getEncoded();
    }

    @Test
    void encodingsMatchTheJdkAndRoundTrip() throws Exception {
        // RC2: effective key bits <-> version (RFC 2268)
        byte[] der = jdk("RC2", new RC2ParameterSpec(128, IV));
        // RC2 with 128 effective bits and an IV encodes byte for byte as the JDK does.
        assertArrayEquals(der, new RC2CBCParameter(128, IV).encode(2));
        RC2CBCParameter rc2 = new RC2CBCParameter();
        rc2.decode(der, 2);
        assertEquals(128, rc2.getSize());
        assertEquals(58, rc2.getVersion());
        assertArrayEquals(IV, rc2.getIV());
        // A parameter built from the IV alone encodes as just the IV with no version, and decoding
        // that form reports 32 effective bits.
        assertEquals("040801020304050607 08".replace(" ", ""), ArrayUtils.toHex(new RC2CBCParameter(IV).encode(2)));
        rc2 = new RC2CBCParameter();
        rc2.decode(new RC2CBCParameter(IV).encode(2), 2);
        assertEquals(32, rc2.getSize());
        // getVersion and getEffKeyLen undo each other for every size tried, 1024 included.
        for (int bits : new int[] {40, 64, 128, 256, 1024})
            assertEquals(bits, RC2CBCParameter.getEffKeyLen(RC2CBCParameter.getVersion(bits)));
        // Small sizes go through the table and do not map to themselves: 40 gives 160 and 64 gives
        // 120.
        assertEquals(160, RC2CBCParameter.getVersion(40));
        assertEquals(120, RC2CBCParameter.getVersion(64));

        // PKCS#3 and PKCS#5
        DSAParameterSpec group = DSADefaultDiscreteParameters.getDefaultParameters(1024);
        // With a private-value length of 160, the PKCS#3 encoding matches the JDK's.
        assertArrayEquals(jdk("DH", new DHParameterSpec(group.getP(), group.getG(), 160)),
                new DHParameter(group.getP(), group.getG(), 160).encode(2));
        DHParameter dh = new DHParameter();
        dh.decode(jdk("DH", new DHParameterSpec(group.getP(), group.getG())), 2);
        assertEquals(group.getG(), dh.getG());
        // The JDK leaves the length out when none is given, and decoding then reports -1.
        assertEquals(-1, dh.getLength());
        byte[] pbe = jdk("PBEWithMD5AndDES", new PBEParameterSpec(IV, 1000));
        // Salt and iteration count encode exactly as the JDK's PBEWithMD5AndDES parameters.
        assertArrayEquals(pbe, new PBEParameter(new PBEParameterSpec(IV, 1000)).encode(2));
        PBEParameter back = new PBEParameter();
        back.decode(pbe, 2);
        assertEquals(1000, back.getCount());

        // RC5, CAST5, IDEA
        RC5CBCParameters rc5 = new RC5CBCParameters();
        // RC5 with 12 rounds and word size 64 survives a round trip; decoding also reports version
        // 16.
        rc5.decode(new RC5CBCParameters(12, 64, IV).encode(2), 2);
        assertEquals(12, rc5.getRounds());
        assertEquals(16, rc5.getVersion());
        assertArrayEquals(IV, rc5.getIV());
        Cast5CBCParameters cast = new Cast5CBCParameters();
        cast.decode(new Cast5CBCParameters(128, IV).encode(2), 2);
        assertEquals(128, cast.getKeyLength());
        assertArrayEquals(IV, cast.getIV());
        assertEquals("3003020128", ArrayUtils.toHex(new Cast5CBCParameters(40).encode(2)));   // iv DEFAULT left out
        IDEACBCPar idea = new IDEACBCPar();
        idea.decode(new IDEACBCPar(IV).encode(2), 2);
        assertArrayEquals(IV, idea.getIV());
    }

    @Test
    void limits() {
        // Zero effective bits are refused, and the RC2 IV must be present and 8 bytes long.
        assertThrows(IllegalArgumentException.class, () -> new RC2CBCParameter(0, IV));
        assertThrows(IllegalArgumentException.class, () -> new RC2CBCParameter(128, new byte[7]));
        assertThrows(IllegalArgumentException.class, () -> new RC2CBCParameter(128, null));
        // 12 rounds with word size 64 are accepted above, so 7 rounds and word size 32 are the
        // values that fail here.
        assertThrows(IllegalArgumentException.class, () -> new RC5CBCParameters(7, 64));
        assertThrows(IllegalArgumentException.class, () -> new RC5CBCParameters(12, 32));
        // Key lengths 40 and 128 are accepted above, while 44 is refused.
        assertThrows(IllegalArgumentException.class, () -> new Cast5CBCParameters(44));
        assertThrows(IllegalArgumentException.class, () -> new IDEACBCPar(new byte[7]));
        // A 7-byte salt passes the constructor and fails only when encoded, with an AsnException.
        assertThrows(AsnException.class, () -> new PBEParameter(new byte[7], 1).encode(2));
    }

    @Test
    void defaultDomainParameters() {
        // For each size, p has exactly that many bits and g^q mod p = 1, so the order of g divides
        // q.
        for (int size : new int[] {512, 768, 1024, 2048}) {
            DSAParameterSpec dsa = DSADefaultDiscreteParameters.getDefaultParameters(size);
            assertEquals(size, dsa.getP().bitLength());
            assertEquals(BigInteger.ONE, dsa.getG().modPow(dsa.getQ(), dsa.getP()));
        }
        X942ParameterSpec dh = DHDefaultDiscreteParameters.getDefaultParameters(1024);
        // The default X9.42 group keeps p − 1 = q·j.
        assertEquals(dh.getP().subtract(BigInteger.ONE), dh.getQ().multiply(dh.getJ()));
        assertNotNull(DHDefaultDiscreteParameters.getDefaultParameters(2048));
        // 1024 and 2048 have defaults; for 4096 the lookup returns null rather than throwing.
        assertNull(DHDefaultDiscreteParameters.getDefaultParameters(4096));
    }
}
