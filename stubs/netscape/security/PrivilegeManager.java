/*
 * Stand-in for netscape.security.PrivilegeManager, the privilege API of the
 * Netscape browser JVM, which cannot be had. Outside a browser there is no
 * privilege to ask for: enablePrivilege does nothing.
 */
package netscape.security;

public class PrivilegeManager {

    public static void enablePrivilege(String target) {
    }
}
