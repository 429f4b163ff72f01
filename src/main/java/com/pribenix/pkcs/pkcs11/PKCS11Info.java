package com.pribenix.pkcs.pkcs11;

import com.pribenix.utils.StringUtils;

/**
 * Instances of this class represent the result of a PKCS11.getInfo
 * method.
 */
public class PKCS11Info {
    private int cryptokiVersion;
    private String manufacturerID;
    /**
     * Kept and returned by flags(), but not included in toString.
     */
    private long flags;
    private String libraryDescription;
    private int libraryVersion;

    /**
     * Values are stored as given, without validation.
     */
    public PKCS11Info(int cryptokiVersion,
                      String manufacturerID,
                      long flags,
                      String libraryDescription,
                      int libraryVersion)
    {
        this.cryptokiVersion = cryptokiVersion;
        this.manufacturerID = manufacturerID;
        this.flags = flags;
        this.libraryDescription = libraryDescription;
        this.libraryVersion = libraryVersion;
    }

    /**
     * Returns the Cryptoki (PKCS#11) version number, major version
     * in the high byte and minor version in the low byte.
     * @return The version number.
     */
    public int cryptokiVersion() {
        return cryptokiVersion;
    }

    /**
     * Returns the library flags.
     * @return The flags.
     */
    public long flags() {
        return flags;
    }

    /**
     * Returns a description of the PKCS#11 Library.
     * @return The description.
     */
    public String libraryDescription() {
        return libraryDescription;
    }

    /**
     * Returns the manufacturer identifier for the PKCS#11 library.
     * @return The manufacturer identifier.
     */
    public String manufacturerID() {
        return manufacturerID;
    }

    /**
     * Returns a multi-line description of the PKCS11 library information.
     *
     * @return The description string.
     */
    public String toString() {
        // The high byte is the major version and the low byte the minor, so 0x020B prints "2.11".
        // Bits above the lowest 16 stay in the major part.
        int cryptokiMajor = cryptokiVersion >> 8;
        int cryptokiMinor = cryptokiVersion &  0x00FF;
        int libraryMajor = libraryVersion >> 8;
        int libraryMinor = libraryVersion & 0x00FF;
        String nl = StringUtils.NL;
        String tab = "\t";
        StringBuffer buf = new StringBuffer();
        buf.append("PKCS11Info:").append(nl);
        buf.append(tab).append("Cryptoki Version:").append(tab).append(cryptokiMajor);
        buf.append('.').append(cryptokiMinor).append(nl);
        buf.append(tab).append("Manufacturer:").append(tab).append(tab).append(manufacturerID).append(nl);
        buf.append(tab).append("Library:").append(tab).append(tab).append(libraryDescription).append(nl);
        buf.append(tab).append("Library Version:").append(tab).append(tab);
        buf.append(libraryMajor).append('.').append(libraryMinor).append(nl);
        return buf.toString();
    }
}
