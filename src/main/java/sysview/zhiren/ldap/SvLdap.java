/*
 * Wraps JNDI access to one LDAP server for searching, adding, modifying and renaming entries, in
 * one of two encoding modes. In Unicode mode the constructor opens a single DirContext that every
 * operation reuses until close(). In Big5 mode each operation opens its own context, with the
 * given attributes declared binary, and closes it in its finally block; values are sent as Big5
 * bytes and decoded back into Strings by the getters. query() fills searchList with one Attributes
 * per entry, and next() moves the currentAttrs cursor that getAttribute(), getString() and the
 * other getters read. Failures store text in errorMsg and return false or null rather than
 * throwing.
 */
package sysview.zhiren.ldap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import sysview.zhiren.function.SvString;

/**
 * Stateful client: the shared context, the last search result and the read cursor live in fields,
 * so one instance should serve one caller at a time.
 */
public class SvLdap
{
    // Scopes
    public static final int QUERYBASE = SearchControls.OBJECT_SCOPE;
    /**
     * The three scope constants are passed straight to SearchControls.setSearchScope by query().
     */
    public static final int QUERYONELEVEL = SearchControls.ONELEVEL_SCOPE;
    public static final int QUERYSUBTREE = SearchControls.SUBTREE_SCOPE;
    // Modify 's mode
    public static final int MODIFYADD = DirContext.ADD_ATTRIBUTE;
    public static final int MODIFYREPLACE = DirContext.REPLACE_ATTRIBUTE;
    public static final int MODIFYREMOVE = DirContext.REMOVE_ATTRIBUTE;
    /**
     * Values chosen by the constructors; any encodeType other than these two makes every operation
     * find no context and return false.
     */
    public static final int ENCODEUNICODE = 2001;
    public static final int ENCODEBIG5 = 2002;

    // JNDI action
    private final int ACTIONQUERY = 1001;
    /**
     * Tells initBig5Env whether attrs holds plain attribute names or "name=value" entries.
     */
    private final int ACTIONMODIFY = 1002;
    // connect variable
    protected String server = "";
    /**
     * Default LDAP port; the constructors always overwrite it.
     */
    protected int port = 389;
    protected String username = "";
    protected String password = "";
    /**
     * Opened only in Unicode mode; stays null in Big5 mode, where each operation opens and closes
     * its own context.
     */
    protected DirContext dirCtx = null;
    protected int encodeType = ENCODEUNICODE;
    /**
     * Only a value above zero is applied as the search count limit; -1 means no limit is set.
     */
    protected int maxrows = -1;
    /**
     * Seconds; only a value above zero is applied, multiplied by 1000 because SearchControls takes
     * milliseconds.
     */
    protected int timeout = -1;
    /**
     * Holds one Attributes per entry from the last successful query, each with an extra "dn"
     * attribute added.
     */
    protected ArrayList searchList = null;
    /**
     * Index into searchList; -1 after a query so that the first next() moves it to record 0.
     */
    protected int currentAttrs = -1;
    /**
     * Overwritten by the last failure only; a successful call does not clear it.
     */
    protected String errorMsg = null;

