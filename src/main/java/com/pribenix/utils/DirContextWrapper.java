/*
 * Implements DirContext by forwarding each call to a delegate context obtained from a
 * DirContextGenerator, and by replacing that delegate and retrying when a call fails with a
 * CommunicationException. Each public method passes a fixed index and its arguments to a tryit
 * overload. The overload packs the arguments into an array for the synchronized tryit(int,
 * Object[]). That method invokes the reflected DirContext method stored at that index in the
 * static methods table on the current delegate, then unwraps whatever the target threw. On a
 * communication failure it clears the delegate and waits with a growing backoff before the next
 * pass. The method table is shared by every instance, while the delegate and the retry settings
 * belong to each instance.
 */
package com.pribenix.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

/**
 * Callers see an ordinary DirContext. All calls on one instance are serialized through the lock
 * held by tryit, and that lock is also held while tryit sleeps between retries, so other threads
 * using the same wrapper block for the whole backoff.
 */
public class DirContextWrapper implements DirContext {
    /**
     * Reflected DirContext methods, indexed by the int constants below. Entry k must be the method
     * whose constant has value k, because tryit invokes methods[method] without checking its name
     * or arity. The table is built once, in the static initializer, and each entry is looked up on
     * the DirContext interface, so invoke dispatches to whatever implementation the delegate has.
     */
    private static final Method[] methods;

    /**
     * Table indexes from 0 to 54, one per entry of the methods array and listed in the same order.
     * The first suffix letter tells whether the name argument is a Name or a String; for example,
     * BIND_NO is bind(Name, Object, Attributes) and SEARCH_SSO is search(String, String, Object[],
     * SearchControls). Indexes 0 to 28 cover Context methods and 29 to 54 cover DirContext
     * additions. Adding an entry needs a new constant equal to its position.
     */
    private static final int
        LOOKUP_N          =  0,
        LOOKUP_S          =  1,
        BIND_N            =  2,
        BIND_S            =  3,
        REBIND_N          =  4,
        REBIND_S          =  5,
        UNBIND_N          =  6,
        UNBIND_S          =  7,
        RENAME_N          =  8,
        RENAME_S          =  9,
        LIST_N            =  10,
        LIST_S            =  11,
        LISTBINDINGS_N    =  12,
        LISTBINDINGS_S    =  13,
        DESTROYSUBCTXT_N  =  14,
        DESTROYSUBCTXT_S  =  15,
        CREATESUBCTXT_N   =  16,
        CREATESUBCTXT_S   =  17,
        LOOKUPLINK_N      =  18,
        LOOKUPLINK_S      =  19,
        GETNAMEPARSER_N   =  20,
        GETNAMEPARSER_S   =  21,
        COMPOSENAME_N     =  22,
        COMPOSENAME_S     =  23,
        ADDTOENV          =  24,
        REMFROMENV        =  25,
        GETENV            =  26,
        CLOSE             =  27,
        GETNAMEINNAMESPC  =  28,
        GETATTRIBUTES_N   =  29,
        GETATTRIBUTES_S   =  30,
        GETATTRIBUTES_NS  =  31,
        GETATTRIBUTES_SS  =  32,
        MODATTRIBUTES_NI  =  33,
        MODATTRIBUTES_SI  =  34,
        MODATTRIBUTES_NM  =  35,
        MODATTRIBUTES_SM  =  36,
        BIND_NO           =  37,
        BIND_SO           =  38,
        REBIND_NO         =  39,
        REBIND_SO         =  40,
        CREATESUBCTXT_NA  =  41,
        CREATESUBCTXT_SA  =  42,
        GETSCHEMA_N       =  43,
        GETSCHEMA_S       =  44,
        GETSCHEMACLASSDEF_N =  45,
        GETSCHEMACLASSDEF_S =  46,
        SEARCH_NAS        =  47,
        SEARCH_SAS        =  48,
        SEARCH_NA         =  49,
        SEARCH_SA         =  50,
        SEARCH_NSS        =  51,
        SEARCH_SSS        =  52,
        SEARCH_NSO        =  53,
        SEARCH_SSO        =  54
    ;

