package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

/**
 * Instances of this class represent attributes for PKCS#11 objects.
 * PKCS#11 objects have a set of attribute values.  Some
 * operations requires sets when an object (such as a
 * certificate) is created.
 */
public class PKCS11Attribute {
    /**
     * Attribute type codes. attributeTypeToString finds names by reflection, so any int field
     * declared in this class becomes a printable name.
     */
    static public final int CLASS           = 0x000000000;
    static public final int TOKEN           = 0x000000001;
    static public final int PRIVATE         = 0x000000002;
    static public final int LABEL           = 0x000000003;
    static public final int APPLICATION     = 0x000000010;
    static public final int VALUE           = 0x000000011;
    static public final int OBJECT_ID       = 0x000000012;
    static public final int CERTIFICATE_TYPE= 0x000000080;
    static public final int ISSUER          = 0x000000081;
    static public final int SERIAL_NUMBER   = 0x000000082;
    static public final int AC_ISSUER       = 0x000000083;
    static public final int OWNER           = 0x000000084;
    static public final int ATTR_TYPES      = 0x000000085;
    static public final int KEY_TYPE        = 0x000000100;
    static public final int SUBJECT         = 0x000000101;
    static public final int ID              = 0x000000102;
    static public final int SENSITIVE       = 0x000000103;
    static public final int ENCRYPT         = 0x000000104;
    static public final int DECRYPT         = 0x000000105;
    static public final int WRAP            = 0x000000106;
    static public final int UNWRAP          = 0x000000107;
    static public final int SIGN            = 0x000000108;
    static public final int SIGN_RECOVER    = 0x000000109;
    static public final int VERIFY          = 0x00000010A;
    static public final int VERIFY_RECOVER  = 0x00000010B;
    static public final int DERIVE          = 0x00000010C;
    static public final int START_DATE      = 0x000000110;
    static public final int END_DATE        = 0x000000111;
    static public final int MODULUS         = 0x000000120;
    static public final int MODULUS_BITS    = 0x000000121;
    static public final int PUBLIC_EXPONENT = 0x000000122;
    static public final int PRIVATE_EXPONENT= 0x000000123;
    static public final int PRIME_1         = 0x000000124;
    static public final int PRIME_2         = 0x000000125;
    static public final int EXPONENT_1      = 0x000000126;
    static public final int EXPONENT_2      = 0x000000127;
    static public final int COEFFICIENT     = 0x000000128;
    static public final int PRIME           = 0x000000130;
    static public final int SUBPRIME        = 0x000000131;
    static public final int BASE            = 0x000000132;
    static public final int VALUE_BITS      = 0x000000160;
    static public final int VALUE_LEN       = 0x000000161;
    static public final int EXTRACTABLE     = 0x000000162;
    static public final int LOCAL           = 0x000000163;
    static public final int NEVER_EXTRACTABLE = 0x000000164;
    static public final int ALWAYS_SENSITIVE= 0x000000165;
    static public final int MODIFIABLE      = 0x000000170;
    static public final int ECDSA_PARAMS    = 0x000000180;
    static public final int EC_POINT        = 0x000000181;
    static public final int SECONDARY_AUTH  = 0x000000200;
    static public final int AUTH_PIN_FLAGS  = 0x000000201;
    static public final int HW_FEATURE_TYPE = 0x000000300;
    static public final int RESET_ON_INIT   = 0x000000301;
    static public final int HAS_RESET       = 0x000000302;
    /**
     * 0x080000000 is 2^31, which does not fit a positive int, so this constant holds
     * Integer.MIN_VALUE (-2147483648); compare against it as a signed int.
     */
    static public final int VENDOR_DEFINED  = 0x080000000;

    // Value for attribute class
    static public final Integer DATA                = new Integer(0x00000000);
    static public final Integer CERTIFICATE         = new Integer(0x00000001);
    static public final Integer PUBLIC_KEY          = new Integer(0x00000002);
    static public final Integer PRIVATE_KEY         = new Integer(0x00000003);
    static public final Integer SECRET_KEY          = new Integer(0x00000004);
    static public final Integer HW_FEATURE          = new Integer(0x00000005);

