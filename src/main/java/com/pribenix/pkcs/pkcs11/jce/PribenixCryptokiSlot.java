package com.pribenix.pkcs.pkcs11.jce;

import com.pribenix.pkcs.pkcs11.PKCS11Exception;
import com.pribenix.pkcs.pkcs11.PKCS11Mgmt;
import com.pribenix.pkcs.pkcs11.PKCS11Session;
import com.pribenix.pkcs.pkcs11.PKCS11Slot;

import java.security.SecureRandom;

/**
 * PribenixCryptokiSlot.
 * @invisible
 */
public final class PribenixCryptokiSlot
    extends PribenixCryptoki {

  //
  // We make sure there is only one instance of this class per class loader.
  //

  private static PribenixCryptokiSlot provider;

  // PribenixCryptokiSlots are constructed by PribenixCryptokis as
  // they are instantiated.

  /** Create and return a PribenixCryptokiSlot object
   * @throws PKCS11Exception if construction of provider fails
   */
  public PribenixCryptokiSlot()
        throws PKCS11Exception {

    // Only one instance is allowed per class loader. The slot providers created below are defined
    // by their own loaders, so their static provider field starts out null.
    synchronized (getClass()) {

      if (provider != null) {
        // NOTE: the overall effect of this is that there will be
        //       only one
        //       slot/factory object per class-loader here on out.

        throw
            new IllegalStateException(
                PKCS11JCELogFacility.getString("TC_TooManyInstances")
            );
      }

      // provider is set before setupAlgList runs, so it stays set even when the rest of the
      // constructor throws.
      provider = this;
    }

    // initialize security mappings on this lass

    setupAlgList();

    // register a provider for each slot

    setupSlotProviders(getMgmt().getPKCS11());
  }

  /** Create and return a PribenixCryptokiSlot object
   * @param providerName the name of the calling provider
   * @param pkcs11Mgmt the PKCS11Mgmt to be used by this provider
   * @param nameSuffix the String suffix for parameter names for this provider
   * @throws PKCS11Exception if failure occurrs
   */
  public PribenixCryptokiSlot(String providerName,
        PKCS11Mgmt pkcs11Mgmt, String nameSuffix)
        throws PKCS11Exception {

    // The superclass initialization runs before the singleton check, so a rejected second instance
    // has already read its settings.
    super(providerName, pkcs11Mgmt, nameSuffix);

    synchronized (getClass()) {

      if (provider != null) {
        // NOTE: the overall effect of this is that there will be
        //       only one
        //       slot/factory object per class-loader here on out.

        throw
            new IllegalStateException(
                PKCS11JCELogFacility.getString("TC_TooManyInstances")
            );
      }

      provider = this;
    }

    // initialize security mappings on this class, if the slot holds a token

    if (pkcs11Mgmt.getSlot().getInfo().tokenPresent()) {
      // Without a token, the algorithm entries are deferred until a get or keys call finds one.
      setupAlgList();
    }
  }

  /* Static accessors to allow slot providers to share the top-level
   * slot provider's engine classes. */

  /**
   * Return the slot to which this slot provider is attached.
   * @return the slot of this slot provider
   */
  static final PKCS11Slot getSlot() {

    // Every static accessor requires a constructed instance in this class loader. Each slot
    // loader's copy answers for its own slot.
    if (provider == null) {
      throw
          new IllegalStateException(
              PKCS11JCELogFacility.getString("TC_NotInitialized")
          );
    }

    return provider.getMgmt().getSlot();
  }

  /**
   * Return the provider-specified seed length for RNG seeding operations.
   * @return length of seed to be generated
   */
  static int getSlotSeedLength() {
    if (provider == null) {
      throw
          new IllegalStateException(
              PKCS11JCELogFacility.getString("TC_NotInitialized")
          );
    }

    return provider.getSeedLength();
  }

  /**
   * Get a PKCS11Session connected to this provider's slot.
   * @return PKCS11Session object on this provider's slot
   * @throws PKCS11Exception if an exception occurs while obtaining the session.
   */
  static final PKCS11Session getSlotSession()
      throws PKCS11Exception {

    if (provider == null) {
      throw
          new IllegalStateException(
              PKCS11JCELogFacility.getString("TC_NotInitialized")
          );
    }

    return provider.getSession();
  }

  /**
   * Release a PKCS11Session object for this provider back to the
   * session pool.
   * @param session the PKCS11Session object to be returned
   */
  static final void releaseSlotSession(PKCS11Session session) {

    if (provider == null) {
      throw
          new IllegalStateException(
              PKCS11JCELogFacility.getString("TC_NotInitialized")
          );
    }

    provider.releaseSession(session);
  }

  /**
   * Sends data to PKCS11 (to help generate the seed for a RNG).
   * @param session an open session or null.  If null, then a session
   *        is opened.
   * @param rand the SecureRandom to seed.
   */
  static final void seedSlotRNG(PKCS11Session session,
          SecureRandom rand) {

    if (provider == null) {
      throw new IllegalStateException(
                PKCS11JCELogFacility.getString("TC_NotInitialized")
            );
    }

    // A null session is fetched and released inside seedRNG; a caller's session is left open.
    provider.seedRNG(session, rand);
  }

  /**
   * Checks whether this provider is specified to use point
   * compression if worthwhile (shorter format).
   */
  static boolean usePointCompressionInSlot() {

    if (provider == null) {
      throw
          new IllegalStateException(
              PKCS11JCELogFacility.getString("TC_NotInitialized")
          );
    }

    return provider.usePointCompression();
  }
}
