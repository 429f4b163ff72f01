/*
 * Stand-in for com.ms.security.PermissionID of the Microsoft browser JVM,
 * which cannot be had: the type of PolicyEngine.assertPermission's argument.
 */
package com.ms.security;

public class PermissionID {
}
