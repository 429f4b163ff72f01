package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11;
import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mgmt;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.PKCS11Slot;
import com.pribenix.pkcs.pkcs11.nat.NativePKCS11;
import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StreamUtils;
import com.pribenix.utils.SystemAccess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Abstract base of the PKCS#11 JCA provider. The static block loads the configuration once per
 * defining class loader. Algorithm entries are added lazily, on the first get or keys call once a
 * token is present.
 */
public abstract class PribenixCryptoki extends Provider {

  // System property naming the location of the provider configuration.

  private static final String PROP_LOC = "pribenix.pkcs11.jce.config";

  // Default location of the properties describing this provider.

  private static final String PROPERTIES =
      "com/pribenix/config/pkcs11/jce.cfg";

  // Other property names

  private static final String SEED_LEN =
      "pribenix.pkcs11.jce.seedLength";

  // whether to use EC point compression where applicable
  private static final String EC_PT_COMP =
      "pribenix.pkcs11.jce.use-ec-point-compression";

  private static final String LIBRARY =
      "pribenix.pkcs11.jce.library";

  private static final String PIN =
      "pribenix.pkcs11.jce.userPin";

  // package of the classes the slot class loader defines itself.

  private static final String THIS_PACKAGE =
      "com.pribenix.pkcs.pkcs11.jce.";

  // pribenix.pkcs11.jce.securityAlgorithms property - value name.

  private static final String MAP_LOCATION =
      "pribenix.pkcs11.jce.securityAlgorithms";

  private static final String DEF_MAP_LOC =
      "com/pribenix/config/pkcs11/algorithms.map";

  // Mapping attribute names of algorithm support tables.
  private static final String MECH_TYPE = "MECHANISM_TYPE";
  private static final String MECH_FLAG = "MECHANISM_FLAG";
  private static final String TEST_METH = "isSupported";

  private static final String PROVIDER_NAME = "PribenixCryptoki";

  private static final double VERSION = 1.0;

  private static final String INFO = "PKCS#11 based JCA/JCE provider";

  private static Parameters algMap;

  private static Parameters params = new Parameters();

  private static String library = null;

  private static String defPin = null;

  private static int defSeedLength = 30;

  private static boolean defUsePtComp = false;

  static { // loads the provider parameters and the algorithm map

    // Failures in this block are logged and never thrown, so the class still loads and the field
    // defaults stay in force.
    String propertiesLocation;
    {
      /*
       * Try to get the location of jce properties from the system
       * properties, or use the default location
       */
      propertiesLocation = PROPERTIES;
      try {
        propertiesLocation = SystemAccess.getSystemAccess().getProperty(
            PROP_LOC, PROPERTIES);
      } catch (SecurityException ex) {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            5, ex);
      }
    }

