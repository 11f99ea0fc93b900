package sysview.zhiren.ldap.netscape;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPDN;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPReferralException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

import sysview.zhiren.function.SvString;
import sysview.zhiren.ldap.SvLdap;

/**
 * LDAP operations over the Netscape LDAP SDK. Each public method opens its own connection with the
 * stored server, port and credentials, and closes it before returning. On failure it returns false
 * and leaves the exception text in errorMsg.
 */
public class SvNetscapeLdap extends SvLdap {
    public SvNetscapeLdap(String dnsOrIp, int port, String username, String password) {
        super(dnsOrIp, port, username, password);
    }

    public SvNetscapeLdap(String dnsOrIp, int port, String username, String password, String encode) {
        super(dnsOrIp, port, username, password, encode);
    }

    public SvNetscapeLdap(String dnsOrIp, int port, String username, String password, int encodeType) {
        super(dnsOrIp, port, username, password, encodeType);
    }

    public boolean delete(String dn, boolean clearAll) {
        LDAPConnection con = new LDAPConnection();
        try {
            con.connect(server, port, username, password);
            return this.delete(dn, clearAll, con);
        } catch (LDAPReferralException rfe) {
            errorMsg = rfe.toString();
        } catch (LDAPException le) {
            errorMsg = le.toString();
        } catch (Exception e) {
            errorMsg = e.toString();
        } finally {
            disconnect(con);
        }
        return false;
    }

    public boolean move(String dn, String newParentDn) {
        LDAPConnection con = new LDAPConnection();
        try {
            con.connect(server, port, username, password);
            return this.move(dn, newParentDn, con);
        } catch (LDAPReferralException rfe) {
            errorMsg = rfe.toString();
        } catch (LDAPException le) {
            errorMsg = le.toString();
        } catch (Exception e) {
            errorMsg = e.toString();
        } finally {
            disconnect(con);
        }
        return false;
    }

    /**
     * Works depth first: an entry's children are deleted before the entry itself, since LDAP
     * servers refuse to delete an entry that still has children. The first child that fails stops
     * the walk, and siblings already removed stay removed.
     */
    private boolean delete(String dn, boolean clearAll, LDAPConnection con) {
        try {
            if (clearAll) {
                // 如果要全清除底下的所有資料,那就得先把相關資料刪除
                LDAPSearchConstraints cons = con.getSearchConstraints();
                // Batch size 0 makes search return only after every result has arrived, so
                // deleting children during the loop does not disturb an open result stream. Max
                // results 0 lifts the cap on entries.
                cons.setBatchSize(0);
                cons.setMaxResults(0);

                // 列出下一層的所有 dn
                LDAPSearchResults res = con.search(dn, LDAPConnection.SCOPE_ONE, "objectclass=*", new String[] { "1.1" }, false, cons);

                // SCOPE_ONE lists only immediate children, and "1.1" asks for no attributes, so each
                // result carries just its DN.
                while (res.hasMoreElements()) {
                    String curDN = res.next().getDN();
                    if (!this.delete(curDN, clearAll, con)) {
                        errorMsg = "無法刪除這個 dn : " + curDN;
                        return false;
                    }
                }
            }
            con.delete(dn);
            return true;
        } catch (LDAPReferralException rfe) {
            errorMsg = rfe.toString();
        } catch (LDAPException le) {
            errorMsg = le.toString();
        } catch (Exception e) {
            errorMsg = e.toString();
        }
        return false;
    }

    /**
     * Copies the entry at dn under the parent DN newParentDn, keeping its first RDN with its type.
     * For example, "cn=a,ou=x,o=y" with newParentDn "ou=z,o=y" becomes "cn=a,ou=z,o=y". Its children
     * are then moved under the copy and the original is deleted. If a child fails, the copy and
     * the children already moved remain, and the original keeps the rest.
     */
    private boolean move(String dn, String newParentDn, LDAPConnection con) {
        LDAPEntry newEntry;
        try {
            // 讀取出這個 dn 值
            LDAPEntry entry = con.read(dn);

            // 把 dn 改掉
            String rdns[] = LDAPDN.explodeDN(entry.getDN(), false);
            String newDN = rdns[0] + "," + newParentDn;
            newEntry = new LDAPEntry(newDN, entry.getAttributeSet());

            // 呼叫自己的 function 來做 rename
            LDAPSearchConstraints cons = con.getSearchConstraints();
            // Children are listed before the copy is added. The copy exists before any child is
            // moved under it, and the original goes last because it cannot be deleted while it has
            // children. Max results 0 lifts the cap on entries, as in delete.
            cons.setBatchSize(0);
            cons.setMaxResults(0);

            // 列出下一層的所有 dn
            LDAPSearchResults res = con.search(dn, LDAPConnection.SCOPE_ONE, "objectclass=*", new String[] { "1.1" }, false, cons);

            // 因為舊的 dn 的資料只要開放修改他的 dn 名稱就好,
            // 所以等於說所屬的棵身分還是 newEntry 那個身分 (格身分如果有變,就要把關於他底下的所有 user 一個個拿出來作處理)
            con.add(newEntry);

            // 綁定下面的所有 User
            if (!res.hasMoreElements()) {
                con.delete(dn);
                return true;
            } else {
                while (res.hasMoreElements()) {
                    String curDN = res.next().getDN();
                    if (!this.move(curDN, newDN, con)) {
                        errorMsg = "無法刪除這個 dn : " + curDN;
                        return false;
                    }
                }
            }
            con.delete(dn);
            return true;
        } catch (LDAPReferralException rfe) {
            errorMsg = rfe.toString();
        } catch (LDAPException le) {
            errorMsg = le.toString();
        } catch (Exception e) {
            errorMsg = e.toString();
        }
        return false;
    }

