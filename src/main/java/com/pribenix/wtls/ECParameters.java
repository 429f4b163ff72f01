/*
 * Holds elliptic-curve domain parameters and converts them to and from their wire form: a one-byte
 * field tag, the field description, the curve, then base point, order and cofactor as
 * byte-length-prefixed strings. The field description lives in the untyped fieldValue: a raw prime
 * byte array under EC_PRIME_P, or a CharacteristicTwo under EC_CHARACTERISTIC_TWO. decode, encode
 * and toString all dispatch on it and delegate to the nested CharacteristicTwo and ECCurve, adding
 * up the octet counts those return. getAlgParamSpec stands apart as a static lookup from an
 * assigned number to a curve parameter spec object.
 */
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
import java.security.spec.AlgorithmParameterSpec;

import javax.security.spec.CurveOIDParameterSpec;
import javax.security.spec.F2mParameterSpec;
import javax.security.spec.FpParameterSpec;

/**
 * This class is part of WTLS. This class encapsulates the decoding
 * and encoding of the ECParameters defined in the WTLS specification.
 * It holds and handles the identity of the field as well as several other
 * elements used in the actual elliptic curve. 
 * <p>
 * <pre>
 * The code below follows the structure of the structure ECParameters 
 * as defined in the WTLS specification and follows its ASN encoding:
 * <P>
 * struct {
 *  ECFieldID field;
 *  ECCurve curve;
 *  ECPoint base;
 *  opaque order<1..2^8-1>;
 *  opaque cofactor<1..2^8-1>;
 * } ECParameters;
 * </pre>
 */

public class ECParameters implements Encodable {
    
    /**
     * Field tags; decode and toString recognise only these two values.
     */
    public static final int EC_PRIME_P = 1;
    
    public static final int EC_CHARACTERISTIC_TWO = 2;
    
    /**
     * The identity of the field type used in this this elliptic curve.
     */
    private int fieldID = 0;
    
    /**
     * The actual field the field type used in this this elliptic curve.
     * Either it's an instance of CharacteristicTwo or a prime.
     */
    private Object fieldValue = null;
    
    /**
     * The actual elliptic curve being used.
     */
    private ECCurve curve = null;
    
    /**
     * The base reference point - used in the key exchange protocol.
     */
    private byte [] base = null;
    
    /**
     * The order of the subgroup - used in the key exchange protocol.
     */
    private byte [] order = null;
    
    /**
     * The co-factor - used in the key exchange protocol.
     */
    private byte [] coFactor = null;
    
    /** 
     * Include a new line
     */
    private static final String nl = StringUtils.NL;
    
    /**
     * Create an empty set of parameters.
     */
    public ECParameters () {
    }
    
    /**
     * References are stored as given. encode later requires every one to be non-null and
     * fieldValue to be either a byte[] or a CharacteristicTwo.
     */
    public ECParameters (int fieldID, 
                         Object fieldValue, 
                         ECCurve curve,
                         byte [] base,
                         byte [] order,
                         byte [] coFactor) {
        
        this.fieldID = fieldID;
        this.fieldValue = fieldValue;
        this.curve = curve;
        this.base = base;
        this.order = order;
        this.coFactor = coFactor;
    }
    
    /**
     * Accepts only a TLSInputStream, although decode itself takes any InputStream.
     */
    public ECParameters (TLSInputStream istream) throws IOException, EOFException {
        decode (istream);
    }
    
    /*
     * Decode the ECParameters structure (see ECParameters ASN.1 definition)
     */
    public long decode (InputStream istream) throws IOException, EOFException {
        
        // The nested decoders below receive in, not the raw stream, so all reads advance one
        // shared position.
        TLSInputStream in = (istream instanceof TLSInputStream) ? 
            ((TLSInputStream)istream) :
            new TLSInputStream (istream);
        
        long octets = 0;
        
        fieldID = in.readUInt8 ();
        
        octets++;
        
        switch (this.fieldID) {
            case EC_PRIME_P :
                // The prime is kept as a byte[] in fieldValue; encode and toString rely on this
                // when they cast.
                fieldValue = (Object)in.readUInt8Array ();
                octets += 1 + ((byte [])fieldValue).length;
                break;
            case EC_CHARACTERISTIC_TWO :
                fieldValue = (Object)new CharacteristicTwo ();
                // The nested decode returns its own count (degree, basis and tail), which is added
                // here; a pentanomial basis adds 9, giving 10 so far.
                octets += ((CharacteristicTwo)fieldValue).decode (in);
            break;
            default:
                // An unknown tag fails after only the tag byte has been read; curve, base, order
                // and coFactor keep their previous values.
                throw new IOException (WTLSLogFacility.getString ("WTLS_EcFieldNotSupported", new Object[] { new Integer (fieldID) }));
        }
        
        // Each decode builds a fresh ECCurve rather than reusing the old one.
        curve = new ECCurve ();
        
        octets += curve.decode (in);
         
        base = in.readUInt8Array ();
        
        octets += 1 + base.length;
        
        order = in.readUInt8Array ();
        
        octets += 1 + order.length;
        
        coFactor = in.readUInt8Array ();
        
        octets += 1 + coFactor.length;
                
        // Example: a 20-byte prime gives 1 + 21 = 22; a curve with 20-byte a and b and an empty
        // seed gives 21 + 21 + 1 = 43; base 41 bytes gives 42, order 21 bytes gives 22, and
        // cofactor 1 byte gives 2. Adding the tag byte, the total is 1 + 22 + 43 + 42 + 22 + 2 =
        // 132.
        return octets;
    }
    
