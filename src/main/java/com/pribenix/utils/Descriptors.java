package com.pribenix.utils;

import java.beans.MethodDescriptor;
import java.lang.reflect.Method;

/**
 * Utility methods for creating Descriptors of various types.
 *
 */
public class Descriptors {
    private Descriptors() {} // Not user-instantiable

    /**
     * Create a MethodDescriptor for a method, with its display-name set.
     */
    public static MethodDescriptor getMethodDescriptor(Method method, String displayName) {
	// The descriptor's name comes from the method. The display name changes only what tools show.
	MethodDescriptor desc = new MethodDescriptor(method);
	desc.setDisplayName(displayName);
	return desc;
    }
}
