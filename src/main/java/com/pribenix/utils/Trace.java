/*
 * Prints the current call stack by building a throwaway Throwable and printing its trace to
 * standard error, a PrintStream or a PrintWriter.
 */
package com.pribenix.utils;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Prints the current call stack.
 */

public class Trace {

    private Trace() {

    }
    
    public static void trace() {
        new Throwable("Trace").printStackTrace();
    }

    public static void trace(PrintStream stream) {
        new Throwable("Trace").printStackTrace(stream);
    }

    public static void trace(PrintWriter stream) {
        new Throwable("Trace").printStackTrace(stream);
    }
}