    // Value for attribute key_type
    static public final Integer RSA                 = new Integer(0x00000000);
    static public final Integer DSA                 = new Integer(0x00000001);
    static public final Integer DH                  = new Integer(0x00000002);
    static public final Integer ECDSA               = new Integer(0x00000003);
    static public final Integer MAYFLY              = new Integer(0x00000004);
    static public final Integer KEA                 = new Integer(0x00000005);
    static public final Integer GENERIC_SECRET      = new Integer(0x00000010);
    static public final Integer RC2                 = new Integer(0x00000011);
    static public final Integer RC4                 = new Integer(0x00000012);
    static public final Integer DES                 = new Integer(0x00000013);
    static public final Integer DES2                = new Integer(0x00000014);
    static public final Integer DES3                = new Integer(0x00000015);
    static public final Integer CAST                = new Integer(0x00000016);
    static public final Integer CAST3               = new Integer(0x00000017);
    static public final Integer CAST5               = new Integer(0x00000018);
    /**
     * Shares 0x18 with CAST5, so the two are equal and keyTypeToString reports this value as
     * "CAST5".
     */
    static public final Integer CAST128             = new Integer(0x00000018);
    static public final Integer RC5                 = new Integer(0x00000019);
    static public final Integer IDEA                = new Integer(0x0000001A);
    static public final Integer SKIPJACK            = new Integer(0x0000001B);
    static public final Integer BATON               = new Integer(0x0000001C);
    static public final Integer JUNIPER             = new Integer(0x0000001D);
    static public final Integer CDMF                = new Integer(0x0000001E);

    // Value for attribute cert_type
    static public final Integer X_509               = new Integer(0x00000000);
    static public final Integer X_509_ATTR_CERT     = new Integer(0x00000001);

    /* Value for attribute hw_feature_type */
    static public final Integer MONOTONIC_COUNTER   = new Integer(0x00000001);
    static public final Integer CLOCK               = new Integer(0x00000002);

    // List of all attribute types.
    static final int[] ALL_TYPES = {
        CLASS, TOKEN, PRIVATE,
        LABEL, APPLICATION, VALUE, OBJECT_ID, CERTIFICATE_TYPE,
        ISSUER, SERIAL_NUMBER, AC_ISSUER, OWNER, ATTR_TYPES,
        KEY_TYPE, SUBJECT, ID,
        SENSITIVE, ENCRYPT, DECRYPT, WRAP, UNWRAP, SIGN,
        SIGN_RECOVER, VERIFY, VERIFY_RECOVER, DERIVE,
        START_DATE, END_DATE,
        MODULUS, MODULUS_BITS,
        PUBLIC_EXPONENT, PRIVATE_EXPONENT, PRIME_1, PRIME_2,
        EXPONENT_1, EXPONENT_2, COEFFICIENT,
        PRIME, SUBPRIME, BASE,
        VALUE_BITS, VALUE_LEN, EXTRACTABLE,
        LOCAL, NEVER_EXTRACTABLE, ALWAYS_SENSITIVE,
        MODIFIABLE, ECDSA_PARAMS, EC_POINT, SECONDARY_AUTH,
        AUTH_PIN_FLAGS, HW_FEATURE_TYPE, RESET_ON_INIT,
        HAS_RESET
    };

    private int type;
    /**
     * Stored as given. The constructor accepts null, but equals, hashCode and the typed getters
     * then throw NullPointerException.
     */
    private Object value;

    /**
     * Used only by attributeTypeToString, which needs an instance to read the non-static int
     * field. It leaves type 0 and value null.
     */
    private PKCS11Attribute() {

    }

