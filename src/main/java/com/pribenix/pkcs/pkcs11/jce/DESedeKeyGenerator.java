/*
 * Generates triple-DES secret keys on the token, in a two-key or a three-key form. When the class
 * loads, isMechSupp asks the slot about each generation mechanism and keeps a null for any it
 * lacks. The constructors hand MECHANISM3 to PKCS11KeyGenerator. createTemplate then picks the
 * size, sets the inherited mechanism field to match, and returns a key spec marked for encrypt,
 * decrypt, wrap and unwrap.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11DES2SecretKeySpec;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11DES3SecretKeySpec;
import com.pribenix.pkcs.pkcs11.jce.spec.PKCS11SecretKeySpec;
import com.pribenix.utils.StaticLog;

import java.security.InvalidParameterException;

public class DESedeKeyGenerator extends PKCS11KeyGenerator
{
    // CKM_DES2_KEY_GEN, CKM_DES3_KEY_GEN
    final static int[] MECHANISM_TYPE = new int[] {
        304,
        305,
    };

    // CKF_GENERATE
    final static int MECHANISM_FLAG = 32768;

    /**
     * A null in either field means the slot reported MECHANISM_INVALID for that mechanism;
     * createTemplate reads these nulls to decide which sizes it accepts.
     */
    private final static PKCS11Mechanism MECHANISM2 =
        isMechSupp (MECHANISM_TYPE[0]) ?
        new PKCS11Mechanism (MECHANISM_TYPE[0], null) : null;

    private final static PKCS11Mechanism MECHANISM3 =
        isMechSupp (MECHANISM_TYPE[1]) ?
        new PKCS11Mechanism (MECHANISM_TYPE[1], null) : null;

    private final static String ALGORITHM = "DESede";
    /**
     * The sizes count 56 bits per DES key: 112 for two keys, 168 for three.
     */
    private final static int KEY_SIZE_BITS2 = 112;
    private final static int KEY_SIZE_BITS3 = 168;

    public DESedeKeyGenerator ()
    {
    	super (ALGORITHM, MECHANISM3);
    }

    public DESedeKeyGenerator (PKCS11Session session)
    {
        super (ALGORITHM, session, MECHANISM3);
    }

    protected PKCS11SecretKeySpec createTemplate (int keyLen) throws InvalidParameterException
    {
        PKCS11SecretKeySpec template;

        // -1 means no size was requested; the default is 168 if three-key generation is supported,
        // otherwise 112.
        if (keyLen == -1)
        {
            keyLen = MECHANISM3 != null ? KEY_SIZE_BITS3 :
                                          KEY_SIZE_BITS2;
        }      

        // The message lists the supported sizes, e.g. with only MECHANISM3 present, sizes becomes
        // "168, " and is trimmed to "168"; with neither present it stays empty and is not trimmed.
        // Only 112 and 168 are checked here, and any other value reaches the else branch below.
        if ((keyLen == KEY_SIZE_BITS2 && MECHANISM2 == null) ||
             (keyLen == KEY_SIZE_BITS3 && MECHANISM3 == null))
        {
            String sizes =
                (MECHANISM2 != null ? KEY_SIZE_BITS2 + ", " : "") +
                (MECHANISM3 != null ? KEY_SIZE_BITS3 + ", " : "");

            if (sizes.length () > 0)
            sizes = sizes.substring (0, sizes.length () - 2);

            throw new InvalidParameterException
            (PKCS11JCELogFacility.getString
             ("KG_InvalidKeySize", new Object[]
              {ALGORITHM, new Integer (keyLen), sizes}));
        }

        if (keyLen == KEY_SIZE_BITS2)
        {
            // This overwrites the inherited mechanism set by the constructor, so the generation
            // call uses the mechanism that matches the spec type.
            mechanism = MECHANISM2;
            template = new PKCS11DES2SecretKeySpec ();
        }
        else
        {
            mechanism = MECHANISM3;
            template = new PKCS11DES3SecretKeySpec ();
        }

        // These flags mark the new key for encryption, decryption, wrapping and unwrapping.
        template.setEncrypt (true);
        template.setDecrypt (true);
        template.setWrap    (true);
        template.setUnwrap  (true);

        return template;
    }
    
    /**
     * Success of getMechanismInfo counts as support, and MECHANISM_INVALID as plain lack of
     * support. Any other token error is logged at level 2 and rethrown unchecked; since this runs
     * from static field initializers, that makes class initialization fail.
     */
    private static final boolean isMechSupp (int mech)
    {
        try
        {
            PribenixCryptokiSlot.getSlot ().getMechanismInfo (mech);
            return true;
        }
        catch (PKCS11Exception exc)
        {
            // CKR_MECHANISM_INVALID
            if (exc.getCode () == PKCS11Exception.MECHANISM_INVALID)
            return false;

            StaticLog.write
            (PKCS11JCELogFacility.getFacility (), 2, exc);

            throw new IllegalArgumentException (exc.toString ());
        }
    }
}
