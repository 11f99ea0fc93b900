/*
 * Runs an UnboundID in-memory directory for tests, seeded with o=example, ou=People and three
 * person entries, two of which share the surname Lee. Tests connect with ADMIN and PASSWORD on the
 * port it reports. They inspect or change entries through the public server field.
 */
package sysview.zhiren.ldap;

import java.nio.file.Files;
import java.nio.file.Path;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/** An in-memory LDAP server on a free port of localhost, base o=example, without schema checks. */
public class LdapServer {
    public static final String ADMIN = "cn=admin", PASSWORD = "secret";
    public final InMemoryDirectoryServer server;
    public final int port;

    public LdapServer() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("o=example");
        cfg.addAdditionalBindCredentials(ADMIN, PASSWORD);
        // Turning schema checking off lets tests store attributes and classes without schema
        // validation, such as aci values or device entries.
        cfg.setSchema(null);
        // Port 0 lets the system pick a free port; the real port is read back after listening
        // starts.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        server = new InMemoryDirectoryServer(cfg);
        server.startListening();
        port = server.getListenPort();
        server.add("dn: o=example", "objectClass: organization", "o: example");
        server.add("dn: ou=People,o=example", "objectClass: organizationalUnit", "ou: People");
        person("a", "Ann", "Lee");
        person("b", "Bob", "Chen");
        person("c", "Cid", "Lee");
    }

    public void person(String uid, String cn, String sn) throws Exception {
        server.add("dn: uid=" + uid + ",ou=People,o=example", "objectClass: person", "uid: " + uid,
                "cn: " + cn, "sn: " + sn, "mail: " + uid + "@example.org", "description: d");
    }

    public boolean exists(String dn) throws Exception {
        return server.getEntry(dn) != null;
    }

    /** Client sockets on this machine still connected to the server (Linux' /proc/net). */
    public int openClients() throws Exception {
        int n = 0;
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"})
            for (String line : Files.readAllLines(Path.of(table))) {
                // After splitting, col[2] is the remote address and col[3] the state, where 01
                // means ESTABLISHED. A row counts when its remote end is the server's port, so
                // only client-side sockets are counted. For example, port 389 matches the suffix
                // :0185. The header row fails both tests.
                String[] col = line.trim().split("\\s+");
                if (col[2].endsWith(String.format(":%04X", port)) && col[3].equals("01"))
                    n++;
            }
        return n;
    }
}