    /*
     * Encode the ECParameters structure (see ECParameters ASN.1 definition)
     */
    public long encode (OutputStream ostream) throws IOException {
        
        TLSOutputStream out = (ostream instanceof TLSOutputStream) ? 
            ((TLSOutputStream)ostream) :
            new TLSOutputStream (ostream);
        
        long octets = 0;
        
        // The tag is written before fieldValue is checked, so if the field is null the exception
        // comes after one byte has already reached the stream.
        out.writeUInt8 (fieldID);
        
        octets++;
        
        if (fieldValue != null) {
            
            // The branch is chosen by the runtime type, not by fieldID. A CharacteristicTwo
            // encodes and counts itself; any other non-null object is cast to byte[], and that
            // cast throws ClassCastException if it is something else.
            if (fieldValue instanceof CharacteristicTwo) {
                octets += ((CharacteristicTwo)fieldValue).encode (out);
            }
            else {
                out.writeUInt8Array ((byte [])fieldValue);
                octets += 1 + ((byte [])fieldValue).length;
            }
        }
        else
            throw new IOException (WTLSLogFacility.getString ("WTLS_EcFieldIsNull"));
        
        // Each null check below throws IOException after all earlier fields have already been
        // written to out.
        if (curve != null)
            octets += curve.encode (out);
        else
            throw new IOException (WTLSLogFacility.getString ("WTLS_EcCurveIsNull"));
                
        if (base != null) {
            out.writeUInt8Array (base);
            octets += 1 + base.length;
        }
        else
            throw new IOException (WTLSLogFacility.getString ("WTLS_EcBaseIsNull"));
        
        if (order != null) {
            out.writeUInt8Array (order);
            octets += 1 + order.length;
        }
        else
            throw new IOException (WTLSLogFacility.getString ("WTLS_EcOrderIsNull"));
        
        if (coFactor != null) {
            out.writeUInt8Array (coFactor);
            octets += 1 + coFactor.length;
        }
        else
            throw new IOException (WTLSLogFacility.getString ("WTLS_EcCoFactorIsNull"));
        
        return octets;
    }
    
