/*
 * Describes a KEA public key as PKCS#11 attributes kept in the PKCS11PublicKeySpec base under the
 * KEA key type. Each getter and setter reads or writes one big-integer attribute by its numeric
 * attribute type.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;

import java.math.BigInteger;

public class PublicKeyKEASpec extends PKCS11PublicKeySpec {
    public PublicKeyKEASpec() {
        super(PKCS11Attribute.KEA);
    }
    
    // CKA_BASE
    public BigInteger getBase() {
        return getBigInt(306);
    }
    
    // CKA_PRIME
    public BigInteger getPrime() {
        return getBigInt(304);
    }
    
    // CKA_SUBPRIME
    public BigInteger getSubPrime() {
        return getBigInt(305);
    }
    
    // CKA_VALUE
    public BigInteger getValue() {
        return getBigInt(17);
    }
    
    /**
     * Each setter uses the same type code as its matching getter, so a value set here is what that
     * getter reads back.
     */
    public BigInteger setBase(BigInteger base) {
        return setBigInt(306, base);
    }
    
    public BigInteger setPrime(BigInteger prime) {
        return setBigInt(304, prime);
    }
    
    public BigInteger setSubPrime(BigInteger subprime) {
        return setBigInt(305, subprime);
    }
    
    public BigInteger setValue(BigInteger value) {
        return setBigInt(17, value);
    }
}