    /** 關閉這次呼叫開啟的連線 */
    private static void disconnect(LDAPConnection con) {
        try {
            if (con.isConnected()) con.disconnect();
        } catch (LDAPException le) {
        }
    }

    public boolean delete(String dn) {
        return this.delete(dn, false);
    }

    /**
     * When isAll is false, the entry is renamed in place under the same parent, using only the
     * part of newName that SvString.first takes before ','. The flag true drops the old RDN value.
     * When isAll is true, the entry and its subtree are rebuilt at the full DN newName, then
     * modifyRemove takes the old RDN value off the new entry, matching what rename does.
     */
    public boolean modifyDn(String dn, String newName, boolean isAll) {
        LDAPConnection con = new LDAPConnection();
        try {
            con.connect(server, port, username, password);

            if (!isAll) {
                con.rename(dn, SvString.first(newName, ','), true);
                return true;
            } else {
                // 這個部分很另類, 因為他會先取到完整功能, 然後再把舊的值刪除掉, 以達成類似 move 的效果
                if (!this.modifyDn(dn, newName, con)) return false;
                // 刪除掉舊的 dn 資料
                return super.modifyRemove(newName, SvString.first(dn, ','));
            }
        } catch (LDAPReferralException rfe) {
            errorMsg = rfe.toString();
        } catch (LDAPException le) {
            errorMsg = le.toString();
        } catch (Exception e) {
            errorMsg = e.toString();
        } finally {
            disconnect(con);
        }
        return false;
    }

    /**
     * Same steps as move, but newName is the complete new DN rather than a parent, and the
     * children are moved under newName.
     */
    private boolean modifyDn(String dn, String newName, LDAPConnection con) {
        LDAPEntry newEntry;
        try {
            // 讀取出這個 dn 值
            LDAPEntry entry = con.read(dn);

            // 把 dn 改掉
            newEntry = new LDAPEntry(newName, entry.getAttributeSet());

            LDAPSearchConstraints cons = con.getSearchConstraints();
            cons.setBatchSize(0);
            cons.setMaxResults(0);

            // 列出下一層的所有 dn
            LDAPSearchResults res = con.search(dn, LDAPConnection.SCOPE_ONE, "objectclass=*", new String[] { "1.1" }, false, cons);

            // 因為舊的 dn 的資料只要開放修改他的 dn 名稱就好,
            // 所以等於說所屬的棵身分還是 newEntry 那個身分 (格身分如果有變,就要把關於他底下的所有 user 一個個拿出來作處理)
            con.add(newEntry);

            // 綁定下面的所有 User
            if (!res.hasMoreElements()) {
                con.delete(dn);
                return true;
            } else {
                while (res.hasMoreElements()) {
                    String curDN = res.next().getDN();
                    if (!this.move(curDN, newName, con)) {
                        errorMsg = "無法刪除這個 dn : " + curDN;
                        return false;
                    }
                }
            }
            con.delete(dn);
            return true;
        } catch (LDAPReferralException rfe) {
            errorMsg = rfe.toString();
        } catch (LDAPException le) {
            errorMsg = le.toString();
        } catch (Exception e) {
            errorMsg = e.toString();
        }
        return false;
    }

    public boolean modifyDelete(String dn, String args) {
        LDAPConnection con = new LDAPConnection();
        try {
            con.connect(server, port, username, password);

            // Reading first makes a missing dn fail here, before any modification is built.
            con.read(dn);
            LDAPModificationSet mods = new LDAPModificationSet();

            // 把要修改的東西加上去
            String attrNames[] = SvString.split(args, ',');
            // Each comma-separated name becomes a DELETE with no values, which removes every value
            // of that attribute. All of them go in one modify request, which LDAP applies to the
            // entry entirely or not at all, so one absent attribute fails the whole call.
            for (int i = 0; i < attrNames.length; i++) {
                LDAPAttribute attr = new LDAPAttribute(attrNames[i]);
                mods.add(LDAPModification.DELETE, attr);
            }

            // 執行 modify
            con.modify(dn, mods);
            return true;
        } catch (LDAPReferralException rfe) {
            errorMsg = rfe.toString();
        } catch (LDAPException le) {
            errorMsg = le.toString();
        } catch (Exception e) {
            errorMsg = e.toString();
        } finally {
            disconnect(con);
        }
        return false;
    }
}
