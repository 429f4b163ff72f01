package com.pribenix.utils;

/**
 * Version of the Pribenix Toolkit SDK.
 */

public class Version {

    /**
     * Not final, so code in this package may reassign them; each getter returns the current value.
     */
    static String VERSION   = "2.0.2";
    static String PRODUCT   = "Pribenix Toolkit";
    static String COPYRIGHT = "2001";
    static String CORPORATION = "Example Software Ltd.";

    public static final String getCopyright() {
        // Years and corporation fill the pattern's parameters in that order.
        return UtilsLogFacility.getString("Utils_Copyright",
                                new Object[] {getCopyrightYears(),
                                getCorporation()});
    }

    public static final String getCopyrightYears() {
        return COPYRIGHT;
    }

    public static final String getCorporation() {
        return CORPORATION;
    }

    public static final String getDisplayString() {
        return UtilsLogFacility.getString("Utils_Version", new Object[] {getProductName(),getProductVersion()});
    }

    public static final String getProductName() {
        return PRODUCT;
    }

    public static final String getProductVersion() {
        return VERSION;
    }

    public static void main(String[] argv) {
        System.out.println(getDisplayString());
    }

}