    public String getServer() { return server; }
    public int getPort() { return port; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public int getMaxrows() { return maxrows; }
    public int getTimeout() { return timeout; }
    public void setMaxrows(int value) { maxrows = value; }
    public void setTimeout(int value) { timeout = value; }
    public void setCurrentAttrs(int value) { currentAttrs = value; }
    public int getCurrentAttrs() { return currentAttrs; }
    public ArrayList getResult() { return searchList; }
    /**
     * Reports 0 both before any query and after a query that matched nothing, since both leave
     * searchList null.
     */
    public int getRecordCount() { return (searchList == null) ? 0 : searchList.size(); }
    public String getErrorMsg() { return errorMsg; }

    public SvLdap(String server, int port, String username, String password)
    {
        this(server, port, username, password, ENCODEUNICODE);
    }
    /**
     * An encode string other than "unicode" or "big5" (any case) leaves encodeType at its
     * ENCODEUNICODE default.
     */
    public SvLdap(String server, int port, String username, String password, String encode)
    {
        this.server = server;
        this.port = port;
        this.username = username;
        this.password = password;
        // encode must not be null, or equalsIgnoreCase throws here.
        if (encode.equalsIgnoreCase("unicode"))
        {
            this.encodeType = ENCODEUNICODE;
        }
        else if (encode.equalsIgnoreCase("big5"))
        {
            this.encodeType = ENCODEBIG5;
        }
        // Only Unicode mode connects at construction; a failed connect leaves dirCtx null, so
        // later operations return false.
        if (this.encodeType == ENCODEUNICODE)
            if ((dirCtx = initEnv()) == null)
                errorMsg = "Ldap 初始化失敗!";
    }
    public SvLdap(String server, int port, String username, String password, int encodeType)
    {
        this.server = server;
        this.port = port;
        this.username = username;
        this.password = password;
        this.encodeType = encodeType;
        // Any encodeType other than ENCODEUNICODE skips the shared connection.
        if (this.encodeType == ENCODEUNICODE)
            if ((dirCtx = initEnv()) == null)
                errorMsg = "Ldap 初始化失敗!";
    }

    /**
     * Builds the JNDI environment for the Sun LDAP provider and binds; returns null and sets
     * errorMsg on any failure.
     */
    private DirContext initEnv()
    {
        try
        {
            Hashtable hashtable = new Hashtable(11, 0.75F);
            hashtable.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
            hashtable.put("java.naming.provider.url", "ldap://" + server + ":" + port);
            // An empty username selects anonymous ("none") binding; any other value binds with
            // simple authentication.
            if (!username.equals(""))
                hashtable.put("java.naming.security.authentication", "simple");
            else
                hashtable.put("java.naming.security.authentication", "none");
            // Principal and credentials are put in either case; username and password must not be
            // null, as Hashtable rejects null values.
            hashtable.put("java.naming.security.principal", username);
            hashtable.put("java.naming.security.credentials", password);
            return new InitialDirContext(hashtable);
        }
        catch (Exception e)
        {
            errorMsg = "初始化失敗: " + e.toString();
        }
        return null;
    }
    /**
     * Like initEnv, but first lists the given attributes in the provider's binary-attributes
     * property so their values come back as byte[] for Big5 decoding.
     */
    private DirContext initBig5Env(int action, String attrs[])
    {
        try
        {
            Hashtable hashtable = new Hashtable(11, 0.75F);
            // A null attrs adds no binary list, so the context behaves like the Unicode one.
            if (attrs != null)
            {
                StringBuffer s = new StringBuffer();
                // With ACTIONQUERY each entry is used whole, e.g. {"cn","sn"} gives "cn sn ".
                if (action == ACTIONQUERY)
                {
                    for (int i = 0; i < attrs.length; i++)
                        s.append(attrs[i] + " ");
                }
                else
                {
                    // Otherwise only the part before '=' is kept, so "cn=test" contributes "cn ".
                    for (int i = 0; i < attrs.length; i++)
                        s.append(SvString.first(attrs[i], '=') + " ");
                }
                // The property holds a space-separated list of attribute names.
                hashtable.put("java.naming.ldap.attributes.binary", s.toString());
            }
            hashtable.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
            hashtable.put("java.naming.provider.url", "ldap://" + server + ":" + port);
            if (!username.equals(""))
                hashtable.put("java.naming.security.authentication", "simple");
            else
                hashtable.put("java.naming.security.authentication", "none");
            hashtable.put("java.naming.security.principal", username);
            hashtable.put("java.naming.security.credentials", password);
            return new InitialDirContext(hashtable);
        }
        catch (Exception e)
        {
            errorMsg = "初始化失敗: " + e.toString();
        }
        return null;
    }

    /*
     * 關閉 Unicode 模式在建構時開啟的連線
     */
    public void close()
    {
        // Setting dirCtx to null afterwards makes later Unicode-mode operations fail at their
        // null-context check instead of using a closed context.
        close(dirCtx);
        dirCtx = null;
    }
    /**
     * Close errors are kept in errorMsg rather than thrown, so a finally block that calls this
     * cannot replace the operation's result.
     */
    private void close(DirContext dircontext)
    {
        try
        {
            if (dircontext != null)
                dircontext.close();
        }
        catch (NamingException e)
        {
            errorMsg = e.toString();
        }
    }

    /*
     * filter =
     * "(objectclass=inetOrgPerson)" "(!(objectclass=inetOrgPerson))"
     * "(gidNumber=100)" "(objectclass=posixAccount)" "(objectclass=*)"
     */
    public boolean query(String baseDn, String attrs, String filter, int scope, String sort)
    {
        // Entries are read from this enumeration one at a time as the loop below advances.
        NamingEnumeration namingenumeration = null;
        DirContext dircontext = null;
        try
        {
            // attrs is a comma-separated list of attribute names to return, e.g. "cn,mail".
            String fetchedAttrs[] = SvString.split(attrs, ',');
            // Picks the shared context in Unicode mode or opens a per-call one in Big5 mode; with
            // any other encodeType dircontext stays null.
            switch (encodeType)
            {
            case ENCODEUNICODE:
                dircontext = dirCtx;
                break;
            case ENCODEBIG5:
                dircontext = initBig5Env(ACTIONQUERY, fetchedAttrs);
                break;
            }
            // No context means initEnv or initBig5Env failed, and errorMsg already holds its
            // reason.
            if (dircontext == null)
                return false;
            SearchControls searchControls = new SearchControls();
            // countLimit is applied only when maxrows > 0, so the default -1 returns every entry
            // the server allows.
            if (maxrows > 0)
                searchControls.setCountLimit(maxrows);
            // E.g. timeout = 5 becomes a 5000 ms limit.
            if (timeout > 0)
                searchControls.setTimeLimit(timeout * 1000);
            searchControls.setSearchScope(scope);
            // The same names sent to the server are the ones marked binary in Big5 mode, so only
            // these come back as byte[].
            searchControls.setReturningAttributes(fetchedAttrs);
            namingenumeration = dircontext.search(baseDn, filter, searchControls);
            // The previous result is dropped before the new one is read, so an empty search leaves
            // getRecordCount() at 0.
            searchList = null;
            if (namingenumeration == null)
                return false;
            // No matching entry returns false with searchList still null, and errorMsg unchanged.
            if (!namingenumeration.hasMore())
                return false;
            // A fresh list and a cursor of -1 mean the caller must call next() before reading the
            // first record.
            searchList = new ArrayList();
            // Reset here, after a non-empty result is confirmed, so the cursor is valid only for
            // the list built below.
            currentAttrs = -1;
            SearchResult searchResult = null;
            Attributes attributes = null;
            String dn = null;
            while (namingenumeration.hasMoreElements())
            {
                searchResult = (SearchResult) namingenumeration.next();
                attributes = searchResult.getAttributes();
                // getName() is relative to baseDn: name "uid=a" under base "o=account" gives
                // "uid=a,o=account"; an empty name is the base entry itself.
                dn = (!searchResult.getName().equals("")) ? searchResult.getName() + "," + baseDn : baseDn;
                switch (encodeType)
                {
                case ENCODEUNICODE:
                    attributes.put("dn", dn);
                    break;
                // In Big5 mode the dn is stored as Big5 bytes so getAttribute("dn") can decode it
                // like every other value.
                case ENCODEBIG5:
                    attributes.put("dn", dn.getBytes("BIG5"));
                    break;
                }
                searchList.add(attributes);
            }
            // The sort string is handed to SvCmpareAttributes, which orders the stored Attributes
            // records.
            if (sort != null)
                Collections.sort(searchList, new SvCmpareAttributes(sort));
            return true;
        }
        catch (SizeLimitExceededException e)
        {
            errorMsg = "超出 result 的界限: " + e.toString();
        }
        catch (NameAlreadyBoundException e)
        {
            errorMsg = "這個 dn 已經存在: " + e.toString();
        }
        catch (NameNotFoundException e)
        {
            errorMsg = "沒有這個節點: " + e.toString();
        }
        catch (OperationNotSupportedException e)
        {
            errorMsg = "不支援這項操作: " + e.toString();
        }
        catch (NamingException e)
        {
            errorMsg = e.toString();
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
        }
        finally
        {
            // Big5 模式每次操作都開新的連線
            if (encodeType == ENCODEBIG5)
                close(dircontext);
        }
        // Reached only after an exception has set errorMsg.
        return false;
    }

    /*
     * add 的 dn 還是要真連同 parent path 加起來才會是一個可用的 dn 例如 "uid=test,o=account"
     */
    public boolean addNew(String dn, String attrs, Attribute attributes[])
    {
        // Opened in Big5 mode and closed in the finally block; in Unicode mode it is the shared
        // dirCtx, which is left open.
        DirContext dircontext = null;
        try
        {
            // attrs separates entries with ';', each "name=v1,v2", e.g.
            // "objectClass=top,person;cn=test".
            String fetchedAttrs[] = SvString.split(attrs, ';');
            switch (encodeType)
            {
            case ENCODEUNICODE:
                dircontext = dirCtx;
                break;
            case ENCODEBIG5:
                // The whole "name=value" entries are passed with ACTIONQUERY, so they are listed
                // in the binary property exactly as given.
                dircontext = initBig5Env(ACTIONQUERY, fetchedAttrs);
                break;
            }
            if (dircontext == null)
                return false;
            String attrName = "";
            Attribute attribute = null;
            String values[] = null;
            // BasicAttributes(true) ignores case in attribute IDs, so "CN" and "cn" name one
            // attribute.
            Attributes addAttributes = new BasicAttributes(true);
            if (fetchedAttrs != null)
            {
                for (int i = 0; i < fetchedAttrs.length; i++)
                {
                    // "cn=test" gives the name "cn" and the value text "test".
                    attrName = SvString.first(fetchedAttrs[i], '=');
                    // The value text is split on ',', so "objectClass=top,person" gives one
                    // attribute with two values.
                    values = SvString.split(SvString.last(fetchedAttrs[i], '='), ',');
                    attribute = new BasicAttribute(attrName);
                    for (int j = 0; j < values.length; j++)
                    {
                        switch (encodeType)
                        {
                        case ENCODEUNICODE:
                            attribute.add(values[j]);
                            break;
                        case ENCODEBIG5:
                            attribute.add(values[j].getBytes("BIG5"));
                            break;
                        }
                    }
                    addAttributes.put(attribute);
                }
            }
            // Ready-made Attribute objects are added after the parsed ones; null entries are
            // skipped, and one with a parsed attribute's ID replaces it.
            if (attributes != null)
            {
                for (int i = 0; i < attributes.length; i++)
                {
                    if (attributes[i] != null)
                        addAttributes.put(attributes[i]);
                }
            }
            // 新建的 context 不再使用, 關閉它才會釋放連線
            dircontext.createSubcontext(dn, addAttributes).close();
            // True once the server has created the entry.
            return true;
        }
        catch (NameAlreadyBoundException e)
        {
            errorMsg = "這個 dn 已經存在: " + e.toString();
        }
        catch (NameNotFoundException e)
        {
            errorMsg = "沒有這個節點: " + e.toString();
        }
        catch (OperationNotSupportedException e)
        {
            errorMsg = "不支援這項操作: " + e.toString();
        }
        catch (NamingException e)
        {
            errorMsg = e.toString();
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
        }
        finally
        {
            // Big5 模式每次操作都開新的連線
            if (encodeType == ENCODEBIG5)
                close(dircontext);
        }
        return false;
    }

    /*
     * 新增 attribute 修改內容 modify add  eg: "attr=value"
     * modify replace eg: "attr=value1,value2" modify
     * remove "attr=value"
     */
    public boolean modify(int modifyMode, String dn, String attrs, Attribute attributes[])
    {
        // As in addNew: per-call in Big5 mode, the shared context in Unicode mode.
        DirContext dircontext = null;
        try
        {
            // With neither source given there is nothing to send, so the call succeeds without
            // contacting the server.
            if (attrs == null && attributes == null)
                return true;
            // Same "name=v1,v2;name2=v3" format as addNew; all parsed attributes use one
            // modifyMode.
            String fetchedAttrs[] = SvString.split(attrs, ';');
            switch (encodeType)
            {
            case ENCODEUNICODE:
                dircontext = dirCtx;
                break;
            case ENCODEBIG5:
                dircontext = initBig5Env(ACTIONQUERY, fetchedAttrs);
                break;
            }
            if (dircontext == null)
                return false;
            // The same mode is applied to every item; any other value records an error and falls
            // through to return false.
            switch (modifyMode)
            {
            case MODIFYADD:
            case MODIFYREPLACE:
            case MODIFYREMOVE:
                // Sized for every possible item; e.g. 2 parsed entries plus 3 attributes gives
                // length 5.
                ModificationItem modifyItems[] = new ModificationItem[(fetchedAttrs != null ? fetchedAttrs.length : 0)
                    + (attributes != null ? attributes.length : 0)];
                int p = 0;
                if (fetchedAttrs != null)
                {
                    String attrName = "";
                    Attribute attribute = null;
                    String values[] = null;
                    for (int i = 0; i < fetchedAttrs.length; i++)
                    {
                        attrName = SvString.first(fetchedAttrs[i], '=');
                        values = SvString.split(SvString.last(fetchedAttrs[i], '='), ',');
                        attribute = new BasicAttribute(attrName);
                        for (int j = 0; j < values.length; j++)
                            switch (encodeType)
                            {
                            case ENCODEUNICODE:
                                attribute.add(values[j]);
                                break;
                            case ENCODEBIG5:
                                attribute.add(values[j].getBytes("BIG5"));
                                break;
                            }
                        // p counts filled slots, so parsed items come first and keep their input
                        // order.
                        modifyItems[p++] = new ModificationItem(modifyMode, attribute);
                    }
                }
                // Null attributes are skipped, leaving unfilled slots at the end of the array.
                if (attributes != null)
                    for (int i = 0; i < attributes.length; i++)
                        if (attributes[i] != null)
                            modifyItems[p++] = new ModificationItem(modifyMode, attributes[i]);
                // With one of those 3 attributes null, p is 4, and the array is cut to 4 items so
                // no null ModificationItem reaches the server.
                if (p < modifyItems.length)
                    modifyItems = java.util.Arrays.copyOf(modifyItems, p);
                dircontext.modifyAttributes(dn, modifyItems);
                return true;
            // An invalid mode lands here, and the method returns false after the finally block.
            default:
                errorMsg = "modify 參數錯誤！沒有這項操作.";
            }
        }
        catch (NameAlreadyBoundException e)
        {
            errorMsg = "這個 dn 已經存在:" + e.toString();
        }
        catch (NameNotFoundException e)
        {
            errorMsg = "沒有這個節點:" + e.toString();
        }
        catch (OperationNotSupportedException e)
        {
            errorMsg = "不支援這項操作:" + e.toString();
        }
        catch (NamingException e)
        {
            errorMsg = e.toString();
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
        }
        finally
        {
            // Big5 模式每次操作都開新的連線
            if (encodeType == ENCODEBIG5)
                close(dircontext);
        }
        return false;
    }

    /*
     * 修改 dn 名稱 newDN = "uid=test01,o=account"
     */
    public boolean modifyDn(String dn, String newDn)
    {
        // Rename needs no attribute values, so in Big5 mode the context is opened without a binary
        // list.
        DirContext dircontext = null;
        try
        {
            switch (encodeType)
            {
            case ENCODEUNICODE:
                dircontext = dirCtx;
                break;
            case ENCODEBIG5:
                // A null attrs means initBig5Env puts no binary-attributes property.
                dircontext = initBig5Env(ACTIONQUERY, null);
                break;
            }
            if (dircontext == null)
                return false;
            // Both names are full dns, e.g. "uid=test,o=account" to "uid=test01,o=account".
            dircontext.rename(dn, newDn);
            return true;
        }
        catch (NameAlreadyBoundException e)
        {
            errorMsg = "這個 dn 已經存在: " + e.toString();
        }
        catch (NameNotFoundException e)
        {
            errorMsg = "沒有這個節點: " + e.toString();
        }
        catch (OperationNotSupportedException e)
        {
            errorMsg = "不支援這項操作: " + e.toString();
        }
        catch (NamingException e)
        {
            errorMsg = e.toString();
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
        }
        finally
        {
            // Big5 模式每次操作都開新的連線
            if (encodeType == ENCODEBIG5)
                close(dircontext);
        }
        return false;
    }

    /**
     * The filter "(objectclass=*)" matches every entry in the scope.
     */
    public boolean query(String baseDn, String attrs, int scope)
    {
        return query(baseDn, attrs, "(objectclass=*)", scope, null);
    }
    public boolean query(String baseDn, String attrs, String filter, int scope)
    {
        return query(baseDn, attrs, filter, scope, null);
    }
    public boolean query(String baseDn, String attrs, int scope, String sort)
    {
        return query(baseDn, attrs, "(objectclass=*)", scope, sort);
    }
    public boolean add(String dn, String attrs)
    {
        return addNew(dn, attrs, null);
    }
    public boolean add(String dn, Attribute attributes[])
    {
        return addNew(dn, null, attributes);
    }
    public boolean add(String dn, String attrs, Attribute attributes[])
    {
        return addNew(dn, attrs, attributes);
    }
    /**
     * Wraps the single attribute in a one-element array; a null attribute is skipped by addNew.
     */
    public boolean add(String dn, Attribute attribute)
    {
        Attribute attributes[] = new Attribute[1];
        attributes[0] = attribute;
        return addNew(dn, null, attributes);
    }
    public boolean add(String dn, String attrs, Attribute attribute)
    {
        Attribute attributes[] = new Attribute[1];
        attributes[0] = attribute;
        return addNew(dn, attrs, attributes);
    }
    public boolean modifyAdd(String dn, String attrs)
    {
        return modify(MODIFYADD, dn, attrs, null);
    }
    public boolean modifyAdd(String dn, Attribute attributes[])
    {
        return modify(MODIFYADD, dn, null, attributes);
    }
    public boolean modifyAdd(String dn, String attrs, Attribute attributes[])
    {
        return modify(MODIFYADD, dn, attrs, attributes);
    }
    public boolean modifyAdd(String dn, Attribute attribute)
    {
        Attribute attributes[] = new Attribute[1];
        attributes[0] = attribute;
        return modify(MODIFYADD, dn, null, attributes);
    }
    public boolean modifyAdd(String dn, String attrs, Attribute attribute)
    {
        Attribute attributes[] = new Attribute[1];
        attributes[0] = attribute;
        return modify(MODIFYADD, dn, attrs, attributes);
    }
    public boolean modifyRemove(String dn, String attrs)
    {
        return modify(MODIFYREMOVE, dn, attrs, null);
    }
    public boolean modifyRemove(String dn, Attribute attributes[])
    {
        return modify(MODIFYREMOVE, dn, null, attributes);
    }
    public boolean modifyRemove(String dn, String attrs, Attribute attributes[])
    {
        return modify(MODIFYREMOVE, dn, attrs, attributes);
    }
    public boolean modifyRemove(String dn, Attribute attribute)
    {
        Attribute attributes[] = new Attribute[1];
        attributes[0] = attribute;
        return modify(MODIFYREMOVE, dn, null, attributes);
    }
    public boolean modifyRemove(String dn, String attrs, Attribute attribute)
    {
        Attribute attributes[] = new Attribute[1];
        attributes[0] = attribute;
        return modify(MODIFYREMOVE, dn, attrs, attributes);
    }
    public boolean modifyReplace(String dn, String attrs)
    {
        return modify(MODIFYREPLACE, dn, attrs, null);
    }
    public boolean modifyReplace(String dn, Attribute attributes[])
    {
        return modify(MODIFYREPLACE, dn, null, attributes);
    }
    public boolean modifyReplace(String dn, String attrs, Attribute attributes[])
    {
        return modify(MODIFYREPLACE, dn, attrs, attributes);
    }
    public boolean modifyReplace(String dn, Attribute attribute)
    {
        Attribute attributes[] = new Attribute[1];
        attributes[0] = attribute;
        return modify(MODIFYREPLACE, dn, null, attributes);
    }
    public boolean modifyReplace(String dn, String attrs, Attribute attribute)
    {
        Attribute attributes[] = new Attribute[1];
        attributes[0] = attribute;
        return modify(MODIFYREPLACE, dn, attrs, attributes);
    }
    /**
     * attrs here is a comma-separated list of attribute names only, not "name=value" entries.
     */
    public boolean modifyDelete(String dn, String attrs)
    {
        // Each name becomes an attribute with no values.
        String attrNames[] = SvString.split(attrs, ',');
        Attribute attributes[] = new Attribute[attrNames.length];
        for (int i = 0; i < attrNames.length; i++)
            attributes[i] = new BasicAttribute(attrNames[i]);
        // Replacing an attribute with no values removes it from the entry under LDAP modify rules,
        // so this deletes whole attributes.
        return modify(MODIFYREPLACE, dn, null, attributes);
    }
    /**
     * Returns every attribute of the current record, including the added "dn", decoded from Big5
     * in Big5 mode.
     */
    public Attribute[] getAttributes()
    {
        try
        {
            // Requires a prior successful query and next(); otherwise the list lookup throws, the
            // catch records it, and the method returns null.
            if (currentAttrs < searchList.size())
            {
                Attributes attributes = (Attributes) searchList.get(currentAttrs);
                if (attributes.size() <= 0)
                    return null;
                NamingEnumeration namingenumeration = attributes.getAll();
                // Sized by size() so each attribute from getAll() fills one slot in turn.
                Attribute results[] = new Attribute[attributes.size()];
                int p = 0;
                while (namingenumeration.hasMore())
                {
                    Attribute attribute = (Attribute) namingenumeration.next();
                    switch (encodeType)
                    {
                    case ENCODEUNICODE:
                        results[p] = attribute;
                        break;
                    // Big5 values come back as byte[]; each is rebuilt into a String under the
                    // same attribute ID.
                    case ENCODEBIG5:
                        results[p] = new BasicAttribute(attribute.getID());
                        for (int i = 0; i < attribute.size(); i++)
                        {
                            results[p].add(new String((byte[]) attribute.get(i), "BIG5"));
                        }
                        break;
                    default:
                        errorMsg = "編碼錯誤";
                        return null;
                    }
                    p++;
                }
                return results;
            }
            else
                return null;
        }
        catch (NamingException e)
        {
            errorMsg = e.toString();
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
        }
        return null;
    }
    public String getAttr(String attrID)
    {
        return getString(attrID);
    }
    /**
     * Joins every value of the attribute with commas; returns null when getAttribute finds
     * nothing.
     */
    public String getString(String attrID)
    {
        try
        {
            Attribute attribute = getAttribute(attrID);
            if (attribute == null)
                return null;
            StringBuffer results = new StringBuffer();
            // E.g. values "a" and "b" build "a,b," and the trailing comma is cut to give "a,b".
            int p = attribute.size();
            for (int i = 0; i < p; i++)
                results.append((String) attribute.get(i) + ",");
            // An attribute with no values yields the empty string, not null.
            if (results.length() > 0)
                return results.substring(0, results.length() - 1);
            else
                return results.toString();
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
        }
        return null;
    }

    /**
     * Returns the first value as stored, without Big5 decoding, so in Big5 mode it is a byte[].
     */
    public Object getObject(String attrID)
    {
        try
        {
            if (currentAttrs < searchList.size())
            {
                Attributes attributes = (Attributes) searchList.get(currentAttrs);
                Attribute attribute = attributes.get(attrID);
                if (attribute == null)
                {
                    errorMsg = "查詢裡沒有這個 attribute : " + attrID + " (" + attributes.get("dn") + ")";
                    return null;
                }
                // Attribute.get() gives only the first value; multi-valued attributes lose the
                // rest here.
                return attribute.get();
            }
            else
            {
                errorMsg = "查詢已無資料";
            }
        }
        catch (NamingException e)
        {
            errorMsg = e.toString();
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
        }
        return null;
    }
    /**
     * Like getString, but keeps each value as its own array element in server order.
     */
    public String[] getStringArray(String attrID)
    {
        try
        {
            Attribute attribute = getAttribute(attrID);
            if (attribute == null)
                return null;
            String results[] = new String[attribute.size()];
            int p = results.length;
            for (int i = 0; i < p; i++)
                results[i] = (String) attribute.get(i);
            return results;
        }
        catch (NamingException e)
        {
            errorMsg = e.toString();
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
        }
        return null;
    }
    public Attribute getAttrAttr(String attrID)
    {
        return getAttribute(attrID);
    }
    /**
     * Looks up one attribute of the current record by ID; in Big5 mode it returns a decoded copy,
     * not the stored attribute.
     */
    public Attribute getAttribute(String attrID)
    {
        try
        {
            if (currentAttrs < searchList.size())
            {
                Attributes attributes = (Attributes) searchList.get(currentAttrs);
                Attribute attribute = attributes.get(attrID);
                if (attribute == null)
                {
                    errorMsg = "查詢裡沒有這個 attribute : " + attrID + " (" + attributes.get("dn") + ")";
                    return null;
                }
                // Unicode mode returns the stored attribute itself, so changes to it change the
                // record in searchList.
                switch (encodeType)
                {
                case ENCODEUNICODE:
                    return attribute;
                case ENCODEBIG5:
                    // The copy keeps the ID as the caller passed it.
                    Attribute results = new BasicAttribute(attrID);
                    for (int i = 0; i < attribute.size(); i++)
                        results.add(new String((byte[]) attribute.get(i), "BIG5"));
                    return results;
                default:
                    errorMsg = "編碼錯誤";
                }
            }
        }
        catch (NamingException e)
        {
            errorMsg = e.toString();
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
        }
        return null;
    }
    /*
     * Splits each "aci" value of the current record into its fields,
     * taken from the '?' places of the pattern.
     */
    public String[][] getAci()
    {
        // Returns null when the current record has no "aci" attribute, with errorMsg set by
        // getAttribute.
        try
        {
            String aci[] = getStringArray("aci");
            if (aci == null)
                return null;
            // One row per aci value; each row's length is whatever SvString.parse returns.
            String results[][] = new String[aci.length][];
            // Tokens are separated by spaces, and each '?' marks a field captured from the value.
            String patternStr = "( target = \"ldap:/// ? \" ) ( targetattr ? \"  ? \" ) ( version 3.0; acl \" ? \" ; ? ( ? ) ? dn ? \"ldap:/// ? \"; )";
            for (int i = 0; i < aci.length; i++)
                results[i] = SvString.parse(aci[i], patternStr, ' ', '?');
            return results;
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
        }
        return null;
    }
    /**
     * Advances the cursor to the next record of the last query; false means no result or no more
     * records.
     */
    public boolean next()
    {
        try
        {
            // searchList is null before any query and after one that matched nothing.
            if (searchList == null)
            {
                errorMsg = "無此查詢資料";
                return false;
            }
            // The first call after a query moves -1 to 0, so it reports whether any record exists.
            currentAttrs++;
            if (currentAttrs < searchList.size())
                return true;
            else
                errorMsg = "查詢已無資料";
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
        }
        return false;
    }
    /**
     * Same as next().
     */
    public boolean nextAttrs()
    {
        return next();
    }
}