    /**
     * Static lookup that uses no instance state. Assigned numbers 1, 8 and 9 build explicit
     * parameters inline, and 3 to 7 build an OID-based spec. Any other number, 2 included, throws
     * IllegalArgumentException.
     */
    public static AlgorithmParameterSpec getAlgParamSpec (int assignedNumber) throws IllegalArgumentException {
        
        AlgorithmParameterSpec spec = null;
        
        switch (assignedNumber) {
            // A new spec with new arrays is built on every call, so callers never share these
            // arrays with one another.
            case 1 :
                // explicit GF(2^m) curve parameters
                spec = new F2mParameterSpec(new byte[]{ 1 },
                                            new byte[]{ 1 },
                                            null,
                                            new byte[]{ 1, 102, 121, 121, (byte) 0xA4, 11, (byte) 0xA4, (byte) 0x97, (byte)
                                                        0xE5, (byte) 0xD5, (byte) 0xC2, 112, 120, 6, 23 },
                                            new byte[]{ 0, (byte) 0xF4, 75, 74, (byte) 0xF1, (byte) 0xEC, (byte) 0xC2, 99, 14, 8,
                                                        120, 92, (byte) 0xEB, (byte) 0xCC, 21 },
                                            new byte[]{ 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                                                        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFD, (byte)
                                                        0xBF, (byte) 0x91, (byte) 0xAF, 109, (byte) 0xEA, 115 },
                                            2,
                                            113,
                                            new int[]{ 9 },
                                            null );
                break;
            case 3 :
                // The assigned number is passed unchanged as the ParameterSpecifier index for
                // cases 3 through 7.
                spec = new CurveOIDParameterSpec (ParameterSpecifier.getOidFromParamIndex (3));
                break;
            case 4 :
                spec = new CurveOIDParameterSpec (ParameterSpecifier.getOidFromParamIndex (4));
                break;
            case 5 :
                spec = new CurveOIDParameterSpec (ParameterSpecifier.getOidFromParamIndex (5));
                break;
            case 6 :
                spec = new CurveOIDParameterSpec (ParameterSpecifier.getOidFromParamIndex (6));
                break;
            case 7 :
                spec = new CurveOIDParameterSpec (ParameterSpecifier.getOidFromParamIndex (7));
                break;
            // Prime-field parameters, again allocated fresh on every call; case 9 follows the same
            // pattern with its own values.
            case 8 :
                // explicit GF(p) curve parameters
                spec = new FpParameterSpec(new byte[]{ 0 },
                                           new byte[]{ 3 },
                                           null,
                                           new byte[]{ 1 },
                                           new byte[]{ 2 },
                                           new byte[]{ 1, 0, 0, 0, 0, 0, 0, 1, (byte) 0xEC, (byte) 0xEA, 85, 26,
                                                       (byte) 0xD8, 55, (byte) 0xE9 },
                                           1,
                                           new byte[]{ (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                                                       (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                                                       (byte) 0xFF, (byte) 0xFF, (byte) 0xFD, (byte) 0xE7 },
                                           null);
            break;
            case 9 :
                // explicit GF(p) curve parameters
                spec = new FpParameterSpec(new byte[]{ 0 },
                                           new byte[]{ 3 },
                                           null,
                                           new byte[]{ 1 },
                                           new byte[]{ 2 },
                                           new byte[]{ 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, (byte) 0xCD, (byte) 0xC9,
                                                       (byte) 0x8A, (byte) 0xE0, (byte) 0xE2, (byte) 0xDE, 87, 74,
                                                       (byte) 0xBF, 51 },
                                           1,
                                           new byte[]{ (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte)
                                                       0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                                                       (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte)
                                                       0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFC, (byte)
                                                       0x80, (byte) 0x8F },
                                           null);
            break;
            default:
                // Also reached for 0, 2, negative numbers and anything above 9.
                throw new IllegalArgumentException (WTLSLogFacility.getString ("WTLS_AssignedNumberNotSupport", new Object[] { new Integer (assignedNumber) }));
        }
                
        return spec;
    }

    /**
     * Gets the base point of EC.
     * @return byte []
     */
    public byte[] getBase() {
        return base;
    }

    /**
     * Returns the co-factor of EC.
     * @return byte [].
     */
    public byte[] getCoFactor() {
        return coFactor;
    }

    /**
     * Returns the custom EC structure.
     * @return ECCurve
     */
    public ECCurve getCurve() {
        return curve;
    }

    /**
     * Returns the assigned number of the EC.
     * @return int
     */
    public int getFieldID() {
        return fieldID;
    }

    /**
     * Returns the field value of this Elliptic curve.
     * @return Object representing an irreducible polynomial or a GF(p).
     */
    public Object getFieldValue() {
        return fieldValue;
    }

    /**
     * Returns the order of the sub-group.
     * @return byte []
     */
    public byte[] getOrder() {
        return order;
    }
    
    /**
     * The field case block is indented by nesting + 2, a prime's hex by nesting + 6, and a
     * CharacteristicTwo by nesting + 4 so its lines sit inside the case braces. The curve is also
     * printed at nesting + 4.
     */
    public String toString (int nesting) {
        
        String begin = Indent.indent (nesting);
        
        String previous = Indent.indent (nesting + 2);
        
        String next = Indent.indent (nesting + 4);
                
        StringBuffer buf = new StringBuffer ();
        
        buf.append (begin).append ("struct (ECParameters) {").append (nl);
        buf.append (previous).append ("ECFieldID field (").append (fieldID).append (")").append (nl);
        buf.append (previous).append ("case (").append (fieldID).append (") {").append (nl);
        
        // With a null fieldValue, or a fieldID other than the two tags, the case block is printed
        // empty.
        if (fieldValue != null) {
            switch (fieldID) {
                case EC_PRIME_P :
                    buf.append (next).append ("opaque prime_p<1..2^8-1> (");
                    // The cast relies on EC_PRIME_P always holding a byte[], as decode stores it.
                    buf.append (ArrayUtils.toHex (nesting + 6, (byte [])fieldValue)).append (nl);
                    buf.append (next).append (")").append (nl);
                    break;
                case EC_CHARACTERISTIC_TWO :
                    buf.append (((CharacteristicTwo)fieldValue).toString (nesting + 4));
                    break;
            }
        }
        
        buf.append (previous).append ("}").append (nl);
        
        buf.append (previous).append ("ECCurve curve(").append (nl);
        
        if (curve != null)
            buf.append (curve.toString (nesting + 4));
        
        buf.append (previous).append (")").append (nl);
        
        // Unlike order and cofactor, the base hex starts on its own line and no line break is
        // added after it.
        buf.append (previous).append ("ECPoint base (").append (nl);
        
        if (base != null)
            buf.append (ArrayUtils.toHex (nesting + 4, base));
        
        buf.append (previous).append (")").append (nl);
        
        buf.append (previous).append ("opaque order<1..2^8-1> (");
        
        if (order != null)
            buf.append (ArrayUtils.toHex (nesting + 4, order)).append (nl);
        
        buf.append (previous).append (")").append (nl);
        
        buf.append (previous).append ("opaque cofactor<1..2^8-1> (");
        
        if (coFactor != null)
            buf.append (ArrayUtils.toHex (nesting + 4, coFactor)).append (nl);
        
        buf.append (previous).append (")").append (nl);
        
        return buf.toString ();
    }
}
