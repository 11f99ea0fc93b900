package sysview.zhiren.ldap;

import static org.junit.jupiter.api.Assertions.*;

import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests SvLdap against a fresh LdapServer for each test. It covers scoped queries with filters,
 * sorting and row limits, moving through records and reading attributes, adds, modifications,
 * renames, aci parsing and Big5 storage. Each SvLdap is built with an encode mode of unicode or
 * big5. The column helper reads the records still left in the current result.
 */
class SvLdapTest {
    static final String PEOPLE = "ou=People,o=example";
    LdapServer ds;

    @BeforeEach
    void start() throws Exception {
        ds = new LdapServer();
    }

    @AfterEach
    void stop() {
        ds.server.shutDown(true);
    }

    SvLdap ldap(String encode) {
        return new SvLdap("localhost", ds.port, LdapServer.ADMIN, LdapServer.PASSWORD, encode);
    }

    static String column(SvLdap l, String attr) {
        StringBuilder sb = new StringBuilder();
        // next advances from wherever the cursor already is, so records read earlier are not
        // included.
        while (l.next())
            sb.append(l.getString(attr)).append(' ');
        return sb.toString().trim();
    }

    @Test
    void queriesWithScopeFilterAndMaxrows() {
        SvLdap l = ldap("unicode");
        assertTrue(l.query(PEOPLE, "cn", SvLdap.QUERYBASE));
        assertEquals(1, l.getRecordCount());
        assertTrue(l.query("o=example", "cn", SvLdap.QUERYSUBTREE));
        // A subtree search from the base counts o=example, ou=People and the three people, five in
        // all; base scope counts only the named entry.
        assertEquals(5, l.getRecordCount());
        // The filter sn=Lee matches Ann and Cid, and sorting by cn ascending puts Ann first.
        assertTrue(l.query(PEOPLE, "cn,mail", "(sn=Lee)", SvLdap.QUERYONELEVEL, "cn asc"));
        assertTrue(l.next());
        assertEquals("Ann", l.getString("cn"));
        // dn is answered as a pseudo-attribute holding the full entry name.
        assertEquals("uid=a," + PEOPLE, l.getString("dn"));
        assertArrayEquals(new String[] {"a@example.org"}, l.getStringArray("mail"));
        assertEquals("Ann", l.getObject("cn"));
        assertEquals("cn", l.getAttribute("cn").getID());
        // The record exposes three attributes although only cn and mail were requested.
        assertEquals(3, l.getAttributes().length);
        // sn was not requested, so reading it gives null and an error message naming it.
        assertNull(l.getString("sn"));
        assertTrue(l.getErrorMsg().contains("sn"));
        // Ann was already read, leaving only Cid.
        assertEquals("Cid", column(l, "cn"));
        l.setMaxrows(2);
        assertTrue(l.query(PEOPLE, "cn", SvLdap.QUERYONELEVEL));
        // Three children exist, and maxrows caps the result at two.
        assertEquals(2, l.getRecordCount());
        // A missing base fails with the no-such-node message.
        assertFalse(l.query("ou=None,o=example", "cn", SvLdap.QUERYONELEVEL));
        assertTrue(l.getErrorMsg().startsWith("沒有這個節點"));
    }

    @Test
    void sortsByKeysAndDnInBothModes() {
        for (String mode : new String[] {"unicode", "big5"}) {
            SvLdap l = ldap(mode);
            // Chen sorts before Lee, and within Lee a descending cn puts Cid before Ann.
            assertTrue(l.query(PEOPLE, "cn,sn", SvLdap.QUERYONELEVEL, "sn asc, cn desc"));
            assertEquals("Bob Cid Ann", column(l, "cn"), mode);
            assertTrue(l.query(PEOPLE, "cn,sn", SvLdap.QUERYONELEVEL, "sn desc, cn asc"));
            assertEquals("Ann Cid Bob", column(l, "cn"), mode);
            // A descending dn orders uid=c, uid=b, uid=a.
            assertTrue(l.query(PEOPLE, "cn", SvLdap.QUERYONELEVEL, "dn desc"));
            assertEquals("Cid Bob Ann", column(l, "cn"), mode);
        }
    }

