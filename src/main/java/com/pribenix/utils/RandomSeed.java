package com.pribenix.utils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.security.MessageDigest;

import javax.swing.JFrame;

/** Generates reasonably random seeds for random number generators.
*/
public class RandomSeed
{
    /**
     * Created once from the mouse window. Later calls reuse its hash state, so the window only
     * appears on the first call.
     */
    private static MessageDigest sha = null;

    private RandomSeed() {}

    /** Returns an array of the requested size containing reasonably random,
     * strong binary data.
    */
    public static byte[] getSecureSeed(int len)
    { 
        // First, we get seed from the user by collecting mouse
        // coordinates and hashing them.  We will then use this seed with the
        // SHA digest algorithm to generate as much seed as requested.
        if ( sha == null )
        {
            try
            {
                JFrame       frame = new JFrame();
                RandomSeedPanel rsp = new RandomSeedPanel(len);
 
                frame.getContentPane().add(rsp);
                frame.setSize(500, 400);

                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

                // Centres the 500x400 frame: its top-left corner sits 250 and 200 pixels short of
                // the screen centre.
                frame.setLocation(d.width / 2 - 250, d.height / 2 - 200);
                frame.setTitle(UtilsLogFacility.getString("Utils_Mouse"));
                frame.setVisible(true);
                // This will return when the mouse has moved long enough.
                sha = MessageDigest.getInstance("SHA1");
                // getSeed blocks until the panel's buffer is full, so hashing starts only after
                // mouse collection ends.
                sha.update(rsp.getSeed());
                frame.dispose();
            }
            catch (Exception e)
            {
                StaticLog.write(UtilsLogFacility.getFacility(), 2, e);
                // Any failure is rethrown as an unchecked error instead of returning a seed.
                throw new InternalError(e.toString());
            }
        }

        byte[] buf = new byte[0];
        // Each SHA-1 digest is 20 bytes and resets the hash. Feeding the whole buffer back chains
        // the next block. For len 50, three rounds give 60 bytes, which are trimmed to 50.
        while ( buf.length < len )
        {
            buf = ArrayUtils.concatenate(buf, sha.digest());
            sha.update(buf);
        }
        buf = ArrayUtils.trim(buf, len);

        return buf;
    }

    /** getSeed returns a set of bytes which should be usable as a seed for
     * a random number generator.
    */
    public static byte[] getSeed(int len)
    {
        byte[] buffer = null;
        try
        {
            // If possible, use /dev/random for a completely reliable seed.
            FileInputStream tis = new FileInputStream("/dev/random");
            buffer = new byte[len];
            StreamUtils.readFully(tis, buffer);
            tis.close();
            return buffer;
        }
        catch (Throwable ex)
        {
	    // Throwable is caught, so any failure to open or read /dev/random, including its absence,
	    // falls back to this path.
	    try
	    {
                // Otherwise, we'll try to collect a string of bytes
                // containing information from the system environment.
                // This is not nearly as reliable.
                MessageDigest sha = MessageDigest.getInstance("SHA1");
                int dig_len = sha.getDigestLength();

                seedFromEnvironment(sha);

                buffer = new byte[len];
                for (int i = 0; i < len; i += dig_len)
                {
                    // The last block may be partial: for len 50 the blocks copy 20, 20 and 10
                    // bytes.
                    int num = (dig_len < len - i) ? dig_len : len - i;
                    System.arraycopy(sha.digest(), 0, buffer, i, num);
                    // The whole buffer is hashed, filled or not, so each block depends on the ones
                    // before it.
                    sha.update(buffer);
                }

                return buffer;
            }
            catch (Exception e)
            {
                StaticLog.write(UtilsLogFacility.getFacility(), 2, e);
                throw new InternalError(e.toString());
            }
        }
    }

    /**
     * Prints ten 10-byte seeds from each source. The secure ones show the mouse window only in the
     * first round.
     */
    public static void main(String[] argv)
    {
        for (int i=0;i<10;++i)
            System.out.println("Secure Seed: "+i+ArrayUtils.toHex(0,
                                                        getSecureSeed(10)));
        for (int i=0;i<10;++i)
            System.out.println("Seed: "+i+ArrayUtils.toHex(0,getSeed(10)));
        System.exit(0);
    }

    // Fills up the current SHA with data from the environment.
    private final static void seedFromEnvironment(MessageDigest sha)
    {
        // Each long is fed low byte first, eight bytes in all.
        long lval = System.currentTimeMillis();
        sha.update(new byte[] { (byte)lval,
                                (byte)(lval>> 8),
                                (byte)(lval>>16),
                                (byte)(lval>>24),
                                (byte)(lval>>32),
                                (byte)(lval>>40),
                                (byte)(lval>>48),
                                (byte)(lval>>56) });
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        SystemAccess.getSystemAccess().getProperties().list(new PrintStream(bos));
        sha.update(bos.toByteArray());

        lval = Runtime.getRuntime().freeMemory();
        sha.update(new byte[] { (byte)lval,
                                (byte)(lval>> 8),
                                (byte)(lval>>16),
                                (byte)(lval>>24),
                                (byte)(lval>>32),
                                (byte)(lval>>40),
                                (byte)(lval>>48),
                                (byte)(lval>>56) });
        lval = Runtime.getRuntime().totalMemory();
        sha.update(new byte[] { (byte)lval,
                                (byte)(lval>> 8),
                                (byte)(lval>>16),
                                (byte)(lval>>24),
                                (byte)(lval>>32),
                                (byte)(lval>>40),
                                (byte)(lval>>48),
                                (byte)(lval>>56) });

        // The identity hash of this digest object adds one more per-object value.
        int ival = System.identityHashCode(sha);
        sha.update(new byte[] { (byte)ival,
                                (byte)(ival>>8),
                                (byte)(ival>>16),
                                (byte)(ival>>24) });
    }
}
