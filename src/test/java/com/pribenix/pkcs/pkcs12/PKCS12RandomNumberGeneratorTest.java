package com.pribenix.pkcs.pkcs12;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PKCS12RandomNumberGeneratorTest {

    /** Keys, IVs and MAC keys follow PKCS#12 appendix B, also over several digest blocks. */
    @Test
    void derivationFollowsAppendixB() throws Exception {
        byte[] salt = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
        for (String pw : new String[] {"p12 secret", "a rather longer password of more than sixty-four bytes, to fill two blocks"}) {
            PKCS12PasswordKey key = new PKCS12PasswordKey(pw.toCharArray());
            assertArrayEquals(PBEParametersGenerator.PKCS12PasswordToBytes(pw.toCharArray()), key.getEncoded());
            for (int id = 1; id <= 3; id++) {
                PKCS12RandomNumberGenerator ours = new PKCS12RandomNumberGenerator("SHA1", 64);
                ours.setParameters(key.getEncoded(), salt, 3);
                PKCS12ParametersGenerator ref = new PKCS12ParametersGenerator(new SHA1Digest());
                ref.init(key.getEncoded(), salt, 3);
                byte[] expected = ((KeyParameter) (id == 3 ? ref.generateDerivedMacParameters(45 * 8)
                        : ref.generateDerivedParameters(45 * 8))).getKey();
                if (id == 2) {
                    ref.init(key.getEncoded(), salt, 3);
                    expected = ((org.bouncycastle.crypto.params.ParametersWithIV) ref.generateDerivedParameters(8, 45 * 8)).getIV();
                }
                assertArrayEquals(expected, ours.random(id, 45), pw + " " + id);
            }
            key.scrub();
        }
    }
}
