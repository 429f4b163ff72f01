/*
 * Stand-in for com.ms.security.PolicyEngine, the permission API of the
 * Microsoft browser JVM, which cannot be had. Outside that JVM there is no
 * permission to assert: assertPermission does nothing.
 */
package com.ms.security;

public class PolicyEngine {

    public static void assertPermission(PermissionID id) {
    }
}
