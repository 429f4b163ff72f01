/*
 * Reads and writes the binary-field description that follows an elliptic-curve field tag: a 16-bit
 * degree, an 8-bit basis tag, then a tail chosen by that tag. The typed constructor, decode and
 * encode all switch on the same four basis constants, and k and irreducible only mean something
 * for the matching tag. decode and encode each return the number of octets they consumed or
 * produced, so an enclosing structure such as ECParameters can add them to its own total.
 * getExponents and toString read the same fields, whichever way the object was filled.
 */
package com.pribenix.wtls;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is part of WTLS. This class encapsulates the decoding
 * and encoding of the ECBasisType defined in the WTLS specification. 
 * <p> The purpose is to describe the "flavour" of GF(2^m) used when
 * creating an EC that DOES NOT work in GF(p). In reality ther are 
 * three GF(2^m) which are described in WTLS. But for completeness a 
 * Basis polynomial can be used provided that the irreducible polynomial
 * is known. 
 * <p>
 * The code below follows the structure in the WTLS protocol, see the ASN
 * definition below:
 * <P>
 * <pre>
 * struct {
 *  uint16 m;
 *  ECBasisType basis;
 *  select (basis) {
 *        case onb:
 *           struct {};
 *        case tpb:
 *           uint16 k;
 *        case ppb:
 *           uint16 k1;
 *           uint16 k2;
 *           uint16 k3;
 *        case ECBasisType.polynomial:
 *           opaque irreducible<0..2^8-1>;
 *  };
 * } Characteristic_two;
 * </pre>
 */

public class CharacteristicTwo implements Encodable {
    
    /**
     * Values of the one-byte basis field; decode, encode, getExponents and toString all branch on
     * exactly these four.
     */
    public static final int EC_BASIS_ONB = 1;
    public static final int EC_TRINOMIAL = 2;
    public static final int EC_PENTANOMIAL = 3;
    public static final int EC_BASIS_POLYNOMIAL = 4;
    
    private int degree;
    
    private int basis;
    
    /**
     * A trinomial uses only k[0] and a pentanomial uses k[0..2]; the default three-element array
     * lets decode fill it in place, while the typed constructor replaces it with the caller's
     * array.
     */
    private int[] k = new int[3];
    
    /**
     * Set only for EC_BASIS_POLYNOMIAL; under any other basis it keeps whatever it held before.
     */
    private byte[] irreducible = null;
    
    private static final String nl = StringUtils.NL;
    
    /**
     * Construct an empty CharacteristicTwo
     */
    public CharacteristicTwo () {
    }
    
    /**
     * irreducible must be an int[] for a trinomial or pentanomial, a byte[] for a polynomial
     * basis, and is ignored for ONB. A pentanomial array needs at least three elements because
     * encode and toString read k[2]. The array is stored by reference, not copied.
     */
    public CharacteristicTwo (int basis, int degree, Object irreducible) throws Exception {
        
        this.degree = degree;
        
        this.basis = basis;
        
        try {
            switch (this.basis) {
                case EC_BASIS_ONB :
                    break;
                case EC_TRINOMIAL :
                    this.k = (int [])irreducible;
                    break;
                case EC_PENTANOMIAL :
                    this.k = (int [])irreducible;
                    break;
                case EC_BASIS_POLYNOMIAL :
                    this.irreducible = (byte [])irreducible;
                    break;
                default:
                    throw new Exception (WTLSLogFacility.getString ("WTLS_EcBasisNotSupported", new Object[] { new Integer (this.basis) }));
            }
        } catch (Exception x) {
            // A wrong argument type (ClassCastException) or an unknown basis is logged here at
            // level 2. It is then rethrown as a plain Exception built from its toString, so
            // callers see neither the original exception type nor its cause.
            StaticLog.write (WTLSLogFacility.getFacility (), 2, x);
            throw new Exception (x.toString ());
        }
    }
    
    public CharacteristicTwo (InputStream istream) throws IOException, EOFException {
        decode (istream);
    }
    
