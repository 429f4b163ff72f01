package com.pribenix.pkix.attributecertificate;

/**
 * This public interface allows the use of certain variables elsewhere in the
 * package without the use of environment variables or System.getProperty()
 * methods.
 */
public interface ACPackage {
    /**
     * Version for explicit tagging used throughout the library
     * classes.
     */
    final static boolean EXPLICIT = true;
}
