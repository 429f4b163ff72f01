/*
 * Keeps a PKCS#11 object template as an ordered list of attributes, keyed by integer type, with
 * the object class stored under type 0 from construction on. Subclasses read and write values
 * through the typed get and set helpers, which all route through getAttribute and addAttribute; a
 * set replaces any entry of the same type and returns the previous value. Conversion failures from
 * PKCS11Attribute are logged and rethrown as IllegalArgumentException. getTypes, getValues and
 * getAttributes expose the list in its current order, and clone gives each copy its own list.
 */
package com.pribenix.pkcs.pkcs11.jce.spec;

import com.pribenix.pkcs.pkcs11.PKCS11Attribute;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;

import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

/**
 * An abstract base class for all PKCS#11 crypto objects.
 */
public abstract class PKCS11CryptoObjectSpec implements Cloneable {
    /**
     * Insertion-ordered attribute list; a replaced type moves to the end because addAttribute
     * removes the old entry and appends the new one, so setting type 0, then 256, then 0 again
     * leaves the order 256, 0.
     */
    private Vector attributes;
    private static final String nl = StringUtils.NL;

    /**
     * The class is stored under type 0 while the list is still empty, so it is the first entry
     * until it is replaced.
     */
    protected PKCS11CryptoObjectSpec(Integer c) {
        attributes = new Vector();
        setObjectClass(c);
    }

    public PKCS11Attribute addAttribute(int t, Object v) {
        return addAttribute(new PKCS11Attribute(t, v));
    }

    /**
     * Any entry with the same type is removed before the new one is appended, so a type is
     * replaced rather than duplicated; the removed entry is returned, or null if there was none.
     */
    public PKCS11Attribute addAttribute(PKCS11Attribute a) {
        PKCS11Attribute previous = removeAttribute(a.getType());
        attributes.addElement(a);
        return previous;
    }

