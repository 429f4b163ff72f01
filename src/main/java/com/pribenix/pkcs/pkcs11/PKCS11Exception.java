/*
 * An exception that carries a PKCS#11 return code and builds its message from that code. The int
 * constructor stores the code and passes its name as the message. The name comes from
 * toString(int), which uses reflection to find a static int constant of this class whose value
 * equals the code. The Class object used for that scan is loaded by name once and kept in
 * cachedPKCS11ExceptionClass. The no-arg and String constructors leave the code at its default,
 * which has the same value as VENDOR_DEFINED.
 */
package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.StaticLog;

import java.lang.reflect.Field;

/**
 * The parent class of all PKCS#11 exceptions.
 */
public class PKCS11Exception extends Exception {
    /* PKCS#11 return codes */
    static public final int OK                        = 0x000000000;
    static public final int CANCEL                    = 0x000000001;
    static public final int HOST_MEMORY               = 0x000000002;
    static public final int SLOT_ID_INVALID           = 0x000000003;
    static public final int GENERAL_ERROR             = 0x000000005;
    static public final int FUNCTION_FAILED           = 0x000000006;
    static public final int ARGUMENTS_BAD             = 0x000000007;
    static public final int NO_EVENT                  = 0x000000008;
    static public final int NEED_TO_CREATE_THREADS    = 0x000000009;
    static public final int CANT_LOCK                 = 0x00000000A;
    static public final int ATTRIBUTE_READ_ONLY       = 0x000000010;
    static public final int ATTRIBUTE_SENSITIVE       = 0x000000011;
    static public final int ATTRIBUTE_TYPE_INVALID    = 0x000000012;
    static public final int ATTRIBUTE_VALUE_INVALID   = 0x000000013;
    static public final int DATA_INVALID              = 0x000000020;
    static public final int DATA_LEN_RANGE            = 0x000000021;
    static public final int DEVICE_ERROR              = 0x000000030;
    static public final int DEVICE_MEMORY             = 0x000000031;
    static public final int DEVICE_REMOVED            = 0x000000032;
    static public final int ENCRYPTED_DATA_INVALID    = 0x000000040;
    static public final int ENCRYPTED_DATA_LEN_RANGE  = 0x000000041;
    static public final int FUNCTION_CANCELED         = 0x000000050;
    static public final int FUNCTION_NOT_PARALLEL     = 0x000000051;
    static public final int FUNCTION_PARALLEL         = 0x000000052;
    static public final int FUNCTION_NOT_SUPPORTED    = 0x000000054;
    static public final int KEY_HANDLE_INVALID        = 0x000000060;
    static public final int KEY_SIZE_RANGE            = 0x000000062;
    static public final int KEY_TYPE_INCONSISTENT     = 0x000000063;
    static public final int KEY_NOT_NEEDED            = 0x000000064;
    static public final int KEY_CHANGED               = 0x000000065;
    static public final int KEY_NEEDED                = 0x000000066;
    static public final int KEY_INDIGESTIBLE          = 0x000000067;
    static public final int KEY_FUNCTION_NOT_PERMITTED= 0x000000068;
    static public final int KEY_NOT_WRAPPABLE         = 0x000000069;
    static public final int KEY_UNEXTRACTABLE         = 0x00000006A;
    static public final int MECHANISM_INVALID         = 0x000000070;
    static public final int MECHANISM_PARAM_INVALID   = 0x000000071;
    static public final int OBJECT_HANDLE_INVALID     = 0x000000082;
    static public final int OPERATION_ACTIVE          = 0x000000090;
    static public final int OPERATION_NOT_INITIALIZED = 0x000000091;
    static public final int PIN_INCORRECT             = 0x0000000A0;
    static public final int PIN_INVALID               = 0x0000000A1;
    static public final int PIN_LEN_RANGE             = 0x0000000A2;
    static public final int PIN_EXPIRED               = 0x0000000A3;
    static public final int PIN_LOCKED                = 0x0000000A4;
    static public final int SESSION_CLOSED            = 0x0000000B0;
    static public final int SESSION_COUNT             = 0x0000000B1;
    static public final int SESSION_EXCLUSIVE_EXISTS  = 0x0000000B2;
    static public final int SESSION_HANDLE_INVALID    = 0x0000000B3;
    static public final int SESSION_PARALLEL_NOT_SUPPORTED= 0x0000000B4;
    static public final int SESSION_READ_ONLY         = 0x0000000B5;
    static public final int SESSION_EXISTS            = 0x0000000B6;
    static public final int SESSION_READ_ONLY_EXISTS  = 0x0000000B7;
    static public final int SESSION_READ_WRITE_SO_EXISTS  = 0x0000000B8;
    static public final int SIGNATURE_INVALID         = 0x0000000C0;
    static public final int SIGNATURE_LEN_RANGE       = 0x0000000C1;
    static public final int TEMPLATE_INCOMPLETE       = 0x0000000D0;
    static public final int TEMPLATE_INCONSISTENT     = 0x0000000D1;
    static public final int TOKEN_NOT_PRESENT         = 0x0000000E0;
    static public final int TOKEN_NOT_RECOGNIZED      = 0x0000000E1;
    static public final int TOKEN_WRITE_PROTECTED     = 0x0000000E2;
    static public final int UNWRAPPING_KEY_HANDLE_INVALID = 0x0000000F0;
    static public final int UNWRAPPING_KEY_SIZE_RANGE = 0x0000000F1;
    static public final int UNWRAPPING_KEY_TYPE_INCONSISTENT = 0x0000000F2;
    static public final int USER_ALREADY_LOGGED_IN    = 0x000000100;
    static public final int USER_NOT_LOGGED_IN        = 0x000000101;
    static public final int USER_PIN_NOT_INITIALIZED  = 0x000000102;
    static public final int USER_TYPE_INVALID         = 0x000000103;
    static public final int USER_ANOTHER_ALREADY_LOGGED_IN = 0x000000104;
    static public final int USER_TOO_MANY_TYPES       = 0x000000105;
    static public final int WRAPPED_KEY_INVALID       = 0x000000110;
    static public final int WRAPPED_KEY_LEN_RANGE     = 0x000000112;
    static public final int WRAPPING_KEY_HANDLE_INVALID = 0x000000113;
    static public final int WRAPPING_KEY_SIZE_RANGE   = 0x000000114;
    static public final int WRAPPING_KEY_TYPE_INCONSISTENT = 0x000000115;
    static public final int RANDOM_SEED_NOT_SUPPORTED = 0x000000120;
    static public final int RANDOM_NO_RNG             = 0x000000121;
    static public final int INSERTION_CALLBACK_SET    = 0x000000140;
    static public final int INSERTION_CALLBACK_NOT_SUPPORTED  = 0x000000141;
    static public final int BUFFER_TOO_SMALL          = 0x000000150;
    static public final int SAVED_STATE_INVALID       = 0x000000160;
    static public final int INFORMATION_SENSITIVE     = 0x000000170;
    static public final int STATE_UNSAVEABLE          = 0x000000180;
    static public final int CRYPTOKI_NOT_INITIALIZED  = 0x000000190;
    static public final int CRYPTOKI_ALREADY_INITIALIZED  = 0x000000191;
    static public final int MUTEX_BAD                 = 0x0000001A0;
    static public final int MUTEX_NOT_LOCKED          = 0x0000001A1;
    /**
     * The default value of the code field equals this constant, so getCode returns VENDOR_DEFINED
     * for exceptions built without a code.
     */
    static public final int VENDOR_DEFINED            = 0x080000000;

