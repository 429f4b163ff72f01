package com.pribenix.security.provider;

import com.pribenix.utils.BigIntegerUtils;

import java.math.BigInteger;

/**
 * SHA-1 of a large integer, as FIPS 186 and X9.42 use it in parameter
 * generation: the value is hashed as a fixed-length big-endian string.
 */
class BigIntegerDigest {

    private BigIntegerDigest() {
    }

    /**
     * SHA(v) over v as a 20-byte string (FIPS 186 seeds are 160 bits).
     */
    static BigInteger shaNumber(BigInteger v) {
        return shaNumber(v, 20);
    }

    /**
     * SHA(v) over v as a string of len bytes, as a positive integer.
     */
    static BigInteger shaNumber(BigInteger v, int len) {
        SHAMessageDigest digest = new SHAMessageDigest();
        digest.update(BigIntegerUtils.byteArray(v, len));
        return new BigInteger(1, digest.digest());
    }
}