    /**
     * Fields are read in wire order: degree, basis, then the basis-specific tail. A stream that is
     * already a TLSInputStream is used as is, so its read position is shared with the caller.
     */
    public long decode (InputStream istream) throws IOException, EOFException {
        
        TLSInputStream in = (istream instanceof TLSInputStream) ? 
            ((TLSInputStream)istream) :
            new TLSInputStream (istream);
        
        long octets = 0;
        
        degree = in.readUInt16 ();
        
        basis = in.readUInt8 ();
        
        // Two bytes of degree plus one byte of basis; for example, a pentanomial returns 3 + 6 = 9
        // and a polynomial with a 4-byte irreducible returns 3 + 1 + 4 = 8.
        octets += 3;
        
        switch (this.basis) {
            case EC_BASIS_ONB :
                break;
            case EC_TRINOMIAL :
                k[0] = in.readUInt16 ();
                octets += 2;
                break;
            case EC_PENTANOMIAL :
                k[0] = in.readUInt16 ();
                k[1] = in.readUInt16 ();
                k[2] = in.readUInt16 ();
                octets += 6;
                break;
            case EC_BASIS_POLYNOMIAL :
                // The array carries a one-byte length prefix, hence 1 + length in the count.
                irreducible = in.readUInt8Array ();
                octets += 1 + irreducible.length;
                break;
            default :
                // An unknown tag fails after three bytes have been consumed, and degree and basis
                // have already been overwritten.
                throw new IOException (WTLSLogFacility.getString ("WTLS_EcBasisNotSupported", new Object[] { new Integer (this.basis) }));
        }
        
        return octets;
    }
    
    /**
     * Writes in the same order as decode, so its output decodes back to the same degree, basis and
     * tail values.
     */
    public long encode (OutputStream ostream) throws IOException {
        
        TLSOutputStream out = (ostream instanceof TLSOutputStream) ? 
            ((TLSOutputStream)ostream) :
            new TLSOutputStream (ostream);
        
        long octets = 0;
        
        out.writeUInt16 (degree);
        
        out.writeUInt8 (basis);
        
        octets += 3;
        
        switch (this.basis) {
            case EC_BASIS_ONB :
                break;
            case EC_TRINOMIAL :
                out.writeUInt16 (k[0]);
                octets += 2;
                break;
            case EC_PENTANOMIAL :
                out.writeUInt16 (k[0]);
                out.writeUInt16 (k[1]);
                out.writeUInt16 (k[2]);
                octets += 6;
                break;
            case EC_BASIS_POLYNOMIAL :
                out.writeUInt8Array (irreducible);
                // When irreducible is null only the length byte is counted.
                octets += (irreducible != null) ?
                    1 + irreducible.length :
                    1;
                break;
        }
        
        return octets;
    }
    
    /**
     * Returns the basis type.
     * @return ECBasisType the basis type.
     */
    public int getBasisType () {
        return basis;
    }
    
    /**
     * Returns the degree.
     * @return int the degree.
     */
    public int getDegree () {
        return degree;
    }
    
    /**
     * Returns the live k array for a trinomial or pentanomial, the irreducible bytes for a
     * polynomial, and null for ONB or any other tag. Callers must pick the cast from getBasisType.
     */
    public Object getExponents () {
        
        Object exponent = null;
        
        switch (basis) {
            case EC_BASIS_ONB :
                break;
            case EC_TRINOMIAL :
                exponent = k;
                break;
            case EC_PENTANOMIAL :
                exponent = k;
                break;
            case EC_BASIS_POLYNOMIAL :
                exponent = irreducible;
                break;
        }
        
        return exponent;
    }
    
    /**
     * Header lines are indented by nesting, scalar tail fields by nesting + 2, and hex bodies by
     * nesting + 4. This lets the output sit inside ECParameters' dump when that class passes its
     * own offset.
     */
    public String toString (int nesting) {
        
        String begin = Indent.indent (nesting);
        
        String previous = Indent.indent (nesting + 2);
                
        StringBuffer buf = new StringBuffer ();
        
        buf.append (begin).append ("uint16 m (").append (degree).append (")").append(nl);
        buf.append (begin).append ("ECBasisType basis (").append (basis).append (")").append (nl);
        buf.append (begin).append ("case (").append (basis).append (") {").append (nl);
        
        switch (basis) {
            case EC_BASIS_ONB :
                break;
            case EC_TRINOMIAL :
                buf.append (previous).append ("uint16 k (").append (k[0]).append (")").append (nl);
                break;
            case EC_PENTANOMIAL :
                buf.append (previous).append ("uint16 k1 (").append (k[0]).append (")").append (nl);
                buf.append (previous).append ("uint16 k2 (").append (k[1]).append (")").append (nl);
                buf.append (previous).append ("uint16 k3 (").append (k[2]).append (")").append (nl);
                break;
            case EC_BASIS_POLYNOMIAL :
                buf.append (previous).append ("opaque irreducible<1..2^8-1> (");
                if (irreducible != null)
                    buf.append (ArrayUtils.toHex (nesting + 4, irreducible)).append (nl);
                buf.append (previous).append (")").append (nl);
                break;
        }
        
        buf.append (begin).append ("}").append (nl);
        
        return buf.toString ();
    }
}
