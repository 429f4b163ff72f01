/*
 * Stand-in for com.ms.security.PermissionID of the Microsoft browser JVM,
 * which cannot be had: the type of PolicyEngine.assertPermission's argument,
 * and the permissions that MicrosoftSystemAccess asserts.
 */
package com.ms.security;

public class PermissionID {

    public static final PermissionID SYSTEM = new PermissionID();
    public static final PermissionID FILEIO = new PermissionID();
    public static final PermissionID PROPERTY = new PermissionID();
}
