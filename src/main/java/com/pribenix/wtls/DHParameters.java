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
 * and encoding of the DHParameters defined in the WTLS specification.
 * <p>
 * <pre>
 * The code below follows the structure of the structure DHParamers 
 * as defined in the WTLS specification and follows its ASN encoding:
 * <P>
 * struct {
 *  uint8 dh_e;
 *  opaque dh_p<1..2^16-1>;
 *  opaque dh_g<1..2^16-1>;
 * } DHParameters;
 * </pre>
 */

public class DHParameters implements Encodable {
    
    private int dhE = 0;
    
    private byte [] dhP = null;
    
    private byte [] dhG = null;
    
    private static final String nl = StringUtils.NL;
        
    /**
     * Construct an unititialized DHParamers object - useful
     * for decoding.
     */
    public DHParameters () {
    }
    
    /**
     * The arrays are stored by reference. Null is accepted here, but encode throws on a null prime
     * or generator.
     */
    public DHParameters (int dhE, byte [] dhP, byte [] dhG) {
        this.dhE = dhE;
        this.dhP = dhP;
        this.dhG = dhG;
    }
    
    public DHParameters (InputStream istream) throws IOException, EOFException {
        decode (istream);
    }
    
    /*
     * Decode the DHParameters structure (see DHParameters ASN.1 definition)
     */
    public long decode (InputStream istream) throws IOException, EOFException {
        
        long octets = 0;
        
        // A caller's TLSInputStream is reused so reading continues at its current position; any
        // other stream is wrapped.
        TLSInputStream in = (istream instanceof TLSInputStream) ?
            ((TLSInputStream)istream) :
            new TLSInputStream (istream);
        
        // The field order, dh_e then dh_p then dh_g, is fixed by the structure and must match
        // encode.
        dhE = in.readUInt8 ();
        
        dhP = in.readUInt16Array ();
        
        dhG = in.readUInt16Array ();
        
        // One octet for dh_e, plus a two-octet length prefix for each of dh_p and dh_g. Example: a
        // 128-byte prime and a 1-byte generator give 5 + 128 + 1 = 134.
        octets = 5 + dhP.length + dhG.length;
            
        return octets;
    }
    
    /*
     * Encode the DHParameters structure (see DHParameters ASN.1 definition)
     */
    public long encode (OutputStream ostream) throws IOException {
        
        long octets = 0;
        
        TLSOutputStream out = (ostream instanceof TLSOutputStream) ?
            ((TLSOutputStream)ostream) :
            new TLSOutputStream (ostream);
        
        // dh_e is written before the null checks below. A null prime or generator therefore throws
        // after earlier octets have already reached the stream.
        out.writeUInt8 (dhE);
        
        octets++;
        
        if (dhP == null)
            throw new IOException (WTLSLogFacility.getString ("WTLS_DhPrimeModulusIsNull"));
        else
            out.writeUInt16Array (dhP);
        
        octets += 2 + dhP.length;
        
        if (dhG == null)
            throw new IOException (WTLSLogFacility.getString ("WTLS_DhGeneratorIsNull"));
        else
            out.writeUInt16Array (dhG);
        
        octets += 2 + dhG.length;
        
        return octets;
    }
    
    /**
     * Returns dh_e as stored; after decode it is the single octet read, 0 to 255.
     */
    public int getExponentLength () {
        return dhE;
    }
    
    /**
     * Returns the internal array, not a copy.
     */
    public byte [] getGenerator () {
        return dhG;
    }
    
    public byte [] getPrimeModulus () {
        return dhP;
    }
    
    public String toString (int nesting) {
        
        String begin = Indent.indent (nesting);
        
        String previous = Indent.indent (nesting + 2);
        
        StringBuffer buf = new StringBuffer ();
        
        buf.append (begin).append ("struct (DHParameters) {").append (nl);
        
        buf.append (previous).append ("uint8 dh_e (").append (dhE).append (")").append (nl);
        
        buf.append (previous).append ("opaque dh_p<1..2^16-1> (");
        
        if (dhP != null)
            buf.append (ArrayUtils.toHex (nesting + 4, dhP)).append (nl);
        
        buf.append (previous).append (")").append (nl);
        
        buf.append (previous).append ("opaque dh_g<1..2^16-1> (");
        
        if (dhG != null)
            buf.append (ArrayUtils.toHex (nesting + 4, dhG)).append (nl);
        
        buf.append (previous).append (")").append (nl);
        
        buf.append (begin).append ("}").append (nl);
        
        return buf.toString ();
    }
}