    try { // Load the parameters for this provider.

      InputStream inputStream
          = ApplicationUtils.getResource(propertiesLocation);

      if (inputStream == null) {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            3,
            "TC_PropsNotFound", new Object[] {propertiesLocation});
      } else {
        // loaded parameters

        Properties properties = new Parameters();

        properties.load(inputStream);

        inputStream.close();

        // Create the params object.

        params = new Parameters(properties);

        // The JVM system properties are written out and fed to params after the file, so -D
        // settings reach the same lookups as the file entries.
        ByteArrayOutputStream properties2 =
            new ByteArrayOutputStream(1000);

        System.getProperties().save(properties2, "");

        params.load(properties2.toByteArray());

        // Each lookup falls back to the field's current value: library null, PIN null, seed length
        // 30, no point compression.
        library = params.getStringProperty(LIBRARY, library);

        defPin = params.getStringProperty(PIN, defPin);

        defSeedLength = params.getIntProperty(SEED_LEN, defSeedLength);

        defUsePtComp = params.getBooleanProperty(EC_PT_COMP,
              defUsePtComp);
      }
    } catch (Throwable ex) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2,
          "TC_ErrLoadProps", new Object[] {propertiesLocation});

      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2, ex);
    }

    // algMap is never null, so setupAlgList only finds an empty map when the map resource is
    // missing or broken.
    algMap = new Parameters();

    String algorithmsLocation;
    {
      // Try to get the location of algorithm properties from
      // the system properties,
      // or use the default location
      algorithmsLocation = DEF_MAP_LOC;
      try {
        algorithmsLocation = SystemAccess.getSystemAccess().getProperty(
                MAP_LOCATION, DEF_MAP_LOC);
      } catch (SecurityException ex) {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            5, ex);
      }
    }

    try {
      InputStream inputStream
          = ApplicationUtils.getResource(algorithmsLocation);
      if (inputStream == null) {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            2,
            "TC_NoAlgorithmMap", new Object[] {algorithmsLocation});
      } else {
        ((Properties) algMap).load(inputStream);
        inputStream.close();
      }
    } catch (Throwable ex) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2,
          "TC_AlgorithmMapErr", new Object[] {algorithmsLocation});

      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2, ex);
    }
  }

  /**
   * Stays null when no PIN is configured; getSession then calls login with a null PIN.
   */
  private char[] pin = null;

  private PKCS11Mgmt pkcs11Mgmt;

  private int seedLength = 30;

  private boolean usePtComp = false;

  /**
   * Set only at the end of a complete setupAlgList. It stays false while no token is present or
   * setup throws, so the next get or keys call retries.
   */
  private boolean algsAreSetup = false;

  /**
   * Cached Class handles, filled on first use by classForName inside expressions.
   */
  static Class slotProviderClass;
  static Class stringClass;
  static Class mgmtClass;
  static Class providerClass;

  /**
   * Create a PribenixCryptoki object on the configured native
   * PKCS#11 library.
   * @throws PKCS11Exception if construction of initialization fails.
   */
  protected PribenixCryptoki() throws PKCS11Exception {
    super(PROVIDER_NAME, VERSION, INFO);

    // Initialize the package.

    NativePKCS11 pkcs11 = null;

    // Initialize the PKCS11 intrface

    try {
      // library is null when the configuration names none; the log below then reports
      // "<default-lib>".
      pkcs11 = NativePKCS11.getInstance(library);
    } catch (UnsatisfiedLinkError ex) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2, "TC_CantLoadLib",
          new Object[] {
            (library != null)
              ? library
              : "<default-lib>"});

      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2, ex);

      // The link error becomes a checked PKCS11Exception, so callers deal with one failure type.
      throw new PKCS11Exception(ex.toString());
    }

    // An empty suffix makes initVars read the unsuffixed property names.
    init(new PKCS11Mgmt(pkcs11), "");
  }

  /**
   * Create And return a PribenixCryptoki object from a specified set
   * of parameters.
   * @param providerName name of the calling provider
   * @param pkcs11Mgmt the PKCS11 to used by this provider
   * @param nameSuffix a String suffix for this factory's parameter
   *        list
   * @throws PKCS11Exception if failure occurrs
   */
  protected PribenixCryptoki(String providerName,
      PKCS11Mgmt pkcs11Mgmt, String nameSuffix)
      throws PKCS11Exception {

    super(providerName, VERSION, INFO);
    init(pkcs11Mgmt, nameSuffix);
  }

  /**
   * Turns the checked ClassNotFoundException into an Error, so the lookup can sit inside the
   * conditional expressions that fill the cached Class fields.
   */
  static Class classForName(String className) {
    try {
      // throws (ClassNotFound)
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Walks up from cls to Object and returns the first declared field of that name, of any access.
   * If no class declares it, the exception from Object's lookup is rethrown.
   */
  private static final Field findField(Class cls, String fieldName)
        throws NoSuchFieldException {
    // throws (NoSuchFieldException)

    for (;;) {
      try {
        return cls.getDeclaredField(fieldName);
      } catch (NoSuchFieldException ex) {
        cls = cls.getSuperclass();

        if (cls == null) {
          throw ex;
        }
      }
    }
  }

  /**
   * Collects every no-argument method of that name declared along the hierarchy, subclass first.
   * supported invokes them with a null target, so they must be static.
   */
  private static final Method[] findMethods(Class cls,
      String methodName) {
    final Vector methods = new Vector();
    final Class[] params = new Class[0];

    for (; cls != null; cls = cls.getSuperclass()) {
      try {
        methods.addElement(cls.getDeclaredMethod(methodName, params));
      } catch (NoSuchMethodException ex) {
        // not declared on this class
      }
    }

    Method[] method = new Method[methods.size()];

    methods.copyInto(method);

    return method;

  }

  /**
   * JCA lookups go through get and keys, so these overrides fill the algorithm entries before the
   * first lookup.
   */
  public Object get(Object key) {
    updateAlgList();
    return super.get(key);
  }

  /**
   * Utility method to get/set provider's PKCS11Mgmt object.
   * @returns the PKCS#11 object for this provider.
   */
  public final PKCS11Mgmt getMgmt() {
    return pkcs11Mgmt;
  }

  /** @returns a provider-specified seed length for RNG seeding operations. */
  protected int getSeedLength() {
    return seedLength;
  }

  /**
   * Get a PKCS11Session object for this provider.
   *
   * @throws PKCS11Exception if an exception occurred while obtaining
   *          the session.
   */
  public final synchronized PKCS11Session getSession()
      throws PKCS11Exception {

    // The session comes from the pool and is not released here; the caller must hand it back
    // through releaseSession.
    final PKCS11Session session = (PKCS11Session) pkcs11Mgmt
        .getSession();

    session.getInfo().state();

    // Login happens only for a session in a public state, so a session that is already logged in
    // is reused as it is.
    if (!loggedIn(session)) {
      session.login(false, pin);
    }

    return session;
  }

  // Common provider initialization.

  private void init(PKCS11Mgmt pkcs11Mgmt, String nameSuffix)
      throws PKCS11Exception {

    this.pkcs11Mgmt = pkcs11Mgmt;

    // initialize the provider's variables, taking suffix into account
    initVars(nameSuffix);
  }

  // Initialize providers variables from provider parameters, using
  // provided suffix.

  private void initVars(String suffix) {

    // Set up the default User PIN for login, if any.

    String pinString = params.getStringProperty(PIN + suffix, defPin);

    if (pinString != null) {
      pin = pinString.toCharArray();
    }

    // Setup the default Random Number Seed Length, if any.

    seedLength = params
        .getIntProperty(SEED_LEN + suffix, defSeedLength);

    usePtComp = params.getBooleanProperty(EC_PT_COMP + suffix, defUsePtComp);
  }

  public final synchronized boolean isLoggedIn()
      throws PKCS11Exception {

    // The finally block returns the session to the pool even when the state query throws.
    final PKCS11Session session = (PKCS11Session) pkcs11Mgmt
        .getSession();

    try {
      return loggedIn(session);
    } finally {
      pkcs11Mgmt.releaseSession(session);
    }
  }

  public Enumeration keys() {
    updateAlgList();
    return super.keys();
  }

  /**
   * Any state other than 0 or 2 counts as logged in.
   */
  private static final boolean loggedIn(PKCS11Session session)
      throws PKCS11Exception {

    final int state = session.getInfo().state();

    // 0 and 2 are the read-only and read/write public session states
    return (state != 0
          && state != 2);
  }

  /**
   * Login to this provider/slot with the given PIN.
   * @param pin PIN used for login
   */
  public final synchronized void login(char[] pin)
      throws PKCS11Exception {
    pkcs11Mgmt.login(pin);
  }

  /** Logout of this slot/provider */
  public final synchronized void logout()
      throws PKCS11Exception {
    pkcs11Mgmt.logout();
  }

  /**
   * Release a PKCS11Session object back to the session pool.
   * @param session the PKCS11Session to be returned
   */
  public final void releaseSession(PKCS11Session session) {
    pkcs11Mgmt.releaseSession(session);
  }

  /**
   * @param session an open Session or null.  If null, a session is
   *        obtained and released again.
   * @param rand the SecureRandom to seed.
   */
  protected final void seedRNG(PKCS11Session session,
      SecureRandom rand) {
    // A null generator is a no-op: no session is taken and nothing is seeded.
    if (rand == null) {
      return;
    }

    // Draws seedLength bytes from rand and passes them to the token, by default 30 bytes. A
    // negative configured length throws NegativeArraySizeException here.
    int len = getSeedLength();
    byte[] randBytes = new byte[len];
    boolean sessionOpened = false;

    rand.nextBytes(randBytes);

    try {
      // sessionOpened ends up true only for a caller-supplied session. Only a session fetched here
      // is released in the finally block.
      if (session == null) {
        session = getSession();
      } else {
        sessionOpened = true;
      }

      session.seedRandom(randBytes, 0, randBytes.length);
    } catch (PKCS11Exception ex) {
      // 288 and 289: seeding not supported or no RNG on the token
      if ((ex.getCode() != PKCS11Exception.RANDOM_SEED_NOT_SUPPORTED)
          && (ex.getCode()
                != PKCS11Exception.RANDOM_NO_RNG)) {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            2, ex);
        throw new RuntimeException(ex.getMessage());
      }
    } finally {
      if (!sessionOpened) {
        releaseSession(session);
      }
    }
  }

  /**
   * Each algMap entry maps a JCA property key to an engine class name. The key is published only
   * when supported accepts that class for this slot.
   */
  protected final void setupAlgList() throws PKCS11Exception {
    String key;

    // Obtain the mechanism list of the slot which
    // this pkcs11 sees.

    PKCS11Slot slot = pkcs11Mgmt.getSlot();
    int[] mechanisms = slot.getMechanismList();
    Enumeration enumeration = ((Hashtable) algMap).keys();

    while (enumeration.hasMoreElements()) {
      key = (String) enumeration.nextElement();

      String className = (String) ((Hashtable) algMap).get(key);

      if (supported(className, slot, mechanisms)) {
        put(key, className);
      } else {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            6,
            "TC_AlgNotSup", new Object[] {key});
      }
    }

    algsAreSetup = true;
  }

  /**
   * Registers one provider per slot, named PribenixCryptoki#i. The suffix #i lets per-slot
   * settings such as pribenix.pkcs11.jce.userPin#0 override the shared ones. A failure on one slot
   * is logged, and the remaining slots are still set up.
   */
  protected static final synchronized void setupSlotProviders(
      PKCS11 pkcs11) throws PKCS11Exception {

    final PKCS11Slot[] slots = pkcs11.getSlotList(false);
    PKCS11Mgmt slotMgmt;
    int slotCount = slots.length;

    for (int i = 0; i < slotCount; i++) {
      Provider slotProvider;
      // A fresh loader per slot gives each slot its own copy of PribenixCryptokiSlot, and with it
      // a separate static provider field.
      ClassLoader slotPCL = new SlotProviderClassLoader();

      slotMgmt = new PKCS11Mgmt(pkcs11, slots[i]);

      try {

        // Loading by name through slotPCL makes that loader define the class instead of reusing
        // the copy already loaded here.
        final Class sProvCls = slotPCL.loadClass(
              ((slotProviderClass != null) ? slotProviderClass
                  : (slotProviderClass = classForName(THIS_PACKAGE
                    + "PribenixCryptokiSlot"))).getName()
            );

        // PKCS11Mgmt and String lie outside THIS_PACKAGE, so the slot loader delegates for them.
        // The constructor's parameter types then match the classes looked up here.
        Constructor constructor = sProvCls.getDeclaredConstructor(
            new Class[] {
              stringClass != null ? stringClass :
                  (stringClass = classForName("java.lang.String")),
              mgmtClass != null ? mgmtClass :
                  (mgmtClass = classForName(
                  "com.pribenix.pkcs.pkcs11.PKCS11Mgmt")),
              stringClass != null ? stringClass :
                  (stringClass = classForName("java.lang.String"))}
            );

        slotProvider = (Provider) constructor.newInstance(
              new Object[] {
                PROVIDER_NAME + "#" + i,
                slotMgmt,
                "#" + i
              }
            );

        Security.addProvider(slotProvider);
      } catch (Exception ex) {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            2, ex);
      }
    }
  }

  /**
   * A class passes only if every isSupported method returns true. At least one of its
   * MECHANISM_TYPE values must also be in the slot's list with all MECHANISM_FLAG bits set.
   * Example: a flag mask of 0x300 needs both bits 0x100 and 0x200. A class lacking either field is
   * accepted.
   */
  private static final boolean supported(String className,
        PKCS11Slot slot, int[] mechanisms) {

    Class tmp;
    Field field;
    int mechImpl;
    int[] mechs;
    Method[] methods;
    final Object[] params = new Object[0];

    try {
      // throws (NoSuchMethodException, ClassNotFound,
      //         IllegalAccessException, InvocationTargetException)
      tmp = Class.forName(className);
      methods = findMethods(tmp, TEST_METH);

      for (int i = 0; i < methods.length; i++) {
        // (IllegalAccessException,
        // InvocationTargetException)
        if (!((Boolean) methods[i].invoke(null, params))
            .booleanValue()) {
          return false;
        }
      }

      // throws (NoSuchFieldException)
      field = findField(tmp, MECH_TYPE);

      // throws (IllegalAccessException)
      mechs = (int[]) field.get(null);

      // throws (NoSuchFieldException)
      field = findField(tmp, MECH_FLAG);

      // throws (IllegalAccessException)
      mechImpl = field.getInt(null);

      for (int i = 0; i < mechs.length; i++) {
        int mech = mechs[i];

        for (int j = 0; j < mechanisms.length; j++) {
          if (mechanisms[j] == mech) {
            if ((slot.getMechanismInfo(mech).flags() & mechImpl)
                == mechImpl) {
              return true;
            } else {
              // The mechanism is present but lacks the required flags, so the next mechanism in
              // the class's list is tried.
              break;
            }
          }
        }
      }

      return false;

    } catch (NoSuchFieldException ex) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          6,
          "TC_NoSuchField",
          new Object[] {className, MECH_TYPE, MECH_FLAG});

      // A class without the mechanism fields is treated as supported after the log entry.
      return true;
    } catch (Throwable t) {
      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2,
          "TC_ErrCheckClass", new Object[] {className});

      StaticLog.write(PKCS11JCELogFacility.getFacility(),
          2, t);
    }

    return false;
  }

  /**
   * Without a token the method returns with algsAreSetup still false, so the provider stays empty
   * until a token appears.
   */
  private final void updateAlgList() {
    if (!algsAreSetup) {
      try {
        // flag 1: token present
        if ((pkcs11Mgmt.getSlot().getInfo().flags()
            & 1) == 0) {
          // If no token, then do not update provider.
          return;
        }

        setupAlgList();
      } catch (PKCS11Exception ex) {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            2, ex);
        // get and keys cannot throw checked exceptions, so a PKCS#11 error surfaces unchecked.
        throw new RuntimeException(ex.toString());
      }
    }
  }

  // Utility method to determine whether to use EC point
  // compression where applicable.

  protected boolean usePointCompression() {
    return usePtComp;
  }

  /**
   * SlotProviderClassLoader.
   */
  private static class SlotProviderClassLoader extends ClassLoader {
    /**
     * Existing, readable class path entries, captured once per JVM in class path order.
     */
    private static final Vector classpath = new Vector();
    private final Hashtable classCache = new Hashtable();
    /**
     * Lookups delegate to the loader of this class when there is one. The superclass parent set by
     * super() is the system loader.
     */
    private final ClassLoader parent = this.getClass().getClassLoader();

    static {
      SystemAccess system = SystemAccess.getSystemAccess();

      String cp = system.getProperty("java.class.path"); // (SecurityException)

      if (cp == null) {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            2,
            "TC_SysCPNull");
        cp = ".";
      }

      StringTokenizer stringTokenizer
          = new StringTokenizer(cp, File.pathSeparator);

      while (stringTokenizer.hasMoreTokens()) {
        File file = new File(stringTokenizer.nextToken());

        // (SecurityException) Best guess, not guaranteed to
        // be accurate.
        if (file.exists() && file.canRead()) {
          classpath.addElement(file);
        }
      }
    }

    SlotProviderClassLoader() {
      super();
    }

    public URL getResource(String name) {
      return (parent != null)
          ? parent.getResource(name)
          : ClassLoader.getSystemResource(name);
    }

    public InputStream getResourceAsStream(String name) {
      return (parent != null)
          ? parent.getResourceAsStream(name)
          : ClassLoader.getSystemResourceAsStream(name);
    }

    /**
     * Only classes directly in THIS_PACKAGE are defined here. For example,
     * com.pribenix.pkcs.pkcs11.jce.PribenixCryptokiSlot qualifies, while a subpackage class or
     * PribenixCryptoki itself does not. The shared base class and its static configuration
     * therefore stay common to all slots.
     */
    protected synchronized Class loadClass(String name,
        boolean resolve) throws ClassNotFoundException {

      // lookup in the cache first
      Class clazz = (Class) classCache.get(name);
      final boolean cached = (clazz != null);
      if (clazz == null) {
        if (name.startsWith(PribenixCryptoki.THIS_PACKAGE)
            && name.indexOf('.',
               PribenixCryptoki.THIS_PACKAGE.length()) < 0
            && !name.equals(((providerClass != null)
                ? providerClass
                : (providerClass = classForName(
                    "com.pribenix.pkcs.pkcs11.jce"
                    + ".PribenixCryptoki"))).getName())) {

          // Classes directly in this package, except PribenixCryptoki
          // itself, are defined by this loader.
          byte[] clazzBytes = null;

          try {
            // The class bytes are looked up in the parent loader first, then in the system
            // resources, then by scanning the class path.
            String resourceName = name.replace('.', '/') + ".class";
            InputStream inputStream = null;

            if (parent != null) {
              inputStream
                  = parent.getResourceAsStream(resourceName);
            }

            if (inputStream == null) {
              inputStream = ClassLoader
                  .getSystemResourceAsStream(resourceName);
            }

            if (inputStream == null) { // (IOException)
              inputStream = loadFromCP(resourceName);
            }

            if (inputStream != null) {
              clazzBytes = StreamUtils.readAll(inputStream);
              inputStream.close();

              clazz = defineClass(name, clazzBytes, 0,
                  clazzBytes.length);
            }
          } catch (IOException ex) {
            StaticLog.write(
                PKCS11JCELogFacility.getFacility(),
                2, ex);
          }
        }
        // Names outside the package, or class bytes that were not found, fall back to the system
        // class loader.
        if (clazz == null) {
          clazz = findSystemClass(name);
        }
      }

      // Every result is cached. Defining the same name twice in one loader would throw
      // LinkageError.
      if (!cached) {
        classCache.put(name, clazz);
      }

      if (resolve) {
        resolveClass(clazz);
      }

      return clazz;
    }

    /**
     * The first class path entry that holds the resource wins; the result is null when none does.
     */
    private static InputStream loadFromCP(String name) {
      InputStream stream = null;
      Enumeration stenum = classpath.elements();

      while (stenum.hasMoreElements()) {
        File file = (File) stenum.nextElement();

        if (file.isDirectory()) {
          stream = loadResourceFromDirectory(file, name);
        } else {
          stream = loadResourceFromZipfile(file, name);
        }

        if (stream != null) {
          break;
        }
      }

      return stream;
    }

    /*
     * Load a class from a directory
     */
    private static final InputStream loadResourceFromDirectory(
        File directory, String name) {

      InputStream in = null;

      // Resource names use '/', so they are converted to the platform separator before being
      // resolved against the directory.
      name = name.replace('/', File.separatorChar);

      final File file = new File(directory, name);

      if (!file.exists()) {
        return in;
      }

      try { // (FileNotFoundException)
        in = new FileInputStream(file);
      } catch (FileNotFoundException ex) {
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            2, ex);
      }

      return in;
    }

    /*
     * Open the named entry of a zip or jar file, or return null if
     * it is not there.
     */
    private static final InputStream loadResourceFromZipfile(
           File file, String name) {
      ZipFile zipfile = null;
      InputStream in = null;

      // zip entries conatin class files that use slashes

      try { // open the zip file and find the entry

        // The returned entry stream reads through zipfile, so the archive is left open here.
        zipfile = new ZipFile(file);

        final ZipEntry entry = zipfile.getEntry(name);

        if (entry != null) {
          // return inputstream to define Class

          in = zipfile.getInputStream(entry);
        }

      } // (IOException)
      catch (IOException ex) {
        // An unreadable archive is logged and treated as not holding the entry, so loadFromCP
        // moves on to the next path entry.
        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            2,
            "TC_CorruptedZip",
            new Object[] {file.getAbsolutePath()});

        StaticLog.write(PKCS11JCELogFacility.getFacility(),
            2,
            ex);
      }

      return in;
    }
  }
}