    /**
     * Construct an attribute specified by its type and value.
     * This method performs no typechecking on the value
     * parameter.
     *
     * @param type The type of the attribute.
     * @param value The value of the attribute.  Typically, this is of type byte[],
     * Integer or Date depending on the type.
     */
    public PKCS11Attribute(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Returns the PKCS#11 name of the attribute type represented
     * by this object.
     * @return The attribute type
     * @see #attributeTypeToString(int)
     */
    public String attributeTypeToString() {
        return attributeTypeToString(type);
    }

    /**
     * Returns the PKCS#11 name of an attribute type.   For example, "MODULUS".
     * @param type The attribute type value (e.g. MODULUS).
     * @return The attribute type
     */
    public static String attributeTypeToString(int type) {
        try {
            // getInt needs a target object because the scan also reaches the instance field type,
            // which getInt(null) cannot read.
            PKCS11Attribute attr = new PKCS11Attribute();
            Field[] fields = attr.getClass().getDeclaredFields();
            for(int i = 0;i < fields.length;i++) {
                // Only int fields are candidates. The Integer value constants and the int[]
                // ALL_TYPES are skipped, so a name such as "RSA" is never returned here.
                if (fields[i].getType() != int.class) continue;
                int fieldValue;
                fieldValue = fields[i].getInt(attr);
                // The first match wins, so int fields that share a value resolve in the order
                // getDeclaredFields returns them.
                if (fieldValue == type)
                    return fields[i].getName();
            }
            // Unknown codes get a localized message built from the "AT_UnknownType" resource, with
            // the code as its argument.
            return PKCS11LogFacility.getString("AT_UnknownType", new Object[] { new Integer(type) });
        } catch (IllegalAccessException e) {
            // IllegalAccessException is not expected here because the class reads its own fields.
            // It is logged at level 2 and rethrown as an unchecked Error.
            StaticLog.write(PKCS11LogFacility.getFacility(), 2, e);
            throw new Error(e.toString());
        }
    }

    /**
     * Returns a string representation of the attributes value.
     *
     * @return The string version of the attribute's value.
     */
    public String attributeValueToString() {
        // These three types cast value to Integer, so any other value type throws
        // ClassCastException and null throws NullPointerException.
        switch(type) {
        case CERTIFICATE_TYPE:
            return certTypeToString((Integer)value);
        case CLASS:
            return classTypeToString((Integer)value);
        case KEY_TYPE:
            return keyTypeToString((Integer)value);
        default:
            return toString(value);
        }
    }

    /**
     * The mask maps a negative byte to 0..255 before formatting. For example, (byte)-1 gives "FF"
     * and 10 gives "A", padded to "0A"; the result is always two uppercase digits.
     */
    private static String byteToHex(int b) {
        String str = Integer.toString(b & 0xff);
        str = new BigInteger(str).toString(16).toUpperCase();
        if (str.length() == 1)
            str = new StringBuffer("0").append(str).toString();
        return str;
    }

    /**
     * max 0 means the whole array, and a max above x.length throws ArrayIndexOutOfBoundsException.
     * A newline and two tabs follow every 16 bytes, so 20 bytes print 32 hex digits, a break, then
     * 8 more.
     */
    private static String bytesToString(byte[] x, int max) {
        StringBuffer val = new StringBuffer();
        String nl = StringUtils.NL;
        int j = 0;
        if (max == 0)
            max = x.length;
        while (j < max) {
            val.append(byteToHex(x[j++]));
            if (j % 16 == 0)
                val.append(nl).append("\t\t");
        }
        return val.toString();
    }

    /**
     * Matched with equals(), so any Integer with the same number matches, and null throws
     * NullPointerException. The same holds for classTypeToString and keyTypeToString.
     */
    private static String certTypeToString(Integer type) {
        if (type.equals(X_509))
            return "X.509";
        else if (type.equals(X_509_ATTR_CERT))
            return "X.509 Attribute Certificate";
        else
            return "UNKNOWN_CERT_TYPE";
    }

    private static String classTypeToString(Integer type) {
        if (type.equals(DATA))
            return "DATA";
        else if (type.equals(CERTIFICATE))
            return "CERTIFICATE";
        else if (type.equals(PUBLIC_KEY))
            return "PUBLIC_KEY";
        else if (type.equals(PRIVATE_KEY))
            return "PRIVATE_KEY";
        else if (type.equals(SECRET_KEY))
            return "SECRET_KEY";
        else if (type.equals(HW_FEATURE))
            return "HW_FEATURE";
        else
            return "UNKNOWN_CLASS";
    }

    /**
     * Returns true if the specified object is an attribute with the
     * same type and value of this object.
     *
     * @param obj object to compare with.
     */
    public boolean equals(Object obj) {
        // byte[] values are compared by content, which equals() on arrays would not do. Other
        // values use their own equals().
        if (!(obj instanceof PKCS11Attribute))
            return false;
        PKCS11Attribute attr = (PKCS11Attribute)obj;
        return type == attr.type && (value instanceof byte[] && attr.value instanceof byte[]
            ? Arrays.equals((byte[])value, (byte[])attr.value) : value.equals(attr.value));
    }

    /**
     * Returns the value of type BigInteger.
     * @exception PKCS11Exception If this is of a different type.
     **/
    public BigInteger getBigInteger() throws PKCS11Exception {
        // A null value fails instanceof and then reaches getClass(), so it throws
        // NullPointerException instead of PKCS11Exception. The other typed getters behave the same
        // way.
        if (value instanceof BigInteger)
            return (BigInteger)value;
        throw new PKCS11Exception(PKCS11LogFacility.getString("AT_AttributeTypeValue",
            new Object[] { attributeTypeToString(), value.getClass().getName() }));
    }

    /**
     * Returns the value of type Boolean.
     * @exception PKCS11Exception If this is of a different type.
     **/
    public Boolean getBool() throws PKCS11Exception {
        if (value instanceof Boolean)
            return (Boolean)value;
        throw new PKCS11Exception(PKCS11LogFacility.getString("AT_AttributeTypeValue",
            new Object[] { attributeTypeToString(), value.getClass().getName() }));
    }

    /**
     * Returns the value of a byte[].
     * @exception PKCS11Exception If this is of a different type.
     **/
    public byte[] getByteArray() throws PKCS11Exception {
        // The stored array itself is returned, so changes made by the caller change this
        // attribute, its equality and its hashCode.
        if (value instanceof byte[])
            return (byte[])value;
        throw new PKCS11Exception(PKCS11LogFacility.getString("AT_AttributeTypeValue",
            new Object[] { attributeTypeToString(), value.getClass().getName() }));
    }

    /**
     * Returns the value of type Date.
     * @exception PKCS11Exception If this is of a different type.
     **/
    public Date getDate() throws PKCS11Exception {
        if (value instanceof Date)
            return (Date)value;
        throw new PKCS11Exception(PKCS11LogFacility.getString("AT_AttributeTypeValue",
            new Object[] { attributeTypeToString(), value.getClass().getName() }));
    }

    /**
     * Returns the value of type Integer.
     * @exception PKCS11Exception If this is of a different type.
     **/
    public Integer getInt() throws PKCS11Exception {
        if (value instanceof Integer)
            return (Integer)value;
        throw new PKCS11Exception(PKCS11LogFacility.getString("AT_AttributeTypeValue",
            new Object[] { attributeTypeToString(), value.getClass().getName() }));
    }

    /**
     * Returns the value of type String.
     * @exception PKCS11Exception If this is of a different type.
     **/
    public String getString() throws PKCS11Exception {
        if (value instanceof String)
            return (String)value;
        throw new PKCS11Exception(PKCS11LogFacility.getString("AT_AttributeTypeValue",
            new Object[] { attributeTypeToString(), value.getClass().getName() }));
    }

    /**
     * Returns the PKCS#11 type value.
     * @return The type value.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the value.
     * @return The value.
     */
    public Object getValue() {
        return value;
    }

    /**
     * Returns a hash code value for this attribute.
     */
    public int hashCode() {
        // Must agree with equals: byte[] hashes by content through Arrays.hashCode, matching the
        // Arrays.equals comparison.
        return type + (value instanceof byte[] ? Arrays.hashCode((byte[])value) : value.hashCode());
    }

    private static String keyTypeToString(Integer type) {
        if (type.equals(RSA))
            return "RSA";
        else if (type.equals(DSA))
            return "DSA";
        else if (type.equals(DH))
            return "DH";
        else if (type.equals(ECDSA))
            return "ECDSA";
        else if (type.equals(KEA))
            return "KEA";
        else if (type.equals(GENERIC_SECRET))
            return "GENERIC_SECRET";
        else if (type.equals(RC2))
            return "RC2";
        else if (type.equals(RC4))
            return "RC4";
        else if (type.equals(DES))
            return "DES";
        else if (type.equals(DES2))
            return "DES2";
        else if (type.equals(DES3))
            return "DES3";
        else if (type.equals(CAST))
            return "CAST";
        else if (type.equals(CAST3))
            return "CAST3";
        else if (type.equals(CAST5))
            return "CAST5";
        else if (type.equals(CAST128))
            return "CAST128";
        else if (type.equals(RC5))
            return "RC5";
        else if (type.equals(IDEA))
            return "IDEA";
        else if (type.equals(SKIPJACK))
            return "SKIPJACK";
        else if (type.equals(BATON))
            return "BATON";
        else if (type.equals(JUNIPER))
            return "JUNIPER";
        else if (type.equals(CDMF))
            return "CDMF";
        else
            return "UNKNOWN_KEY_TYPE";
    }
    /**
     * Returns a string representation of this attribute.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The format is the type name, a colon, two tabs, then the value text, e.g.
        // "LABEL:\t\tmykey".
        buf.append(attributeTypeToString());
        buf.append(":\t\t");
        buf.append(attributeValueToString());
        return buf.toString();
    }

    // Generate a string representation of the passed object.
    private static String toString(Object value) {
        // byte[] prints as uppercase hex pairs, and BigInteger as lowercase hex without leading
        // zeros. Anything else goes through String.valueOf, so null becomes "null".
        if (value instanceof byte[])
            return bytesToString((byte[])value, 0);
        else if (value instanceof BigInteger)
            return ((BigInteger)value).toString(16);
        return String.valueOf(value);
    }

}
