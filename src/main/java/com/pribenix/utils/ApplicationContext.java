package com.pribenix.utils;

/**
 * This class describes the Java virtual machine the toolkit runs in: an
 * applet in a Netscape or Microsoft browser, or an application.
 */
public class ApplicationContext {

    private ApplicationContext() {
    }

    /**
     * Returns true when running as an applet inside a browser.
     */
    public static boolean isApplet() {

        return isNetscape() || isMicrosoft();
    }

    /**
     * Returns true when running in the Netscape browser JVM.
     */
    public static boolean isNetscape() {

        return vendor().startsWith("netscape");
    }

    /**
     * Returns true when running in the Microsoft JVM.
     */
    public static boolean isMicrosoft() {

        return vendor().startsWith("microsoft");
    }

    private static String vendor() {

        return System.getProperty("java.vendor", "").toLowerCase();
    }
}
