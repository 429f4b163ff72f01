/*
 * Maps JCE mode and padding names onto one of three PKCS#11 mechanisms that a subclass passes in:
 * ECB, CBC, and CBC with padding. engineSetMode and engineSetPadding each store their value, and
 * whichever of the two is called second runs setMechanism, so the choice is made only once both
 * are known. Until then the ECB mechanism is the default. An unsupported pair makes setMechanism
 * return a message naming the pairs that are supported, and the calling setter throws its own JCE
 * exception type with that message.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

abstract class PKCS11StdCipher
    extends PKCS11Cipher
{
    private static final String ECB_MODE = "ECB";
    private static final String CBC_MODE = "CBC";

    private static final String NO_PADDING = "NoPadding";
    private static final String PKCS5_PADDING = "PKCS5Padding";

    /**
     * A null mechanism means that mode/padding pair is unavailable, and setMechanism reports the
     * pair as unsupported.
     */
    private PKCS11Mechanism ecbMechanism;
    private PKCS11Mechanism cbcMechanism;
    private PKCS11Mechanism cbcPadMechanism;

    /**
     * Null until the matching setter runs; a null value here defers mechanism selection.
     */
    private String mode = null;
    private String padding = null;

    protected PKCS11StdCipher(String algorithm,
                              PKCS11Mechanism ecbMechanism, PKCS11Mechanism cbcMechanism,
                              PKCS11Mechanism cbcPadMechanism)
    {
        super(algorithm);
        this.ecbMechanism = ecbMechanism;
        this.cbcMechanism = cbcMechanism;
        this.cbcPadMechanism = cbcPadMechanism;
        // Default before any mode or padding is set; this is null if the subclass has no ECB
        // mechanism.
        this.mechanism = ecbMechanism;
    }

    protected PKCS11StdCipher(String algorithm, PKCS11Session session,
                              PKCS11Mechanism ecbMechanism, PKCS11Mechanism cbcMechanism,
                              PKCS11Mechanism cbcPadMechanism)
    {
        super(algorithm, session);
        this.ecbMechanism = ecbMechanism;
        this.cbcMechanism = cbcMechanism;
        this.cbcPadMechanism = cbcPadMechanism;
        this.mechanism = ecbMechanism;
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        // A null mode falls back to ECB.
        this.mode = (mode != null)? mode : ECB_MODE;

        // Selection waits until padding is known, so setMode and setPadding may be called in
        // either order.
        if (this.padding != null) {
            String error = setMechanism();
            if (error != null) throw new NoSuchAlgorithmException(error);
        }
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException
    {
        // A null padding falls back to NoPadding.
        this.padding = (padding != null)? padding : NO_PADDING;

        if (this.mode != null) {
            String error = setMechanism();
            if (error != null) throw new NoSuchPaddingException(error);
        }
    }

    protected boolean needsIV(PKCS11Mechanism mechanism)
    {
        // Any mechanism whose type differs from the ECB one needs an IV, for example the CBC and
        // CBC-pad mechanisms.
        return (mechanism.getType() != this.ecbMechanism.getType());
    }

    private String setMechanism()
    {
        // Names are compared ignoring case, so "cbc" with "pkcs5padding" selects the CBC-pad
        // mechanism.
        if (this.mode.equalsIgnoreCase(ECB_MODE) &&
            this.padding.equalsIgnoreCase(NO_PADDING) &&
            this.ecbMechanism != null)
        {
            this.mechanism = this.ecbMechanism;
        }
        else if (this.mode.equalsIgnoreCase(CBC_MODE) &&
                 this.padding.equalsIgnoreCase(NO_PADDING) &&
                 this.cbcMechanism != null)
        {
            this.mechanism = this.cbcMechanism;
        }
        else if (this.mode.equalsIgnoreCase(CBC_MODE) &&
                 this.padding.equalsIgnoreCase(PKCS5_PADDING) &&
                 this.cbcPadMechanism != null)
        {
            this.mechanism = this.cbcPadMechanism;
        }
        else {
            // With all three mechanisms present this builds "ECB/NoPadding, CBC/NoPadding,
            // CBC/PKCS5Padding, ", and the next line strips the trailing ", ".
            String supp = new StringBuffer(
                (ecbMechanism != null)? ECB_MODE + '/' + NO_PADDING + ", " : "").append(
                (cbcMechanism != null)? CBC_MODE + '/' + NO_PADDING + ", " : "").append(
                (cbcPadMechanism != null)? CBC_MODE + '/' + PKCS5_PADDING + ", " : "").toString();
            if (supp.length() > 0) supp = supp.substring(0, supp.length() - 2);

            // The message is returned, not thrown, so each setter can raise its own exception
            // type; the first argument is the requested pair, such as "CBC/NoPadding".
            return PKCS11JCELogFacility.getString("CP_ModePadNotSupported",
                new Object[] { new StringBuffer(this.mode).append('/').append(this.padding).toString(), supp });
        }
        
        // Null tells the caller that a mechanism was selected.
        return null;
    }

}
