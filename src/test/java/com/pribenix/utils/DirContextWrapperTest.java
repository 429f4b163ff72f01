/*
 * Runs DirContextWrapper against an in-memory LDAP server on loopback, started fresh before each
 * test with a domain entry and one person entry. The generator builds a new JNDI context on each
 * call and counts its calls. The tests break the server's connections and check whether the
 * wrapper recovers, and how many contexts it created while doing so.
 */
package com.pribenix.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/** DirContextWrapper against an in-memory LDAP server on loopback. */
class DirContextWrapperTest {

    private InMemoryDirectoryServer server;
    /**
     * generated counts generator calls. port is set only after the server starts listening.
     */
    private int generated, port;

    /**
     * The lambda reads port when it is called, not when it is created, so it uses the port
     * assigned in startServer.
     */
    private final DirContextGenerator generator = () -> {
        generated++;
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://localhost:" + port);
        return new InitialDirContext(env);
    };

    @BeforeEach
    void startServer() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the system choose a free port, which getListenPort reads back once listening
        // starts.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(cfg);
        server.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        server.add("dn: cn=alice,dc=example,dc=com", "objectClass: person", "cn: alice", "sn: Smith");
        server.startListening();
        port = server.getListenPort();
    }

    @AfterEach
    void stopServer() {
        server.shutDown(true);
    }

    @Test
    void retriesOnBrokenConnection() throws Exception {
        DirContext ctx = new DirContextWrapper(generator, 2, 1, 2.0, 10);
        assertEquals("Smith", ctx.getAttributes("cn=alice,dc=example,dc=com").get("sn").get());
        // Closing all connections on the server side makes the wrapper's existing context fail on
        // its next request.
        server.closeAllConnections(false);
        Thread.sleep(300); // the client sees the close before it sends again
        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        NamingEnumeration res = ctx.search("dc=example,dc=com", "(sn=Smith)", sc);
        assertTrue(res.hasMore());
        assertEquals("cn=alice", ((javax.naming.directory.SearchResult) res.next()).getName());
        // Two contexts in total means the first one plus exactly one made after the broken
        // connection.
        assertEquals(2, generated);
        ctx.close();
    }

    @Test
    void givesUpAfterRetries() throws Exception {
        DirContext ctx = new DirContextWrapper(generator, 1, 1, 2.0, 10);
        server.closeAllConnections(false);
        Thread.sleep(300); // the client sees the close before it sends again
        // The server is now gone, so a new context cannot connect either, and the NamingException
        // reaches the caller.
        server.shutDown(true);
        assertThrows(javax.naming.NamingException.class, () -> ctx.lookup("cn=alice,dc=example,dc=com"));
        // Two generator calls: the first context and one more attempt after the failure.
        assertEquals(2, generated);
    }
}
