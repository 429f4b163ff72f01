/*
 * Converts between the fixed-length raw r|s signatures handled by PKCS11Signature and the ASN.1
 * form used by DSAAsnSignature. Both sign paths get the raw bytes from the superclass and return
 * their ASN.1 encoding. Verify decodes the ASN.1 input back to raw bytes before handing it to the
 * superclass. r and s each take half of the raw length.
 */
package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.pkcs.pkcs11.PKCS11Mechanism;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.security.DSAAsnSignature;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.BigIntegerUtils;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.security.SignatureException;

abstract class PKCS11AsnSignature extends PKCS11Signature
{
    /**
     * Length in bytes of the raw r|s signature; each value takes sigLen >> 1 bytes, e.g. 40 gives
     * 20 for r and 20 for s.
     */
    protected int sigLen;

    protected PKCS11AsnSignature (String algorithm, PKCS11Mechanism mech, int sigLen)
    {
        super (algorithm, mech);
        this.sigLen = sigLen;
    }
    
    protected PKCS11AsnSignature (String algorithm, PKCS11Mechanism mech,  PKCS11Session session, int sigLen)
    {
        super (algorithm, mech, session);
        this.sigLen = sigLen;
    }

    private final static byte[] convertFromAsn
    (byte[] asnSigBuf, int sigLen) throws SignatureException
    {
        try
        {
            // Each half is fixed in size, so r fills bytes 0 to rsLen-1 of the output and s fills
            // rsLen to sigLen-1, whatever their numeric size.
            int rsLen = sigLen >> 1;
            DSAAsnSignature asnSig =
            new DSAAsnSignature ();
            ((AsnObject) asnSig).decode (asnSigBuf, 2);
            byte[] convSigBuf = new byte[sigLen];
            byte[] rBuf = BigIntegerUtils.byteArray (asnSig.getR (), rsLen);
            System.arraycopy (rBuf, 0, convSigBuf, 0, rsLen);
            byte[] sBuf = BigIntegerUtils.byteArray (asnSig.getS (), rsLen);
            System.arraycopy (sBuf, 0, convSigBuf, rsLen, rsLen);
            return convSigBuf;
        }
        catch (AsnException exc)
        {
            // Decoding errors are logged at level 2 and surface to the caller as
            // SignatureException.
            StaticLog.write
            (PKCS11JCELogFacility.getFacility (), 2, exc);
            throw new SignatureException (exc.toString ());
        }
    }

    private final static byte[] convertToAsn
    (byte [] rsSigBuf, int rsSigOff, int sigLen) throws SignatureException
    {
        try
        {
            int rsLen = sigLen >> 1;
            // Signum 1 reads each half as an unsigned magnitude, so a leading byte with its high
            // bit set does not yield a negative r or s.
            BigInteger r = new BigInteger
            (1, ArrayUtils.subarray (rsSigBuf, rsSigOff, rsLen));
            BigInteger s = new BigInteger
            (1, ArrayUtils.subarray (rsSigBuf, rsSigOff + rsLen, rsLen));
            DSAAsnSignature asnSig = new DSAAsnSignature (r, s);
            byte[] asnSigBuf = ((AsnObject) asnSig).encode (2);
            return asnSigBuf;
        }
        catch (AsnException exc)
        {
            StaticLog.write
            (PKCS11JCELogFacility.getFacility (), 2, exc);
            throw new SignatureException (exc.toString ());
        }
    }

    public byte[] engineSign () throws SignatureException
    {
        // Uses the field sigLen, so the split assumes the superclass returned exactly that many
        // bytes.
        byte[] rsSigBuf =  super.engineSign ();
        return convertToAsn (rsSigBuf, 0, sigLen);
    }

    /**
     * The parameter sigLen hides the field. The raw length passed to convertToAsn is the
     * superclass's return value, so r and s are split by what was actually written, not by the
     * field.
     */
    public int engineSign (byte[] sigBuf, int sigOff, int sigLen) throws SignatureException
    {
        // the raw r|s signature is written into the caller's buffer, then re-encoded as ASN.1
        byte[] asnSigBuf = convertToAsn
        (sigBuf, sigOff, super.engineSign (sigBuf, sigOff, sigLen));
        
        // The ASN.1 form adds sequence and integer headers, so it can need more room than the raw
        // bytes the buffer held; the caller's capacity is checked before the copy.
        if (asnSigBuf.length > sigLen)
        throw new SignatureException
        (PKCS11JCELogFacility.getString
         ("PKCS11JCE_BufTooShort", new Object[]
           {new Integer (asnSigBuf.length),
            new Integer (sigLen)}));

        // Overwrites the raw r|s bytes in place, starting at the same offset.
        System.arraycopy (asnSigBuf, 0, sigBuf, sigOff, asnSigBuf.length);
        return asnSigBuf.length;
    }

    public boolean engineVerify (byte[] asnSigBuf) throws SignatureException
    {
        // Here the field sigLen sets the raw length that r and s are padded to before the
        // superclass check.
        byte[] rsSigBuf = convertFromAsn (asnSigBuf, this.sigLen);
        return super.engineVerify (rsSigBuf);
    }
}
