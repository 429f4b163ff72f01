package com.pribenix.security.provider;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.RandomSeed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandomSpi;

/**
 * The Pribenix cryptographic random number generator
 */
public class SecureRandom extends SecureRandomSpi {

    /** The name of the cryptographic provider */
    private static final String PROVIDER_NAME = "Pribenix";

    /** The algorithm name */
    private static final String ALGORITHM = "SHA1";

    /** The size of the digest */
    private static final int SEED_SIZE = 20;

    /**
     * When this system property is "true", the shared digest is seeded from
     * RandomSeed.getSecureSeed instead of getSeed.
     */
    private static final String SECURE_SEED_PROPERTY = "pribenix.use_secure_seed";

    /** A master digest for all seed generations */
    private static MessageDigest sharedDigest;

    static {
        // If the "Pribenix" provider lacks SHA1, class initialisation fails with an Error and the
        // class cannot be used.
        try {
            sharedDigest = MessageDigest.getInstance(ALGORITHM, PROVIDER_NAME);
        } catch (NoSuchAlgorithmException e) {
            throw new Error(SecurityLogFacility.getMessage("Security_UnexpectedMissingAlg", new Object[] { ALGORITHM }));
        } catch (NoSuchProviderException e) {
            throw new InternalError(e.toString());
        }

        if (Boolean.getBoolean(SECURE_SEED_PROPERTY)) {
            sharedDigest.update(RandomSeed.getSecureSeed(SEED_SIZE));
        } else {
            sharedDigest.update(RandomSeed.getSeed(SEED_SIZE));
        }
    }

    /** The digest for the current state. Holds the current state value. */
    private MessageDigest digest;

    /**
     * The current state
     */
    private byte[] state = new byte[SEED_SIZE];

    /**
     * The position in the state from which the last bytes have been taken.
     */
    private int position;

    /**
     * Default constructor.
     */
    public SecureRandom() {
        try {
            digest = MessageDigest.getInstance(ALGORITHM, PROVIDER_NAME);
        } catch (NoSuchAlgorithmException e) {
            throw new Error(SecurityLogFacility.getMessage("Security_UnexpectedMissingAlg", new Object[] { ALGORITHM }));
        } catch (NoSuchProviderException e) {
            throw new InternalError(e.toString());
        }

        byte[] time = ArrayUtils.toBytes(System.currentTimeMillis());

        MessageDigest clone;

        //
        // Update the master digest and get a copy of it.
        //
        synchronized (sharedDigest) {
            // Each new instance adds the current time to the shared digest under its lock. The
            // master keeps accumulating, so instances made in the same millisecond still get
            // different seeds.
            sharedDigest.update(time);

            try {
                // digest() is called on the clone because it resets the digest it runs on; this
                // keeps the master's accumulated input.
                clone = (MessageDigest) sharedDigest.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError(e.toString());
            }
        }

        //
        // The master digest was updated, get a cloned snapshot, and use the
        // snapshot to generate seed.
        //
        engineSetSeed(clone.digest());
    }

    /**
     * Generate seed bytes.
     *
     * @param bytes
     *            The number of bytes to generate.
     * @return The seed bytes.
     */
    protected byte[] engineGenerateSeed(int bytes) {
        // Seed bytes come from the same output stream as nextBytes and advance it.
        byte[] rv = new byte[bytes];

        engineNextBytes(rv);

        return rv;
    }

    /**
     * Fill the given bytes with random data.
     *
     * @param bytes
     *            The byte array to fill.
     */
    protected void engineNextBytes(byte[] bytes) {
        //
        // Try to use the internal state first.
        //
        int copyLen = bytes.length < (state.length - position) ? bytes.length
                : state.length - position;

        // Unused state bytes, from position onward, are handed out first. The instance has no
        // locking, so concurrent calls are not coordinated.
        System.arraycopy(state, position, bytes, 0, copyLen);

        position += copyLen;

        int i = copyLen;

        if (i < bytes.length) {
            byte[] temp = null;

            while (i < bytes.length) {
                // state does not change inside this loop, but digest absorbs it again on every
                // pass, so each cloned digest differs.
                digest.update(state);
                try {
                    temp = ((MessageDigest) digest.clone()).digest();
                } catch (CloneNotSupportedException e) {
                    // This should never happen
                    throw new InternalError(e.toString());
                }
                copyLen = (bytes.length - i) < temp.length ? (bytes.length - i)
                        : temp.length;
                System.arraycopy(temp, 0, bytes, i, copyLen);
                i += copyLen;
            }

            // position becomes the count taken from the last digest, and the rest of that digest
            // is stored at the same offsets. Example: position 10 and 25 requested take 10 from
            // state and 15 from a new digest, leaving position 15 with state[15..19] refreshed.
            position = copyLen;

            System.arraycopy(temp, copyLen, state, copyLen, temp.length
                    - copyLen);
        }
    }

    /**
     * Mix the given data into the current state.
     *
     * @param seed
     *            The seed to mix into the state.
     */
    protected void engineSetSeed(byte[] seed) {
        //
        // Update the internal state.
        //
        digest.update(seed);

        try {
            //
            // We call digest on a clone of the current state.
            //
            byte[] temp = ((MessageDigest) digest.clone()).digest();

            // The 20-byte SHA-1 output fills state exactly, and position 0 marks all of it unused.
            System.arraycopy(temp, 0, state, 0, temp.length);
            position = 0;
        } catch (CloneNotSupportedException e) {
            // This should never happen
            throw new InternalError(e.toString());
        }
    }

    /**
     * Fill the given bytes with random data.
     *
     * @param bytes
     *            The byte array to fill.
     */
    public void nextBytes(byte[] bytes) {
        engineNextBytes(bytes);
    }

}
