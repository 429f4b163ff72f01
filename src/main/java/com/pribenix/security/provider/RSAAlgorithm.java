package com.pribenix.security.provider;

import java.math.BigInteger;

/**
 * The RSA primitive: in^exp mod n, through the Chinese remainder theorem
 * when the CRT values of a private key are known.
 */
class RSAAlgorithm {

    private RSAAlgorithm() {
    }

    static BigInteger rsa(BigInteger in, BigInteger n, BigInteger exp, BigInteger p, BigInteger q,
            BigInteger dP, BigInteger dQ, BigInteger qInv) {
        if (p == null) {
            return in.modPow(exp, n);
        }
        BigInteger m1 = in.modPow(dP, p);
        BigInteger m2 = in.modPow(dQ, q);
        BigInteger h = qInv.multiply(m1.subtract(m2)).mod(p);
        return m2.add(h.multiply(q));
    }
}
