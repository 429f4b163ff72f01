package com.pribenix.pkcs.pkcs12;

import com.pribenix.security.SecurityUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives keys, IVs and MAC keys from a password and a salt, as PKCS#12 v1 appendix B.2 describes.
 */
public class PKCS12RandomNumberGenerator {

    private MessageDigest digest;
    private int v;
    private byte[] password;
    private byte[] salt;
    private int iterations;

    /**
     * Constructs a PKCS12RandomNumberGenerator.
     *
     * @param digestAlgorithm the name of the message digest.
     * @param v the block size of the digest in bytes (64 for SHA-1).
     */
    public PKCS12RandomNumberGenerator (String digestAlgorithm, int v) throws NoSuchAlgorithmException
    {
        this.digest = (MessageDigest)SecurityUtils.getPreferredInstance(PKCS12.messageDigestClass != null ? PKCS12.messageDigestClass : (PKCS12.messageDigestClass = PKCS12.loadClass("java.security.MessageDigest")), digestAlgorithm);
        this.v = v;
    }

    /**
     * Sets the encoded password, the salt and the iteration count.
     */
    public void setParameters (byte[] password, byte[] salt, int iterations)
    {
        this.password = password;
        this.salt = salt;
        this.iterations = iterations;
    }

    /**
     * Derives bytes for a purpose.
     *
     * @param id 1 for a key, 2 for an IV, 3 for a MAC key.
     * @param n the number of bytes wanted.
     * @return the derived bytes.
     */
    public byte[] random (int id, int n)
    {
        byte[] d = new byte[this.v];
        java.util.Arrays.fill(d, (byte)id);
        byte[] s = fill(this.salt);
        byte[] p = fill(this.password);
        byte[] i = new byte[s.length + p.length];
        System.arraycopy(s, 0, i, 0, s.length);
        System.arraycopy(p, 0, i, s.length, p.length);
        byte[] out = new byte[n];
        for (int done = 0; done < n;) {
            this.digest.update(d);
            byte[] a = this.digest.digest(i);
            for (int r = 1; r < this.iterations; r++)
                a = this.digest.digest(a);
            System.arraycopy(a, 0, out, done, Math.min(a.length, n - done));
            done += a.length;
            if (done >= n)
                break;
            BigInteger b = new BigInteger(1, fill(a)).add(BigInteger.ONE);
            for (int j = 0; j < i.length; j += this.v) {
                byte[] sum = new BigInteger(1, java.util.Arrays.copyOfRange(i, j, j + this.v)).add(b).toByteArray();
                int len = Math.min(sum.length, this.v);
                java.util.Arrays.fill(i, j, j + this.v, (byte)0);
                System.arraycopy(sum, sum.length - len, i, j + this.v - len, len);
            }
        }
        return out;
    }

    private byte[] fill (byte[] in)
    {
        if (in == null || in.length == 0)
            return new byte[0];
        byte[] out = new byte[this.v * ((in.length + this.v - 1) / this.v)];
        for (int a = 0; a < out.length; a++)
            out[a] = in[a % in.length];
        return out;
    }
}