    /**
     * Cached Class objects used only while the static initializer builds the parameter lists. Each
     * is null until the first ternary that needs it calls classForName and stores the result, so
     * later entries reuse it. They stay static and non-final, so once class initialization ends
     * they keep the loaded classes.
     */
    static Class dirContextClass = null;
    static Class nameClass = null;
    static Class stringClass = null;
    static Class objectClass = null;
    static Class stringArrayClass = null;
    static Class attributesClass = null;
    static Class modificationItemArrayClass = null;
    static Class searchControlsClass = null;
    static Class objectArrayClass = null;

    static {
        // A single NoSuchMethodException from any of the getMethod calls aborts the whole table.
        // No partial table is ever stored, because the final field methods is assigned only when
        // the full array expression completes.
        try {
            // The order of these expressions fixes the index of each method, and it must match the
            // constants above. Array parameter types are loaded by their JVM binary names, for
            // example "[Ljava.lang.String;" for String[], because classForName goes through
            // Class.forName.
            methods = new Method[] {
                // Context
                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "lookup",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "lookup",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "bind",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "bind",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "rebind",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "rebind",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "unbind",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "unbind",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "rename",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "rename",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "list",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "list",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "listBindings",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "listBindings",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "destroySubcontext",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "destroySubcontext",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "createSubcontext",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "createSubcontext",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "lookupLink",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "lookupLink",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "getNameParser",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "getNameParser",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "composeName",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "composeName",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "addToEnvironment",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "removeFromEnvironment",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod("getEnvironment", new Class[0]),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod("close", new Class[0]),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod("getNameInNamespace", new Class[0]),

                // DirContext
                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "getAttributes",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "getAttributes",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "getAttributes",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "getAttributes",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "modifyAttributes",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                int.class,
                                attributesClass != null ? attributesClass : (attributesClass = classForName("javax.naming.directory.Attributes"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "modifyAttributes",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                int.class,
                                attributesClass != null ? attributesClass : (attributesClass = classForName("javax.naming.directory.Attributes"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "modifyAttributes",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                modificationItemArrayClass != null ? modificationItemArrayClass : (modificationItemArrayClass = classForName("[Ljavax.naming.directory.ModificationItem;"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "modifyAttributes",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                modificationItemArrayClass != null ? modificationItemArrayClass : (modificationItemArrayClass = classForName("[Ljavax.naming.directory.ModificationItem;"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "bind",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")),
                                attributesClass != null ? attributesClass : (attributesClass = classForName("javax.naming.directory.Attributes"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "bind",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")),
                                attributesClass != null ? attributesClass : (attributesClass = classForName("javax.naming.directory.Attributes"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "rebind",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")),
                                attributesClass != null ? attributesClass : (attributesClass = classForName("javax.naming.directory.Attributes"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "rebind",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                objectClass != null ? objectClass : (objectClass = classForName("java.lang.Object")),
                                attributesClass != null ? attributesClass : (attributesClass = classForName("javax.naming.directory.Attributes"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "createSubcontext",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                attributesClass != null ? attributesClass : (attributesClass = classForName("javax.naming.directory.Attributes"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "createSubcontext",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                attributesClass != null ? attributesClass : (attributesClass = classForName("javax.naming.directory.Attributes"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "getSchema",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "getSchema",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "getSchemaClassDefinition",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "getSchemaClassDefinition",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")) }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "search",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                attributesClass != null ? attributesClass : (attributesClass = classForName("javax.naming.directory.Attributes")),
                                stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "search",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                attributesClass != null ? attributesClass : (attributesClass = classForName("javax.naming.directory.Attributes")),
                                stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "search",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                attributesClass != null ? attributesClass : (attributesClass = classForName("javax.naming.directory.Attributes"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "search",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                attributesClass != null ? attributesClass : (attributesClass = classForName("javax.naming.directory.Attributes"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "search",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                searchControlsClass != null ? searchControlsClass : (searchControlsClass = classForName("javax.naming.directory.SearchControls"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "search",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                searchControlsClass != null ? searchControlsClass : (searchControlsClass = classForName("javax.naming.directory.SearchControls"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "search",
                        new Class[] { nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")),
                                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;")),
                                searchControlsClass != null ? searchControlsClass : (searchControlsClass = classForName("javax.naming.directory.SearchControls"))
                            }
                    ),

                (dirContextClass != null ? dirContextClass : (dirContextClass = classForName("javax.naming.directory.DirContext"))).getMethod(
                        "search",
                        new Class[] { stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                                objectArrayClass != null ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;")),
                                searchControlsClass != null ? searchControlsClass : (searchControlsClass = classForName("javax.naming.directory.SearchControls"))
                            }
                    )
            };
        }
        catch (NoSuchMethodException nsme) {
            // Logged at level 1 through the utility log facility before failing, so the missing
            // signature is recorded even if the Error is swallowed further up.
            StaticLog.write(UtilsLogFacility.getFacility(), 1, nsme);
            // Throwing an Error from a static initializer makes class initialization fail, so no
            // DirContextWrapper can be loaded or built with an incomplete table.
            throw new Error(nsme.toString());
        }
    }

    /**
     * Builds the wrapper and connects at once. retries bounds how many extra passes follow a
     * CommunicationException. initial_backoff and max_backoff are milliseconds, because tryit
     * passes the backoff to Thread.sleep. backoff_factor multiplies the wait after each sleep.
     */
    public DirContextWrapper(DirContextGenerator delegateGen,
        int retries,
        long initial_backoff,
        double backoff_factor,
        long max_backoff
        ) throws NamingException
    {
        // Checked up front because tryit and this constructor call genContext on the generator.
        // Without the check, a null generator would fail later, as a NullPointerException from
        // inside a retry loop.
        if (delegateGen == null) throw new NullPointerException();
        // A wait below 1 ms is raised to 1. An input of 0 or -5 becomes 1, so the first real sleep
        // is at least 1 ms and multiplication by the factor can make it grow.
        if (initial_backoff < 1) { initial_backoff = 1; }
        // Factors below 1.0 are raised to 1.0, so successive waits never shrink. For example, 0.5
        // becomes 1.0 and every wait then stays at the initial value until max_backoff caps it.
        if (backoff_factor < 1.0) { backoff_factor = 1.0; }
        delegateGenerator = delegateGen;
        // Not clamped. A negative value makes tryit retry without limit. A value of 0 allows
        // exactly one attempt, and n allows n + 1 attempts.
        this.retries = retries;
        this.initial_backoff = initial_backoff;
        this.backoff_factor = backoff_factor;
        // Not clamped. Zero or a negative value disables the cap, letting the wait grow by
        // backoff_factor without bound.
        this.max_backoff = max_backoff;

        // The first delegate is created eagerly and without retry, so any NamingException from the
        // generator here escapes the constructor directly. Later replacements are made lazily
        // inside tryit, where a CommunicationException from the generator is retried.
        delegate = delegateGenerator.genContext();
    }

    /**
     * Returns whatever the delegate's addToEnvironment returns, uncast. The change applies only to
     * the delegate current at this call.
     */
    public Object addToEnvironment(String propName, Object propVal)
            throws NamingException
    {
        return tryit(ADDTOENV, propName, propVal);
    }

    /**
     * Forwards to bind(String, Object) on the delegate through the retry path; the reflective
     * result is discarded.
     */
    public void bind(String name, Object obj) throws NamingException {
        tryit(BIND_S, name, obj);
    }

    /**
     * Uses BIND_SO, the String/Object/Attributes overload. The attrs argument is passed through
     * unchanged.
     */
    public void bind(String name, Object obj, Attributes attrs)
            throws NamingException
    {
        tryit(BIND_SO, name, obj, attrs);
    }

    /**
     * Forwards to bind(Name, Object) using the Name-based table entry.
     */
    public void bind(Name name, Object obj) throws NamingException {
        tryit(BIND_N, name, obj);
    }

    /**
     * Uses BIND_NO, the Name/Object/Attributes overload of bind.
     */
    public void bind(Name name, Object obj, Attributes attrs)
            throws NamingException
    {
        tryit(BIND_NO, name, obj, attrs);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError. This lets
     * the lookup sit inside the ternary expressions of the static array initializer, where a
     * checked exception could not be declared.
     */
    static Class classForName(String className) {
        try { return Class.forName(className); }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Close also goes through tryit. If it fails with a CommunicationException, a fresh context is
     * generated and closed on the next pass. The delegate field still refers to the closed context
     * afterwards, so later calls are invoked on it.
     */
    public void close() throws NamingException {
        tryit(CLOSE);
    }

    /**
     * The cast cannot fail for a result from the delegate, because the reflected method's declared
     * return type is String.
     */
    public String composeName(String name, String prefix)
            throws NamingException
    {
        return (String) tryit(COMPOSENAME_S, name, prefix);
    }

    /**
     * Forwards composeName(Name, Name) and casts the reflective Object result back to Name.
     */
    public Name composeName(Name name, Name prefix) throws NamingException {
        return (Name) tryit(COMPOSENAME_N, name, prefix);
    }

    /**
     * Declared return type is Context, matching the single-argument createSubcontext in the table.
     */
    public Context createSubcontext(String name) throws NamingException {
        return (Context) tryit(CREATESUBCTXT_S, name);
    }

    /**
     * Cast to DirContext because the Attributes overload of createSubcontext is declared on
     * DirContext and returns one.
     */
    public DirContext createSubcontext(String name,
        Attributes attrs) throws NamingException
    {
        return (DirContext) tryit(CREATESUBCTXT_SA, name, attrs);
    }

    /**
     * Name-based twin of the String createSubcontext above, using index CREATESUBCTXT_N.
     */
    public Context createSubcontext(Name name) throws NamingException {
        return (Context) tryit(CREATESUBCTXT_N, name);
    }

    /**
     * Uses CREATESUBCTXT_NA, the Name/Attributes entry in the DirContext part of the table.
     */
    public DirContext createSubcontext(Name name,
        Attributes attrs) throws NamingException
    {
        return (DirContext) tryit(CREATESUBCTXT_NA, name, attrs);
    }

    /**
     * Forwards destroySubcontext(String); nothing is returned.
     */
    public void destroySubcontext(String name) throws NamingException {
        tryit(DESTROYSUBCTXT_S, name);
    }

    /**
     * Forwards destroySubcontext(Name) through the same retry loop.
     */
    public void destroySubcontext(Name name) throws NamingException {
        tryit(DESTROYSUBCTXT_N, name);
    }

    private DirContext genDelegate() {
        return null;
    }

    /**
     * Returns all attributes of the named object as produced by the delegate, cast from the
     * reflective result.
     */
    public Attributes getAttributes(String name) throws NamingException {
        return (Attributes) tryit(GETATTRIBUTES_S, name);
    }

    /**
     * The attrIds array is passed as one element of the args array, so invoke receives it as the
     * single String[] parameter and does not spread it.
     */
    public Attributes getAttributes(String name,
            String[] attrIds)
        throws NamingException
    {
        return (Attributes) tryit(GETATTRIBUTES_SS, name, attrIds);
    }

    /**
     * Name-based getAttributes without an id filter, index GETATTRIBUTES_N.
     */
    public Attributes getAttributes(Name name) throws NamingException {
        return (Attributes) tryit(GETATTRIBUTES_N, name);
    }

    /**
     * Name plus attribute-id array, index GETATTRIBUTES_NS.
     */
    public Attributes getAttributes(Name name,
            String[] attrIds)
        throws NamingException
    {
        return (Attributes) tryit(GETATTRIBUTES_NS, name, attrIds);
    }

    /**
     * Raw Hashtable, as declared on Context. It is the delegate's environment, so after a
     * reconnect it reflects the newly generated context.
     */
    public Hashtable getEnvironment() throws NamingException {
        return (Hashtable) tryit(GETENV);
    }

    /**
     * Zero-argument call, so tryit passes an empty argument array to invoke.
     */
    public String getNameInNamespace() throws NamingException {
        return (String) tryit(GETNAMEINNAMESPC);
    }

    /**
     * Fully qualified NameParser because it is not among this file's imports.
     */
    public javax.naming.NameParser getNameParser(String name)
            throws NamingException
    {
        return (javax.naming.NameParser) tryit(GETNAMEPARSER_S, name);
    }

    /**
     * Name-based getNameParser, index GETNAMEPARSER_N.
     */
    public javax.naming.NameParser getNameParser(Name name)
            throws NamingException
    {
        return (javax.naming.NameParser) tryit(GETNAMEPARSER_N, name);
    }

    /**
     * Schema lookups return a DirContext from the delegate, cast from Object.
     */
    public DirContext getSchema(String name) throws NamingException {
        return (DirContext) tryit(GETSCHEMA_S, name);
    }

    /**
     * Name-based getSchema, index GETSCHEMA_N.
     */
    public DirContext getSchema(Name name) throws NamingException {
        return (DirContext) tryit(GETSCHEMA_N, name);
    }

    /**
     * Returns the schema class definition context from the delegate for a String name.
     */
    public DirContext getSchemaClassDefinition(String name)
            throws NamingException
    {
        return (DirContext) tryit(GETSCHEMACLASSDEF_S, name);
    }

    /**
     * Name-based variant, index GETSCHEMACLASSDEF_N.
     */
    public DirContext getSchemaClassDefinition(Name name)
            throws NamingException
    {
        return (DirContext) tryit(GETSCHEMACLASSDEF_N, name);
    }

    /**
     * The NamingEnumeration is the delegate's own. Only the list call itself is retried, so a
     * CommunicationException raised later while iterating reaches the caller directly.
     */
    public NamingEnumeration list(String name) throws NamingException {
        return (NamingEnumeration) tryit(LIST_S, name);
    }

    /**
     * Name-based list, index LIST_N.
     */
    public NamingEnumeration list(Name name) throws NamingException {
        return (NamingEnumeration) tryit(LIST_N, name);
    }

    /**
     * Same as list, but the enumeration yields bindings; iteration is likewise outside the retry
     * loop.
     */
    public NamingEnumeration listBindings(String name) throws NamingException {
        return (NamingEnumeration) tryit(LISTBINDINGS_S, name);
    }

    /**
     * Name-based listBindings, index LISTBINDINGS_N.
     */
    public NamingEnumeration listBindings(Name name) throws NamingException {
        return (NamingEnumeration) tryit(LISTBINDINGS_N, name);
    }

    /**
     * Returns the delegate's result uncast, because lookup is declared to return Object.
     */
    public Object lookup(String name) throws NamingException {
        return tryit(LOOKUP_S, name);
    }

    /**
     * Name-based lookup, index LOOKUP_N.
     */
    public Object lookup(Name name) throws NamingException {
        return tryit(LOOKUP_N, name);
    }

    /**
     * Forwards lookupLink(String); the result is returned as the delegate gives it.
     */
    public Object lookupLink(String name) throws NamingException {
        return tryit(LOOKUPLINK_S, name);
    }

    /**
     * Name-based lookupLink, index LOOKUPLINK_N.
     */
    public Object lookupLink(Name name) throws NamingException {
        return tryit(LOOKUPLINK_N, name);
    }

    /**
     * Applies one operation code to a set of attributes on a String-named entry.
     */
    public void modifyAttributes(String name,
            int mod_op, Attributes attrs)
        throws NamingException
    {
        // The int is boxed because invoke takes an Object array. Method.invoke unboxes it again to
        // match the int parameter of the reflected method.
        tryit(MODATTRIBUTES_SI, name, new Integer(mod_op), attrs);
    }

    /**
     * The ModificationItem array travels as one argument, as with attrIds in getAttributes.
     */
    public void modifyAttributes(String name,
            ModificationItem[] mods)
        throws NamingException
    {
        tryit(MODATTRIBUTES_SM, name, mods);
    }

    /**
     * Name-based form of the operation-code overload, index MODATTRIBUTES_NI.
     */
    public void modifyAttributes(Name name,
            int mod_op, Attributes attrs)
        throws NamingException
    {
        // Boxed for invoke exactly as in the String overload above.
        tryit(MODATTRIBUTES_NI, name, new Integer(mod_op), attrs);
    }

    /**
     * Name-based form taking a ModificationItem array, index MODATTRIBUTES_NM.
     */
    public void modifyAttributes(Name name,
            ModificationItem[] mods)
        throws NamingException
    {
        tryit(MODATTRIBUTES_NM, name, mods);
    }

    /**
     * Forwards rebind(String, Object) through the retry loop.
     */
    public void rebind(String name, Object obj) throws NamingException {
        tryit(REBIND_S, name, obj);
    }

    /**
     * Uses REBIND_SO, the String/Object/Attributes overload.
     */
    public void rebind(String name, Object obj, Attributes attrs)
            throws NamingException
    {
        tryit(REBIND_SO, name, obj, attrs);
    }

    /**
     * Name-based two-argument rebind, index REBIND_N.
     */
    public void rebind(Name name, Object obj) throws NamingException {
        tryit(REBIND_N, name, obj);
    }

    /**
     * Name-based rebind with attributes, index REBIND_NO.
     */
    public void rebind(Name name, Object obj, Attributes attrs)
            throws NamingException
    {
        tryit(REBIND_NO, name, obj, attrs);
    }

    /**
     * Returns the delegate's result uncast, as removeFromEnvironment is declared to return Object.
     */
    public Object removeFromEnvironment(String propName)
        throws NamingException
    {
        return tryit(REMFROMENV, propName);
    }

    /**
     * Both names are Strings, matching the RENAME_S entry built with two String parameter types.
     */
    public void rename(String oldName, String newName) throws NamingException {
        tryit(RENAME_S, oldName, newName);
    }

    /**
     * Both names are Name objects, matching RENAME_N.
     */
    public void rename(Name oldName, Name newName) throws NamingException {
        tryit(RENAME_N, oldName, newName);
    }

    /**
     * Filter-string search with controls, index SEARCH_SSS; the returned enumeration is the
     * delegate's.
     */
    public NamingEnumeration search(String name, String filter,
            SearchControls cons)
        throws NamingException
    {
        return (NamingEnumeration) tryit(SEARCH_SSS, name, filter, cons);
    }

    /**
     * Filter expression with arguments, index SEARCH_SSO. filterArgs is passed as one Object[]
     * element, not spread into separate arguments.
     */
    public NamingEnumeration search(String name, String filterExpr,
            Object[] filterArgs, SearchControls cons)
        throws NamingException
    {
        return (NamingEnumeration) tryit(SEARCH_SSO, name, filterExpr, filterArgs, cons);
    }

    /**
     * Attribute-match search returning all attributes, index SEARCH_SA.
     */
    public NamingEnumeration search(String name, Attributes matchingAttributes)
        throws NamingException
    {
        return (NamingEnumeration) tryit(SEARCH_SA, name, matchingAttributes);
    }

    /**
     * Attribute-match search that limits the returned attribute ids, index SEARCH_SAS.
     */
    public NamingEnumeration search(String name, Attributes matchingAttributes,
            String[] attributesToReturn)
        throws NamingException
    {
        return (NamingEnumeration) tryit(SEARCH_SAS, name, matchingAttributes, attributesToReturn);
    }

    /**
     * Name-based filter search with controls, index SEARCH_NSS.
     */
    public NamingEnumeration search(Name name, String filter,
            SearchControls cons)
        throws NamingException
    {
        return (NamingEnumeration) tryit(SEARCH_NSS, name, filter, cons);
    }

    /**
     * Name-based filter search with arguments, index SEARCH_NSO.
     */
    public NamingEnumeration search(Name name, String filterExpr,
            Object[] filterArgs, SearchControls cons)
        throws NamingException
    {
        return (NamingEnumeration) tryit(SEARCH_NSO, name, filterExpr, filterArgs, cons);
    }

    /**
     * Name-based attribute-match search, index SEARCH_NA.
     */
    public NamingEnumeration search(Name name, Attributes matchingAttributes)
        throws NamingException
    {
        return (NamingEnumeration) tryit(SEARCH_NA, name, matchingAttributes);
    }

    /**
     * Name-based attribute-match search with an id list, index SEARCH_NAS.
     */
    public NamingEnumeration search(Name name, Attributes matchingAttributes,
            String[] attributesToReturn)
        throws NamingException
    {
        return (NamingEnumeration) tryit(SEARCH_NAS, name, matchingAttributes, attributesToReturn);
    }

    /**
     * The fixed-arity overloads only build the argument array. An empty array is used here so
     * invoke gets the zero arguments that close, getEnvironment and getNameInNamespace expect.
     */
    private Object tryit(int method) throws NamingException {
        return tryit(method, new Object[0]);
    }

    /**
     * Wraps one argument, so a null argument still becomes a one-element array holding null.
     */
    private Object tryit(int method, Object arg1) throws NamingException {
        return tryit(method, new Object[] { arg1 });
    }

    /**
     * Two-argument packing, used by the bind, rebind, rename and composeName forwards among
     * others.
     */
    private Object tryit(int method, Object arg1, Object arg2) throws NamingException {
        return tryit(method, new Object[] { arg1, arg2 });
    }

    /**
     * Three-argument packing, used by the Attributes overloads and by three-parameter search.
     */
    private Object tryit(int method, Object arg1, Object arg2, Object arg3) throws NamingException {
        return tryit(method, new Object[] { arg1, arg2, arg3 });
    }

    /**
     * Four-argument packing, used only by the two search overloads that take filterArgs.
     */
    private Object tryit(int method, Object arg1, Object arg2, Object arg3, Object arg4) throws NamingException {
        return tryit(method, new Object[] { arg1, arg2, arg3, arg4 });
    }

    /**
     * Holds the instance lock for the whole call, so delegate replacement and the retry counter
     * are never interleaved between threads. Each call keeps its own trial and backoff locals.
     */
    private synchronized Object tryit(int method, Object[] args) throws NamingException {
        // Local, so every call starts again from initial_backoff, no matter how long earlier calls
        // waited.
        long backoff = initial_backoff;

        // The trial counter advances only after a caught CommunicationException. With retries = 2
        // the passes are trial 0, 1 and 2, so three attempts in all. With a negative retries the
        // condition stays true until a call returns or throws.
        for (int trial = 0; (retries < 0) || (trial <= retries); )
        {
            try {
                // After a communication failure the delegate is null, so a new context is
                // requested here. If the generator itself throws a CommunicationException, it is
                // caught below and retried like a failed call.
                if (delegate == null) { delegate = delegateGenerator.genContext(); }

                // A successful call returns directly out of the loop, with the result boxed as
                // invoke returns it.
                try { return methods[method].invoke(delegate, args); }
                catch (IllegalAccessException iae) {
                    // Logged at level 2 and turned into an Error, because no retry can help with
                    // an access failure on the reflected interface method.
                    StaticLog.write(UtilsLogFacility.getFacility(), 2, iae);
                    throw new Error(iae.toString());
                }
                catch (InvocationTargetException ite) {
                    // invoke wraps whatever the target threw. The cause is taken out so callers
                    // see the delegate's real exception instead of the reflection wrapper.
                    Throwable te = ite.getTargetException();
                    // This throw is still inside the outer try, so a CommunicationException, which
                    // is a NamingException, lands in the catch below and is retried. Other
                    // NamingExceptions leave tryit at once.
                    if (te instanceof NamingException) { throw (NamingException) te; }
                    else if (te instanceof RuntimeException) { throw (RuntimeException) te; }
                    else if (te instanceof Error) { throw (Error) te; }
                    else {
                        // Any other checked throwable is not declared by tryit, so it is logged at
                        // level 2 and wrapped in an Error.
                        StaticLog.write(UtilsLogFacility.getFacility(), 2, te);
                        throw new Error(te.toString());
                    }
                }
            }
            catch (CommunicationException ce) {
                // Cleared before deciding whether to give up, so even after the final failure the
                // next call generates a fresh context instead of reusing the broken one.
                delegate = null;

                // Gives up on the last allowed pass by rethrowing the same exception. With
                // negative retries trial never equals retries, since trial starts at 0 and only
                // grows.
                if (trial == retries) { throw ce; }

                // Logs at level 4 under the message key with the exception and the coming wait.
                // The logged wait is 0 on trial 0, because no sleep happens then.
                StaticLog.write(UtilsLogFacility.getFacility(), 4, "Utils_DirCtxtRetry", new Object[] { ce, new Long(trial > 0 ? backoff : 0) });
                // An interrupt during the sleep ends the retries by rethrowing the
                // CommunicationException, not the InterruptedException.
                if (trial > 0) {
                    // If this is the first retry,
                    // try it immediately;
                    // otherwise, wait the specified time first.
    
                    try { Thread.currentThread().sleep(backoff); }
                    catch (InterruptedException inte) { throw ce; }

                    // Grows the wait only after it has been used. The compound assignment
                    // truncates the double product back to long. With initial 100, factor 1.5 and
                    // max 300: trial 0 retries at once; trial 1 sleeps 100, then 150; trial 2
                    // sleeps 150, then 225; trial 3 sleeps 225, then 337.5 becomes 337.
                    backoff *= backoff_factor;
                    // Caps the wait only when max_backoff is positive. In the trace above, 337
                    // exceeds 300, so every later wait is 300.
                    if ((max_backoff > 0) && (backoff > max_backoff)) { backoff = max_backoff; }
                }
            }
            // Reached only through the CommunicationException path, since the other paths return
            // or throw out of the loop.
            ++trial;
        }

        // The loop leaves only by returning or throwing. This line is here because the compiler
        // needs a return after a loop whose condition is not a constant.
        return null;
    }

    /**
     * Forwards unbind(String) through the retry loop.
     */
    public void unbind(String name) throws NamingException {
        tryit(UNBIND_S, name);
    }

    /**
     * Name-based unbind, index UNBIND_N.
     */
    public void unbind(Name name) throws NamingException {
        tryit(UNBIND_N, name);
    }



    /**
     * Source of replacement delegates, called by the constructor and by tryit whenever delegate is
     * null.
     */
    private DirContextGenerator delegateGenerator;
    /**
     * The context that calls go to. tryit sets it to null on a communication failure and refills
     * it on the next pass, always under the instance lock.
     */
    private DirContext delegate;
    /**
     * Negative means unlimited passes; n means n + 1 passes at most.
     */
    private int retries;
    /**
     * First real wait in milliseconds, at least 1 after the constructor's clamp.
     */
    private long initial_backoff;
    /**
     * At least 1.0 after the constructor's clamp, so the wait never decreases between sleeps.
     */
    private double backoff_factor;
    /**
     * Upper bound on the wait in milliseconds; zero or negative turns the cap off.
     */
    private long max_backoff;
}