    /**
     * Clones this <code>PKCS11CryptoObjectSpec</code>
     * instance. The attribute list is copied, the
     * attributes themselves are shared.
     *
     * @return a copy of this instance
     */
    public Object clone() {
        // super.clone cannot throw here because the class implements Cloneable; the catch only
        // turns the checked exception into an Error.
        try {
            PKCS11CryptoObjectSpec that = (PKCS11CryptoObjectSpec) super.clone();
            // Without this copy both objects would share one Vector, and adding or removing
            // through either would show in the other.
            that.attributes = (Vector) this.attributes.clone();
            return that;
        } catch (CloneNotSupportedException cnse) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 2, cnse);
            throw new Error(cnse.toString());
        }
    }

    /**
     * Linear scan that returns the first entry of type t, or null when it is absent; every typed
     * getter and removeAttribute rely on that null.
     */
    public PKCS11Attribute getAttribute(int t) {
        for (int i = 0; i < attributes.size(); i++) {
            PKCS11Attribute a = (PKCS11Attribute) attributes.elementAt(i);
            if (t == a.getType()) {
                return a;
            }
        }
        return (PKCS11Attribute) null;
    }

    public PKCS11Attribute[] getAttributes() {
        PKCS11Attribute result[] = new PKCS11Attribute[attributes.size()];
        attributes.copyInto(result);
        return result;
    }

    /**
     * All typed getters share one pattern: null when the type is absent, otherwise the attribute's
     * own conversion, with a conversion failure logged and rethrown as IllegalArgumentException
     * carrying the same message.
     */
    protected BigInteger getBigInt(int t) {
        PKCS11Attribute a = getAttribute(t);
        try {
            return a != null ? a.getBigInteger() : null;
        } catch (PKCS11Exception pe) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 6, pe);
            throw new IllegalArgumentException(pe.getMessage());
        }
    }

    protected Boolean getBool(int t) {
        PKCS11Attribute a = getAttribute(t);
        try {
            return a != null ? a.getBool() : null;
        } catch (PKCS11Exception pe) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 6, pe);
            throw new IllegalArgumentException(pe.getMessage());
        }
    }

    protected byte[] getByteArray(int t) {
        PKCS11Attribute a = getAttribute(t);
        try {
            return a != null ? a.getByteArray() : null;
        } catch (PKCS11Exception pe) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 6, pe);
            throw new IllegalArgumentException(pe.getMessage());
        }
    }

    protected Date getDate(int t) {
        PKCS11Attribute a = getAttribute(t);
        try {
            return a != null ? a.getDate() : null;
        } catch (PKCS11Exception pe) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 6, pe);
            throw new IllegalArgumentException(pe.getMessage());
        }
    }

    protected Integer getInt(int t) {
        PKCS11Attribute a = getAttribute(t);
        try {
            return a != null ? a.getInt() : null;
        } catch (PKCS11Exception pe) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 6, pe);
            throw new IllegalArgumentException(pe.getMessage());
        }
    }

    public Integer getObjectClass() {
        return getInt(0);
    }

    protected String getString(int t) {
        PKCS11Attribute a = getAttribute(t);
        try {
            return a != null ? a.getString() : null;
        } catch (PKCS11Exception pe) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 6, pe);
            throw new IllegalArgumentException(pe.getMessage());
        }
    }

    public int[] getTypes() {
        int result[] = new int[attributes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((PKCS11Attribute) attributes.elementAt(i)).getType();
        }
        return result;
    }

    /**
     * Same order as getTypes, so index i of both arrays describes the same attribute.
     */
    public Object[] getValues() {
        Object result[] = new Object[attributes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((PKCS11Attribute) attributes.elementAt(i)).getValue();
        }
        return result;
    }

    public PKCS11Attribute removeAttribute(int t) {
        PKCS11Attribute a = getAttribute(t);
        if (a != null) {
            attributes.removeElement(a);
        }
        return a;
    }

    /**
     * Typed setters store nv first and then convert the replaced attribute, returning its old
     * value or null; if that conversion fails, the new value is already stored when the
     * IllegalArgumentException is thrown.
     */
    protected BigInteger setBigInt(int t, BigInteger nv) {
        PKCS11Attribute a = addAttribute(t, nv);
        try {
            return a != null ? a.getBigInteger() : null;
        } catch (PKCS11Exception pe) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 6, pe);
            throw new IllegalArgumentException(pe.getMessage());
        }
    }

    protected Boolean setBool(int t, Boolean nv) {
        PKCS11Attribute a = addAttribute(t, nv);
        try {
            return a != null ? a.getBool() : null;
        } catch (PKCS11Exception pe) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 6, pe);
            throw new IllegalArgumentException(pe.getMessage());
        }
    }

    protected byte[] setByteArray(int t, byte nv[]) {
        PKCS11Attribute a = addAttribute(t, nv);
        try {
            return a != null ? a.getByteArray() : null;
        } catch (PKCS11Exception pe) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 6, pe);
            throw new IllegalArgumentException(pe.getMessage());
        }
    }

    protected Date setDate(int t, Date nv) {
        PKCS11Attribute a = addAttribute(t, nv);
        try {
            return a != null ? a.getDate() : null;
        } catch (PKCS11Exception pe) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 6, pe);
            throw new IllegalArgumentException(pe.getMessage());
        }
    }

    protected Integer setInt(int t, Integer nv) {
        PKCS11Attribute a = addAttribute(t, nv);
        try {
            return a != null ? a.getInt() : null;
        } catch (PKCS11Exception pe) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 6, pe);
            throw new IllegalArgumentException(pe.getMessage());
        }
    }

    public Integer setObjectClass(Integer c) {
        return setInt(0, c);
    }

    protected String setString(int t, String nv) {
        PKCS11Attribute a = addAttribute(t, nv);
        try {
            return a != null ? a.getString() : null;
        } catch (PKCS11Exception pe) {
            StaticLog.write(PKCS11JCESpecLogFacility.getFacility(), 6, pe);
            throw new IllegalArgumentException(pe.getMessage());
        }
    }

    public String toString() {
        return toString(0);
    }

    /**
     * Writes each attribute on its own indented line, then trims the trailing separator, so two
     * attributes give A, nl, B and an empty list gives an empty string.
     */
    public String toString(int indent) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < attributes.size(); i++) {
            PKCS11Attribute a = (PKCS11Attribute) attributes.elementAt(i);
            Indent.indent(result, indent).append(a.toString()).append(nl);
        }
        if (result.length() > 0) {
            result.setLength(result.length() - nl.length());
        }
        return result.toString();
    }
}