    @Test
    void addsFromStringAndAttributes() throws Exception {
        SvLdap l = ldap("unicode");
        // In the attribute string, semicolons separate attributes and commas separate values,
        // which keep their order.
        assertTrue(l.add("uid=d," + PEOPLE, "objectClass=top,person;cn=Dan;sn=Wu"));
        assertArrayEquals(new String[] {"top", "person"}, ds.server.getEntry("uid=d," + PEOPLE).getAttributeValues("objectClass"));
        Attribute oc = new BasicAttribute("objectClass", "person");
        // Attribute objects and an attribute string combine into one entry.
        assertTrue(l.add("uid=e," + PEOPLE, "cn=Eve", new Attribute[] {oc, new BasicAttribute("sn", "Ho")}));
        assertEquals("Ho", ds.server.getEntry("uid=e," + PEOPLE).getAttributeValue("sn"));
        // Adding an existing dn fails with the already-exists message.
        assertFalse(l.add("uid=e," + PEOPLE, "cn=Eve;sn=Ho"));
        assertTrue(l.getErrorMsg().startsWith("這個 dn 已經存在"));
    }

    @Test
    void modifiesAndRenames() throws Exception {
        SvLdap l = ldap("unicode");
        String dn = "uid=a," + PEOPLE;
        assertTrue(l.modifyAdd(dn, "telephoneNumber=1,2;title=x"));
        assertTrue(l.modifyReplace(dn, "sn=Lin"));
        // Removing a value drops only 1 from telephoneNumber, while modifyDelete removes whole
        // attributes.
        assertTrue(l.modifyRemove(dn, new BasicAttribute("telephoneNumber", "1")));
        assertTrue(l.modifyDelete(dn, "mail,title"));
        com.unboundid.ldap.sdk.Entry e = ds.server.getEntry(dn);
        assertArrayEquals(new String[] {"2"}, e.getAttributeValues("telephoneNumber"));
        assertEquals("Lin", e.getAttributeValue("sn"));
        assertFalse(e.hasAttribute("mail") || e.hasAttribute("title"));
        // Modifying an absent entry fails with the no-such-node message.
        assertFalse(l.modifyAdd("uid=none," + PEOPLE, "title=x"));
        assertTrue(l.getErrorMsg().startsWith("沒有這個節點"));

        assertTrue(l.modifyDn(dn, "uid=z," + PEOPLE));
        assertTrue(ds.exists("uid=z," + PEOPLE) && !ds.exists(dn));
        // Renaming onto an existing dn fails with the already-exists message.
        assertFalse(l.modifyDn("uid=b," + PEOPLE, "uid=z," + PEOPLE));
        assertTrue(l.getErrorMsg().startsWith("這個 dn 已經存在"));
    }

    @Test
    void splitsAciFields() throws Exception {
        // Written straight into the server, which accepts aci because schema checks are off.
        ds.server.modify("dn: " + PEOPLE, "changetype: modify", "add: aci",
                "aci: (target = \"ldap:///ou=People,o=example\")(targetattr = \"*\")(version 3.0; acl \"Allow self\"; "
                        + "allow (read,write) userdn = \"ldap:///self\";)");
        SvLdap l = ldap("unicode");
        assertTrue(l.query(PEOPLE, "aci", SvLdap.QUERYBASE));
        assertTrue(l.next());
        assertArrayEquals(new String[] {"ou=People,o=example", "=", "*", "Allow self", "allow", "read,write", "user", "=", "self"},
                l.getAci()[0]);
    }

    @Test
    void big5ModeWritesBig5Bytes() throws Exception {
        SvLdap l = ldap("big5");
        assertTrue(l.add("uid=w," + PEOPLE, "objectClass=person;cn=陳大文;sn=陳"));
        // In big5 mode the stored value is the Big5 encoding rather than UTF-8, yet reading it
        // back yields the original text.
        assertArrayEquals("陳大文".getBytes("Big5"), ds.server.getEntry("uid=w," + PEOPLE).getAttribute("cn").getValueByteArray());
        assertTrue(l.query(PEOPLE, "cn,sn", "(uid=w)", SvLdap.QUERYONELEVEL));
        assertTrue(l.next());
        assertEquals("陳大文", l.getString("cn"));
        assertEquals("uid=w," + PEOPLE, l.getString("dn"));
        assertTrue(l.modifyDn("uid=w," + PEOPLE, "uid=w2," + PEOPLE));
        // No client socket may remain connected after these operations.
        assertEquals(0, ds.openClients());
    }
}
