package sysview.zhiren.ldap.netscape;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.sdk.Entry;

import sysview.zhiren.ldap.LdapServer;

/**
 * Tests SvNetscapeLdap delete, move, rename and attribute deletion against a fresh LdapServer,
 * with an extra ou=Staff as a move target. One client instance per test is shared by all its
 * operations, and close ends its connection.
 */
class SvNetscapeLdapTest {
    static final String PEOPLE = "ou=People,o=example";
    LdapServer ds;
    SvNetscapeLdap l;

    @BeforeEach
    void start() throws Exception {
        ds = new LdapServer();
        ds.server.add("dn: ou=Staff,o=example", "objectClass: organizationalUnit", "ou: Staff");
        l = new SvNetscapeLdap("localhost", ds.port, LdapServer.ADMIN, LdapServer.PASSWORD);
    }

    @AfterEach
    void stop() {
        ds.server.shutDown(true);
    }

    @Test
    void deletesLeafAndSubtree() throws Exception {
        assertTrue(l.delete("uid=a," + PEOPLE));
        assertFalse(ds.exists("uid=a," + PEOPLE));
        // Deleting an entry that has children without the recursive flag fails with an
        // LDAPException and leaves the children in place.
        assertFalse(l.delete(PEOPLE));
        assertTrue(l.getErrorMsg().contains("LDAPException"), l.getErrorMsg());
        assertTrue(ds.exists("uid=b," + PEOPLE));
        assertTrue(l.delete(PEOPLE, true));
        assertFalse(ds.exists(PEOPLE) || ds.exists("uid=b," + PEOPLE));
    }

    @Test
    void movesEntryWithChildren() throws Exception {
        assertTrue(l.move(PEOPLE, "ou=Staff,o=example"));
        assertFalse(ds.exists(PEOPLE));
        assertEquals("Bob", ds.server.getEntry("uid=b,ou=People,ou=Staff,o=example").getAttributeValue("cn"));
        // countEntriesBelow includes the base, so ou=Staff, ou=People and three people make five.
        assertEquals(5, ds.server.countEntriesBelow("ou=Staff,o=example"));
    }

    @Test
    void movesMoreChildrenThanTheDefaultLimit() throws Exception {
        // device entries are allowed because schema checks are off.
        for (int i = 0; i < 1001; i++)
            ds.server.add("dn: cn=k" + i + ",ou=Staff,o=example", "objectClass: device", "cn: k" + i);
        assertTrue(l.move("ou=Staff,o=example", PEOPLE), l.getErrorMsg());
        // The 1001 children plus the moved ou=Staff make 1002 entries under the new location.
        assertEquals(1002, ds.server.countEntriesBelow("ou=Staff," + PEOPLE));
    }

    @Test
    void closesItsConnections() throws Exception {
        l.delete("uid=a," + PEOPLE);
        l.move("uid=b," + PEOPLE, "ou=Staff,o=example");
        l.modifyDn("uid=c," + PEOPLE, "uid=cc," + PEOPLE, false);
        l.modifyDelete("uid=none," + PEOPLE, "mail");
        // One connection stays open across several operations, including a failed one, until close
        // is called.
        assertEquals(1, ds.openClients());
        l.close();
        assertEquals(0, ds.openClients());
    }

    @Test
    void renamesInPlaceAndRebuildsSubtree() throws Exception {
        assertTrue(l.modifyDn("uid=a," + PEOPLE, "uid=aa," + PEOPLE, false));
        // Renaming in place replaces the RDN value, leaving only aa in uid.
        assertArrayEquals(new String[] {"aa"}, ds.server.getEntry("uid=aa," + PEOPLE).getAttributeValues("uid"));

        // With true, the entry is rebuilt under the new name and carries its children, including
        // the entry renamed above.
        assertTrue(l.modifyDn(PEOPLE, "ou=Persons,o=example", true), l.getErrorMsg());
        assertFalse(ds.exists(PEOPLE));
        assertArrayEquals(new String[] {"Persons"}, ds.server.getEntry("ou=Persons,o=example").getAttributeValues("ou"));
        assertTrue(ds.exists("uid=b,ou=Persons,o=example") && ds.exists("uid=aa,ou=Persons,o=example"));
    }

    @Test
    void deletesAttributesAllOrNothing() throws Exception {
        String dn = "uid=a," + PEOPLE;
        // title does not exist, so the whole deletion fails and mail stays.
        assertFalse(l.modifyDelete(dn, "mail,title"));
        Entry e = ds.server.getEntry(dn);
        assertTrue(e.hasAttribute("mail"));
        assertTrue(l.modifyDelete(dn, "mail,description"));
        e = ds.server.getEntry(dn);
        assertFalse(e.hasAttribute("mail") || e.hasAttribute("description"));
        assertFalse(l.modifyDelete("uid=none," + PEOPLE, "mail"));
    }
}