    /**
     * Only the int constructor replaces this value.
     */
    private int code = 0x080000000; // Initialized at CKR_VENDOR_DEFINED

    /**
     * Stays null until the first call to toString(int) fills it; later calls reuse it instead of
     * calling Class.forName again.
     */
    static Class cachedPKCS11ExceptionClass;

    /**
     * The message stays null and the code keeps its VENDOR_DEFINED default.
     */
    public PKCS11Exception() {
    }

    /**
     * Construct an exception with the specified return code.
     *
     * @param code The PKCS#11 return code.  For example, HOST_MEMORY.
     **/
    public PKCS11Exception(int code) {
        // The static helper runs before super, so the message is the constant's name, e.g. code
        // 0x000000002 gives "HOST_MEMORY".
        super(toString(code));
        this.code = code;
    }

    /**
     * For the case where passed code is not a known PKCS#11 code.
     * @param exMessage the exception message text.
     **/
    public PKCS11Exception(String exMessage)
    {
        // The text is used as given; the code keeps its VENDOR_DEFINED default.
        super(exMessage);
    }

    /**
     * Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError, so the
     * static lookup can run inside a constructor argument without a throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Return the PKCS#11 return code.
     * @return The return code.
     */
    public int getCode() {
        return code;
    }

    /**
     * Maps a return code to the name of the matching constant, or to an "UNKNOWN_RETURN_VALUE"
     * string when no constant matches.
     */
    private static String toString(int code) {
        String str=null;
        try {
            Class cls = cachedPKCS11ExceptionClass;
            if (cls == null)
                cls = cachedPKCS11ExceptionClass =
                    loadClass("com.pribenix.pkcs.pkcs11.PKCS11Exception");

            // The declared fields also include the instance field code and the Class cache, so the
            // next step has to filter them out.
            Field[] fields=cls.getDeclaredFields();
            for (int i=0; i<fields.length; ++i) {
                // Without the static check, getInt(null) would fail on the instance field code;
                // the int check skips the Class-typed cache field.
                if (!java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()) || fields[i].getType() != int.class) continue;
                // A null receiver is allowed here because only static fields get this far.
                int returnValue = fields[i].getInt(null);
                // The search stops at the first field in getDeclaredFields order whose value
                // equals the code.
                if (returnValue==code) {
                    str=fields[i].getName();
                    break;
                }
            }
            // An unmatched code is appended in decimal, e.g. 0x3FF gives "UNKNOWN_RETURN_VALUE
            // 1023".
            if (str==null) {
                str = new StringBuffer("UNKNOWN_RETURN_VALUE ").append(code).toString();
            }
        } catch (IllegalAccessException e) {
            // The failure is logged through the PKCS11 facility at level 2 and then rethrown as an
            // Error, so callers see an unchecked failure instead of a checked one.
            StaticLog.write(PKCS11LogFacility.getFacility(), 2, e);
            throw new Error(e.toString());
        }
        return str;
    }
}
