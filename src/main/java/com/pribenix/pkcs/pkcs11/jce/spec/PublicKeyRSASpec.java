/*
 * Describes an RSA public key as PKCS#11 attributes kept in the PKCS11PublicKeySpec base under the
 * RSA key type. The modulus and public exponent are big integers, and the modulus length in bits
 * is an integer.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

import java.math.BigInteger;

public class PublicKeyRSASpec extends PKCS11PublicKeySpec {
    public PublicKeyRSASpec() {
        super(PKCS11Attribute.RSA);
    }
    
    public PublicKeyRSASpec(int modulusBits, BigInteger modulus,
        BigInteger publicExponent) {
        super(PKCS11Attribute.RSA);
        // The constructor stores its values through the public setters, so a subclass that
        // overrides them also sees the values passed in here.
        setModulusBits(modulusBits);
        setModulus(modulus);
        setPublicExponent(publicExponent);
    }
    
    // CKA_MODULUS
    public BigInteger getModulus() {
        return getBigInt(288);
    }
    
    // CKA_MODULUS_BITS
    public Integer getModulusBits() {
        return getInt(289);
    }
    
    // CKA_PUBLIC_EXPONENT
    public BigInteger getPublicExponent() {
        return getBigInt(290);
    }
    
    public BigInteger setModulus(BigInteger modulus) {
        return setBigInt(288, modulus);
    }
    
    public Integer setModulusBits(int modulusBits) {
        return setInt(289, new Integer(modulusBits));
    }
    
    public BigInteger setPublicExponent(BigInteger publicExponent) {
        return setBigInt(290, publicExponent);
    }
}
