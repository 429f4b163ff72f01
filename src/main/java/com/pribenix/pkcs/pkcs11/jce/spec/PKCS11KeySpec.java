/*
 * Base template for key objects: the constructor sets the object class and then the key type under
 * type 256, and the accessors read or replace further key attributes by type. Getters return null
 * for absent attributes, and setters return the replaced value or null.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import java.security.spec.KeySpec;
import java.util.Date;

/**
 * Specifications for PKCS#11 objects representing keys (temporary, session,
 * or permanent).
 */
public abstract class PKCS11KeySpec extends PKCS11StorageObjectSpec implements KeySpec {
    protected PKCS11KeySpec(Integer c, Integer kt) {
        super(c);
        setKeyType(kt);
    }

    public Boolean getDerive() {
        return getBool(268);
    }

    public Date getEndDate() {
        return getDate(273);
    }

    public byte[] getID() {
        return getByteArray(258);
    }

    public Integer getKeyType() {
        return getInt(256);
    }

    public Boolean getLocal() {
        return getBool(355);
    }

    public Date getStartDate() {
        return getDate(272);
    }

    /**
     * The primitive is boxed so the flag goes through setBool, which returns the previous flag or
     * null.
     */
    public Boolean setDerive(boolean nv) {
        return setBool(268, new Boolean(nv));
    }

    public Date setEndDate(Date nv) {
        return setDate(273, nv);
    }

    public byte[] setID(byte[] nv) {
        return setByteArray(258, nv);
    }

    public Integer setKeyType(Integer nv) {
        return setInt(256, nv);
    }

    public Boolean setLocal(boolean nv) {
        return setBool(355, new Boolean(nv));
    }

    public Date setStartDate(Date nv) {
        return setDate(272, nv);
    }
}
