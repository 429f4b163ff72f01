package com.pribenix.wtls;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is part of WTLS. This class encapsulates the decoding
 * and encoding of the ECCurve defined in the WTLS specification.
 * <p> This defines the curve over which the key exchange is perofrmed
 * and follows the structwe below: 
 * <p>
 * <pre>
 * struct {
 *  opaque a<0..2^8-1>;
 *  opaque b<0..2^8-1>;
 *  opaque seed<0..2^8-1>;
 * } ECCurve;
 * </pre>
 */

public class ECCurve implements Encodable {
    
    private byte [] coefficientA = null;
    
    private byte [] coefficientB = null;
    
    private byte [] seed = null;
    
    private static final String nl = StringUtils.NL;
    
    public ECCurve () {
    }
    
    public ECCurve (InputStream istream) throws IOException, EOFException {
        decode (istream);
    }
    
    /**
     * The arrays are stored by reference. The seed may be null, while a and b must be set before
     * encode.
     */
    public ECCurve (byte [] a, byte [] b, byte [] seed) {
        
        coefficientA = a;
        coefficientB = b;
        this. seed = seed;
    }
    
    /*
     * Decode the ECCurve structure (see ECCurve ASN.1 definition)
     */
    public long decode (InputStream istream) throws IOException {
        
        long octets = 0;
        
        // A caller's TLSInputStream is reused, so ECParameters can pass its own stream and
        // decoding continues in place.
        TLSInputStream in = (istream instanceof TLSInputStream) ?
            ((TLSInputStream)istream) :
            new TLSInputStream (istream);
        
        // Each field carries a one-octet length prefix. Example: a 1-byte a, a 1-byte b and an
        // empty seed give 2 + 2 + 1 = 5 octets.
        coefficientA = in.readUInt8Array ();
        octets += 1 + coefficientA.length;
        
        coefficientB = in.readUInt8Array ();
        octets += 1 + coefficientB.length;
        
        seed = in.readUInt8Array ();
        octets += 1 + seed.length;
            
        return octets;
    }
    
    /*
     * Encode the ECCurve structure (see ECCurve ASN.1 definition)
     */
    public long encode (OutputStream ostream) throws IOException {
        
        long octets = 0;
        
        TLSOutputStream out = (ostream instanceof TLSOutputStream) ?
            ((TLSOutputStream)ostream) :
            new TLSOutputStream (ostream);
        
        
        // a and b are required. A null b throws after a has already been written.
        if (coefficientA != null) {
            out.writeUInt8Array (coefficientA);
            octets += 1 + coefficientA.length;
        }
        else
            throw new IOException (WTLSLogFacility.getString ("WTLS_EcCoEfficientAIsNull"));
        
        if (coefficientB != null) {
            out.writeUInt8Array (coefficientB);
            octets += 1 + coefficientB.length;
        }
        else
            throw new IOException (WTLSLogFacility.getString ("WTLS_EcCoEfficientBIsNull"));
        
        // A null seed is sent as an empty vector: a zero length octet, counted as 1.
        if (seed != null) {
            out.writeUInt8Array (seed);
            octets += 1 + seed.length;
        }
        else {
            out.writeUInt8Array (new byte [0]);
            octets += 1;
        }
        
        return octets;
    }
    
    /**
     * Returns the co-efficient a of this ECCurve.
     * @return byte [] representing the co-efficient.
     */
    public byte [] getCoEfficientA () {
        // Returns the internal array, not a copy.
        return coefficientA;
    }
    
    /**
     * Returns the co-efficient b of this ECCurve.
     * @return byte [] representing the co-efficient.
     */
    public byte [] getCoEfficientB () {
        return coefficientB;
    }
    
    /**
     * Returns the seed of this ECCurve.
     * @return byte [] representing the seed.
     */
    public byte [] getSeed () {
        return seed;
    }
    
    public String toString (int nesting) {
        
        String begin = Indent.indent (nesting);
        
        String previous = Indent.indent (nesting + 2);
        
        StringBuffer buf = new StringBuffer ();
        
        buf.append (begin).append ("struct (ECCurve) {").append(nl);
        
        buf.append (previous).append ("opaque a<1..2^8-1> (");
        
        if (coefficientA != null)
            buf.append (ArrayUtils.toHex (nesting + 4, coefficientA)).append (nl);
        
        buf.append (previous).append (")").append(nl);
        
        buf.append (previous).append ("opaque b<1..2^8-1> (");
        
        if (coefficientB != null)
            buf.append (ArrayUtils.toHex (nesting + 4, coefficientB)).append (nl);
        
        buf.append (previous).append (")").append(nl);
        
        buf.append (previous).append ("opaque seed<0..2^8-1> (");
        
        if (seed != null)
            buf.append (ArrayUtils.toHex (nesting + 4, seed)).append (nl);
        
        buf.append (previous).append (")").append(nl);
        
        return buf.toString ();
    }
}
